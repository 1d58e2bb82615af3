/*
 * Answers the Facebook sign-in dialog and the Graph API's /me and /me/photos from the rows of
 * facebook.txt, and serves their pictures, which server.picture makes when first asked.
 */
package tv.bellalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Facebook, from data/facebook.txt. https://www.facebook.com/dialog/oauth (also under a
 * /vX.Y/ prefix; implicit flow): the signed-in user (the data's first) approves the app, so it
 * redirects to redirect_uri#access_token=TOKEN&expires_in=..; /dialog/oauth/deny is the Cancel of that
 * page: redirect_uri?error=access_denied&error_reason=user_denied.
 * https://graph.facebook.com/me and /me/photos?access_token=..[&fields=..][&limit=25][&after=CURSOR]
 * (also under /vX.Y/): the user and their photos, newest first, each with id and the fields asked
 * (picture: the thumbnail; images: the sizes, largest first, as {source,width,height}; name;
 * created_time), paging.next on to the next page; an unknown token gets the Graph API's OAuthException
 * (400). /media/ID/SIZE.jpg: the pictures, made with ffmpeg when first asked.
 */
class FacebookRoutes implements HttpHandler {

	static final String GRAPH = "https://graph.facebook.com";
	static final int[] SIZES = { 720, 480, 130 };

	final StandInServer server;
	/** Tokens given out: token to user id. */
	final Map<String, String> tokens = new ConcurrentHashMap<>();

	FacebookRoutes(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = ex.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+/", "/").replaceFirst("/$", "");
		Map<String, String> q = StandInServer.query(ex);
		if (host.equals("www.facebook.com") && (path.equals("/dialog/oauth") || path.equals("/dialog/oauth/deny")))
			authorize(ex, q, path.endsWith("/deny"));
		else if (host.equals("graph.facebook.com") && path.matches("/media/\\d+/\\d+\\.jpg"))
			picture(ex, path.split("/")[2], path.split("/")[3]);
		else if (host.equals("graph.facebook.com") && (path.equals("/me") || path.equals("/me/photos"))) {
			String user = tokens.get(q.getOrDefault("access_token", ""));
			if (user == null)
				StandInServer.send(ex, 400, "application/json", "{\"error\":{\"message\":\"Invalid OAuth access token.\","
						+ "\"type\":\"OAuthException\",\"code\":190}}");
			else if (path.equals("/me"))
				StandInServer.send(ex, 200, "application/json", "{\"id\":" + StandInServer.json(user) + ",\"name\":"
						+ StandInServer.json(userName(user)) + "}");
			else
				photos(ex, q, user);
		} else
			StandInServer.send(ex, 404, "application/json", "{\"error\":{\"message\":\"Unknown path components: " + path
					+ "\",\"type\":\"OAuthException\",\"code\":2500}}");
	}

	void authorize(HttpExchange ex, Map<String, String> q, boolean denied) throws IOException {
		String redirect = q.get("redirect_uri");
		if (redirect == null || q.get("client_id") == null) {
			StandInServer.send(ex, 400, "text/html", "<p>The parameter client_id and redirect_uri are required.</p>");
			return;
		}
		String location;
		if (denied)
			location = redirect + "?error=access_denied&error_code=200&error_reason=user_denied&error_description=Permissions+error";
		else {
			String user = server.table("facebook.txt").stream().filter(r -> r[0].equals("user")).findFirst().get()[1];
			String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user);
			// The token stays valid for as long as the server runs, because expires_in is a fixed
			// number that is not enforced.
			location = redirect + "#access_token=" + token + "&expires_in=5183999";
		}
		ex.getResponseHeaders().set("Location", location);
		StandInServer.send(ex, 302, "text/html", "<a href=\"" + location + "\">" + location + "</a>");
	}

	String userName(String user) throws IOException {
		for (String[] r : server.table("facebook.txt"))
			if (r[0].equals("user") && r[1].equals(user))
				return r[2];
		throw new IOException("no user " + user);
	}

	/** The user's photos after the cursor, limit (25) to a page, with the fields asked. */
	void photos(HttpExchange ex, Map<String, String> q, String user) throws IOException {
		List<String[]> photos = new ArrayList<>();
		for (String[] r : server.table("facebook.txt"))
			if (r[0].equals("photo") && r[1].equals(user))
				photos.add(r);
		List<String> fields = Arrays.asList(q.getOrDefault("fields", "name,created_time").split(","));
		int start = 0;
		if (q.containsKey("after"))
			while (start < photos.size() && !photos.get(start++)[2].equals(q.get("after")))
				;
		int end = Math.min(photos.size(), start + Integer.parseInt(q.getOrDefault("limit", "25")));
		StringBuilder data = new StringBuilder();
		for (int i = start; i < end; i++) {
			String[] p = photos.get(i);
			String base = GRAPH + "/media/" + p[2] + "/";
			data.append(i == start ? "" : ",").append("{\"id\":").append(StandInServer.json(p[2]));
			if (fields.contains("name"))
				data.append(",\"name\":").append(StandInServer.json(p[3]));
			if (fields.contains("created_time"))
				data.append(",\"created_time\":\"2026-01-01T12:00:00+0000\"");
			if (fields.contains("picture"))
				data.append(",\"picture\":").append(StandInServer.json(base + SIZES[SIZES.length - 1] + ".jpg"));
			if (fields.contains("images")) {
				data.append(",\"images\":[");
				// Each size is reported as a square of SIZES[s] pixels, where Facebook reports
				// each image's own width and height.
				for (int s = 0; s < SIZES.length; s++)
					data.append(s == 0 ? "" : ",").append("{\"height\":").append(SIZES[s]).append(",\"width\":").append(SIZES[s])
							.append(",\"source\":").append(StandInServer.json(base + SIZES[s] + ".jpg")).append("}");
				data.append("]");
			}
			data.append("}");
		}
		StringBuilder paging = new StringBuilder();
		if (end > start) {
			paging.append("\"cursors\":{\"before\":").append(StandInServer.json(photos.get(start)[2])).append(",\"after\":")
					.append(StandInServer.json(photos.get(end - 1)[2])).append("}");
			if (end < photos.size()) {
				Map<String, String> next = new LinkedHashMap<>(q);
				next.put("after", photos.get(end - 1)[2]);
				StringBuilder url = new StringBuilder(GRAPH + "/me/photos?");
				for (Map.Entry<String, String> e : next.entrySet())
					url.append(url.charAt(url.length() - 1) == '?' ? "" : "&").append(e.getKey()).append('=')
							.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
				paging.append(",\"next\":").append(StandInServer.json(url.toString()));
			}
		}
		StandInServer.send(ex, 200, "application/json", "{\"data\":[" + data + "],\"paging\":{" + paging + "}}");
	}

	void picture(HttpExchange ex, String id, String name) throws IOException {
		for (String[] p : server.table("facebook.txt"))
			for (int size : SIZES)
				if (p[0].equals("photo") && p[2].equals(id) && name.equals(size + ".jpg")) {
					StandInServer.send(ex, 200, "image/jpeg", Files.readAllBytes(server.picture("facebook-" + id + "-" + size + ".jpg", p[4], size).toPath()));
					return;
				}
		StandInServer.send(ex, 404, "text/plain", "no such picture: " + id + "/" + name);
	}
}
