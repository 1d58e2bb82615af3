package tv.bellalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the apps' help pages on their blogs (http://blog.videoapp.example,
 * http://blog.timelapse-app.example, http://blog.example): /help-TOPIC answers a plain HTML page
 * whose heading is made from the path (/help-add-audio: "help add audio"); any other path 404.
 */
class HelpRoutes implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.matches("/help(-[A-Za-z0-9]+)+/?")) {
			StandInServer.send(ex, 404, "text/plain", "not found: " + path);
			return;
		}
		String heading = path.replaceAll("^/|/$", "").replace('-', ' ');
		StandInServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>" + heading
				+ "</title></head><body>\n<h1>" + heading + "</h1>\n</body></html>\n");
	}
}
