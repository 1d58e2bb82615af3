package tv.bellalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the share server, https://api.service.example: /health tells each app (by the
 * request's header, as data/health.txt lists them) whether sharing is up and the notification to show;
 * /share records a video shared to the community and answers whether it knew that video id.
 */
class ServiceRoutes implements HttpHandler {

	final StandInServer server;
	/** The shared videos: id to the share's parameters. */
	final Map<String, Map<String, String>> shared = new LinkedHashMap<>();

	ServiceRoutes(StandInServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/health"))
			health(ex);
		else if (path.equals("/share"))
			share(ex);
		else
			StandInServer.send(ex, 404, "text/plain", "not found: " + path);
	}

	/** The first row of data/health.txt whose app header the request carries as "true". */
	void health(HttpExchange ex) throws IOException {
		String[] answer = null;
		for (String[] row : server.table("health.txt"))
			if (answer == null && "true".equals(ex.getRequestHeaders().getFirst(row[0])))
				answer = row;
		if (answer == null) {
			StandInServer.send(ex, 400, "text/plain", "which app? (header timestop or bestbit)");
			return;
		}
		StandInServer.send(ex, 200, "application/json", "{\"healthy\":" + Boolean.parseBoolean(answer[1])
				+ ",\"notification\":" + StandInServer.json(answer.length > 2 ? answer[2] : "") + "}");
	}

	void share(HttpExchange ex) throws IOException {
		Map<String, String> q = StandInServer.query(ex);
		String id = q.get("videoid");
		if (id == null || id.isEmpty()) {
			StandInServer.send(ex, 400, "application/json", "{\"error\":\"videoid missing\"}");
			return;
		}
		boolean known;
		synchronized (shared) {
			known = shared.containsKey(id);
			shared.put(id, q);
		}
		StandInServer.send(ex, 200, "application/json", "{\"videoid\":" + StandInServer.json(id) + ",\"known\":" + known
				+ ",\"title\":" + StandInServer.json(q.get("title")) + "}");
	}
}
