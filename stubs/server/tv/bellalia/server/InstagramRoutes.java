/*
 * Answers Instagram's sign-in page and its v1 self and recent-media endpoints from the rows of
 * instagram.txt, and serves media that server.picture and server.movie make when first asked.
 */
package tv.bellalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Instagram, https://api.instagram.com, from data/instagram.txt.
 * /oauth/authorize (implicit flow): the signed-in user (the data's first) approves the app, so it
 * redirects to redirect_uri#access_token=TOKEN, a new token of that user; /oauth/authorize/deny is the
 * Cancel of the approval page: redirect_uri?error=access_denied&error_reason=user_denied.
 * /v1/users/self and /v1/users/self/media/recent?access_token=..[&max_id=..][&count=..]: the user and
 * their feed, newest first, 20 to a page, pagination.next_url on to the next; an unknown token gets
 * Instagram's error JSON (400). /media/ID/thumbnail|low_resolution|standard_resolution.jpg and
 * /media/ID/video.mp4: the pictures and videos, made with ffmpeg when first asked.
 */
class InstagramRoutes implements HttpHandler {

	static final String HOST = "https://api.instagram.com";
	static final String[][] SIZES = { { "thumbnail", "150" }, { "low_resolution", "320" }, { "standard_resolution", "640" } };

	final StandInServer server;
	/** Tokens given out: token to user id. */
	final Map<String, String> tokens = new ConcurrentHashMap<>();

	InstagramRoutes(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("/$", "");
		Map<String, String> q = StandInServer.query(ex);
		if (path.equals("/oauth/authorize") || path.equals("/oauth/authorize/deny"))
			authorize(ex, q, path.endsWith("/deny"));
		else if (path.startsWith("/v1/")) {
			String user = tokens.get(q.getOrDefault("access_token", ""));
			if (user == null)
				StandInServer.send(ex, 400, "application/json", "{\"meta\":{\"error_type\":\"OAuthAccessTokenException\",\"code\":400,"
						+ "\"error_message\":\"The access_token provided is invalid.\"}}");
			else if (path.equals("/v1/users/self"))
				StandInServer.send(ex, 200, "application/json", "{\"meta\":{\"code\":200},\"data\":" + userJson(user) + "}");
			else if (path.equals("/v1/users/self/media/recent"))
				feed(ex, q, user);
			else
				StandInServer.send(ex, 404, "application/json", "{\"meta\":{\"error_type\":\"APINotFoundError\",\"code\":404,"
						+ "\"error_message\":\"this endpoint is not served\"}}");
		} else if (path.matches("/media/[^/]+/[a-z_]+\\.(jpg|mp4)"))
			media(ex, path.split("/")[2], path.split("/")[3]);
		else
			StandInServer.send(ex, 404, "text/plain", "not found: " + path);
	}

	void authorize(HttpExchange ex, Map<String, String> q, boolean denied) throws IOException {
		String redirect = q.get("redirect_uri");
		if (redirect == null || q.get("client_id") == null || !"token".equals(q.get("response_type"))) {
			StandInServer.send(ex, 400, "application/json", "{\"error_type\":\"OAuthException\",\"code\":400,"
					+ "\"error_message\":\"client_id, redirect_uri and response_type=token are required\"}");
			return;
		}
		String location;
		if (denied)
			location = redirect + "?error=access_denied&error_reason=user_denied&error_description=The+user+denied+your+request.";
		else {
			String user = server.table("instagram.txt").stream().filter(r -> r[0].equals("user")).findFirst().get()[1];
			String token = user + "." + UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user);
			location = redirect + "#access_token=" + token;
		}
		ex.getResponseHeaders().set("Location", location);
		StandInServer.send(ex, 302, "text/html", "<a href=\"" + location + "\">" + location + "</a>");
	}

	String userJson(String user) throws IOException {
		for (String[] r : server.table("instagram.txt"))
			if (r[0].equals("user") && r[1].equals(user))
				return "{\"id\":" + StandInServer.json(r[1]) + ",\"username\":" + StandInServer.json(r[2]) + ",\"full_name\":"
						+ StandInServer.json(r[3]) + ",\"profile_picture\":\"\"}";
		throw new IOException("no user " + user);
	}

	/** The user's media after max_id (all, without it), count (20) to a page. */
	void feed(HttpExchange ex, Map<String, String> q, String user) throws IOException {
		List<String[]> media = new ArrayList<>();
		for (String[] r : server.table("instagram.txt"))
			if (r[0].equals("media") && r[1].equals(user))
				media.add(r);
		int start = 0;
		if (q.containsKey("max_id"))
			while (start < media.size() && !media.get(start)[2].equals(q.get("max_id")))
				start++;
		if (q.containsKey("max_id"))
			start++;
		int end = Math.min(media.size(), start + Integer.parseInt(q.getOrDefault("count", "20")));
		StringBuilder data = new StringBuilder();
		String userJson = userJson(user);
		for (int i = start; i < end; i++) {
			String[] m = media.get(i);
			String base = HOST + "/media/" + m[2] + "/";
			// Each media object carries only id, type, caption, user, images and videos, where
			// Instagram's also carry fields such as created_time, link and likes.
			data.append(i == start ? "" : ",").append("{\"id\":").append(StandInServer.json(m[2]))
					.append(",\"type\":").append(StandInServer.json(m[3]))
					.append(",\"caption\":{\"text\":").append(StandInServer.json(m[4])).append("}")
					.append(",\"user\":").append(userJson).append(",\"images\":{");
			// Every size is reported as a square of its named pixels, and a video as 640 by 640,
			// whatever the media.
			for (int s = 0; s < SIZES.length; s++)
				data.append(s == 0 ? "" : ",").append(StandInServer.json(SIZES[s][0])).append(":{\"url\":")
						.append(StandInServer.json(base + SIZES[s][0] + ".jpg")).append(",\"width\":").append(SIZES[s][1])
						.append(",\"height\":").append(SIZES[s][1]).append("}");
			data.append("}");
			if (m[3].equals("video"))
				data.append(",\"videos\":{\"standard_resolution\":{\"url\":").append(StandInServer.json(base + "video.mp4"))
						.append(",\"width\":640,\"height\":640}}");
			data.append("}");
		}
		String pagination = end < media.size() ? "{\"next_url\":" + StandInServer.json(HOST + "/v1/users/self/media/recent?access_token="
				+ q.get("access_token") + "&max_id=" + media.get(end - 1)[2]) + ",\"next_max_id\":" + StandInServer.json(media.get(end - 1)[2]) + "}" : "{}";
		StandInServer.send(ex, 200, "application/json", "{\"pagination\":" + pagination + ",\"meta\":{\"code\":200},\"data\":[" + data + "]}");
	}

	void media(HttpExchange ex, String id, String name) throws IOException {
		for (String[] m : server.table("instagram.txt"))
			if (m[0].equals("media") && m[2].equals(id)) {
				File file = null;
				for (String[] size : SIZES)
					if (name.equals(size[0] + ".jpg"))
						file = server.picture("instagram-" + id + "-" + size[1] + ".jpg", m[5], Integer.parseInt(size[1]));
				if (name.equals("video.mp4") && m[3].equals("video"))
					file = server.movie("instagram-" + id + ".mp4", 640);
				if (file != null) {
					StandInServer.send(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : "video/mp4", Files.readAllBytes(file.toPath()));
					return;
				}
			}
		StandInServer.send(ex, 404, "text/plain", "no such media: " + id + "/" + name);
	}
}
