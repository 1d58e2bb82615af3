package tv.bellalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the YouTube upload, https://www.googleapis.com/upload/youtube/v3/videos, as the
 * google-api-client's resumable upload uses it: a POST of the Video metadata (uploadType=resumable,
 * Authorization: Bearer TOKEN of an account in data/google-accounts.txt, else 401) answers a session
 * URL (Location); PUTs of chunks there (Content-Range: bytes FIRST-LAST/TOTAL, or the range * to ask) answer
 * 308 with the Range received until the declared length has arrived, then the Video JSON, computed from
 * the metadata and the bytes (the id from their digest; the channel from the account). The server keeps
 * the video as target/server-media/youtube-ID.mp4; https://i.ytimg.com/vi/ID/mqdefault.jpg is its first
 * frame. https://www.youtube.com/results?search_query=Q answers a plain HTML page listing each video
 * uploaded since the server started (its title and watch link) whose title or tags hold every word of Q
 * (case and # aside), or saying there are none. An upload whose title is over 100 characters is refused
 * (400 invalidTitle), as YouTube refuses it.
 */
class YoutubeRoutes implements HttpHandler {

	final StandInServer server;
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** The uploaded videos, by id, in the order they came: their title and tags. */
	final Map<String, String[]> uploaded = Collections.synchronizedMap(new LinkedHashMap<>());

	static class Session {
		String[] account;
		String metadata;
		long length = -1;
		File part;
		long received;
	}

	YoutubeRoutes(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StandInServer.query(ex);
		if (host.equals("i.ytimg.com") && path.matches("/vi/[\\w-]+/mqdefault\\.jpg"))
			thumbnail(ex, path.split("/")[2]);
		else if (host.equals("www.youtube.com") && path.equals("/results"))
			results(ex, q.getOrDefault("search_query", ""));
		else if (path.equals("/upload/youtube/v3/videos") && "POST".equals(ex.getRequestMethod()))
			start(ex, q);
		else if (path.equals("/upload/youtube/v3/videos") && "PUT".equals(ex.getRequestMethod()) && sessions.containsKey(q.getOrDefault("upload_id", "")))
			chunk(ex, sessions.get(q.get("upload_id")));
		else
			error(ex, 404, "notFound", "Not Found");
	}

	static void error(HttpExchange ex, int code, String reason, String message) throws IOException {
		StandInServer.send(ex, code, "application/json", "{\"error\":{\"errors\":[{\"domain\":\"global\",\"reason\":"
				+ StandInServer.json(reason) + ",\"message\":" + StandInServer.json(message) + "}],\"code\":" + code
				+ ",\"message\":" + StandInServer.json(message) + "}}");
	}

	void start(HttpExchange ex, Map<String, String> q) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String[] account = null;
		for (String[] a : server.table("google-accounts.txt"))
			if (("Bearer " + a[1]).equals(auth))
				account = a;
		if (account == null) {
			error(ex, 401, "authError", "Invalid Credentials");
			return;
		}
		if (!"resumable".equals(q.get("uploadType")) || q.get("part") == null) {
			error(ex, 400, "badRequest", "uploadType=resumable and part are required");
			return;
		}
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		Session s = new Session();
		s.account = account;
		s.metadata = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Object snippet = ((Map<?, ?>) new Json(s.metadata).value()).get("snippet");
		if (snippet instanceof Map && String.valueOf(((Map<?, ?>) snippet).get("title")).length() > 100) {
			error(ex, 400, "invalidTitle", "The request metadata specifies an invalid video title.");
			return;
		}
		String length = ex.getRequestHeaders().getFirst("X-Upload-Content-Length");
		if (length != null)
			s.length = Long.parseLong(length);
		String id = UUID.randomUUID().toString().replace("-", "");
		s.part = new File(server.media, "youtube-upload-" + id);
		sessions.put(id, s);
		ex.getResponseHeaders().set("Location", "https://www.googleapis.com/upload/youtube/v3/videos?uploadType=resumable&part="
				+ q.get("part") + "&upload_id=" + id);
		StandInServer.send(ex, 200, null, new byte[0]);
	}

	void chunk(HttpExchange ex, Session s) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Content-Range");
		Matcher m = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)").matcher(range == null ? "" : range);
		if (!m.matches()) {
			error(ex, 400, "badContent", "Content-Range is required");
			return;
		}
		if (!m.group(3).equals("*"))
			s.length = Long.parseLong(m.group(3));
		byte[] bytes = ex.getRequestBody().readAllBytes();
		synchronized (s) {
			// a chunk that starts where the received bytes end is kept; a resent one is dropped
			if (m.group(1) != null && Long.parseLong(m.group(1)) == s.received)
				try (OutputStream out = new FileOutputStream(s.part, true)) {
					out.write(bytes);
					s.received += bytes.length;
				}
			if (s.length < 0 || s.received < s.length) {
				if (s.received > 0)
					ex.getResponseHeaders().set("Range", "bytes=0-" + (s.received - 1));
				StandInServer.send(ex, 308, null, new byte[0]);
				return;
			}
		}
		StandInServer.send(ex, 200, "application/json", finish(s));
	}

	/** The video's id is taken from the digest of its bytes; the rest from the metadata and the account. */
	@SuppressWarnings("unchecked")
	String finish(Session s) throws IOException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(s.part.toPath()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		String id = Base64.getUrlEncoder().encodeToString(digest).substring(0, 11);
		File video = new File(server.media, "youtube-" + id + ".mp4");
		video.delete();
		if (!s.part.renameTo(video))
			throw new IOException("cannot keep " + video);
		Map<String, Object> meta = (Map<String, Object>) new Json(s.metadata).value();
		Map<String, Object> snippet = meta.get("snippet") instanceof Map ? (Map<String, Object>) meta.get("snippet") : Map.of();
		Map<String, Object> status = meta.get("status") instanceof Map ? (Map<String, Object>) meta.get("status") : Map.of();
		StringBuilder tags = new StringBuilder();
		if (snippet.get("tags") instanceof List)
			for (Object tag : (List<?>) snippet.get("tags"))
				tags.append(tags.length() == 0 ? "" : ",").append(StandInServer.json(String.valueOf(tag)));
		String thumbnail = "https://i.ytimg.com/vi/" + id + "/mqdefault.jpg";
		String title = String.valueOf(snippet.getOrDefault("title", video.getName()));
		uploaded.put(id, new String[] { title, String.valueOf(snippet.getOrDefault("tags", "")) });
		return "{\"kind\":\"youtube#video\",\"id\":" + StandInServer.json(id)
				+ ",\"snippet\":{\"channelId\":" + StandInServer.json(s.account[2])
				+ ",\"title\":" + StandInServer.json(title)
				+ ",\"description\":" + StandInServer.json(String.valueOf(snippet.getOrDefault("description", "")))
				+ ",\"thumbnails\":{\"medium\":{\"url\":" + StandInServer.json(thumbnail) + ",\"width\":320,\"height\":180}}"
				+ ",\"channelTitle\":" + StandInServer.json(s.account[3]) + ",\"tags\":[" + tags + "]}"
				+ ",\"status\":{\"uploadStatus\":\"uploaded\",\"privacyStatus\":"
				+ StandInServer.json(String.valueOf(status.getOrDefault("privacyStatus", "public"))) + "}"
				+ ",\"statistics\":{\"viewCount\":\"0\",\"likeCount\":\"0\",\"commentCount\":\"0\"}}";
	}

	/** The search page: the uploaded videos whose title or tags hold every word of the query. */
	void results(HttpExchange ex, String query) throws IOException {
		Set<String> wanted = words(query);
		StringBuilder items = new StringBuilder();
		synchronized (uploaded) {
			for (Map.Entry<String, String[]> video : uploaded.entrySet())
				if (words(video.getValue()[0] + " " + video.getValue()[1]).containsAll(wanted))
					items.append("<li><a href=\"https://www.youtube.com/watch?v=").append(video.getKey()).append("\">")
							.append(html(video.getValue()[0])).append("</a></li>\n");
		}
		StandInServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>" + html(query)
				+ " - YouTube</title></head><body>\n<h1>" + html(query) + "</h1>\n"
				+ (items.length() == 0 ? "<p>No results found</p>\n" : "<ul>\n" + items + "</ul>\n") + "</body></html>\n");
	}

	/** The words of a text, in lower case, without # or other marks. */
	static Set<String> words(String text) {
		Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
		words.remove("");
		return words;
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	void thumbnail(HttpExchange ex, String id) throws IOException {
		File video = new File(server.media, "youtube-" + id + ".mp4");
		if (!video.exists()) {
			StandInServer.send(ex, 404, "text/plain", "no such video: " + id);
			return;
		}
		File jpg = new File(server.media, "youtube-" + id + ".jpg");
		synchronized (this) {
			if (!jpg.exists())
				server.ffmpeg(jpg, "-i", video.getPath(), "-frames:v", "1", "-vf", "scale=320:180");
		}
		StandInServer.send(ex, 200, "image/jpeg", Files.readAllBytes(jpg.toPath()));
	}
}
