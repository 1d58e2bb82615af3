package ads.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The ad server of the example and the tests: com.sun.net.httpserver over TLS on 127.0.0.1, on a
 * port the system picks. GET /files/NAME answers the file NAME of a folder (404 when there is
 * none), after running onFileRequest; POST /d answers "received: " and the posted text. Its
 * certificate is made once by the JDK's keytool, and this JVM trusts it.
 */
class LoopbackServer implements AutoCloseable {
	final File folder;
	final String url;
	private final HttpsServer server;
	private static SSLContext tls;

	LoopbackServer(File folder, Runnable onFileRequest) throws Exception {
		this.folder = folder;
		if (tls == null)
			tls = tls();
		// Must be set before the app makes a request: connections that take the default factory
		// then trust this key store instead of the system's certificate authorities.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// Port 0 lets the system pick a free port, which is read back below to build url; a
		// backlog of 0 means the system default.
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/files/", exchange -> {
			onFileRequest.run();
			// The name is the path after /files/; for example, /files/pack-1.zip reads pack-1.zip
			// from folder.
			File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
			answer(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
		});
		server.createContext("/d", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				String posted = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				answer(exchange, 200, ("received: " + posted).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		url = "https://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		// A length of -1 tells the server there is no body, which is the 404 case; a length of 0
		// would instead mean chunked encoding.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static SSLContext tls() throws Exception {
		File store = File.createTempFile("loopback", ".p12");
		// Only the unique name is wanted: keytool creates the store itself and rejects an existing
		// empty file.
		store.delete();
		char[] password = "loopback".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storepass", "loopback", "-alias", "server", "-keyalg", "EC",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as trust material, so clients using this context accept the
		// certificate keytool just made.
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	/** Runs the main looper, as the app's main thread would, until done holds (a minute at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// Idling and then sleeping lets background threads make progress between checks; the
			// one-minute deadline turns a hang into a failure.
			Thread.sleep(10);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
