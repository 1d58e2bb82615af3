package tv.bellalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, http://api.app-backend.example: /purchase/virtual_item checks a
 * purchase (form: order_id and item_sku must agree with the store's purchase_data JSON) and answers
 * "YES" or "NO"; /edu/new_user records a new education user ("YES" when the form names the package and
 * version); /notify/purchase records a purchase notice.
 */
class BackendRoutes implements HttpHandler {

	final List<Map<String, String>> purchases = new ArrayList<>();
	final List<Map<String, String>> eduUsers = new ArrayList<>();
	final List<Map<String, String>> notices = new ArrayList<>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean post = "POST".equals(ex.getRequestMethod());
		if (post && path.equals("/purchase/virtual_item")) {
			Map<String, String> form = StandInServer.params(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
			String data = form.getOrDefault("purchase_data", "");
			boolean ok = "check".equals(form.get("type")) && form.get("order_id") != null && form.get("item_sku") != null
					&& form.get("order_id").equals(field(data, "orderId")) && form.get("item_sku").equals(field(data, "productId"));
			if (ok)
				synchronized (purchases) {
					purchases.add(form);
				}
			StandInServer.send(ex, 200, "text/plain", ok ? "YES" : "NO");
		} else if (post && path.equals("/edu/new_user")) {
			Map<String, String> form = StandInServer.params(new String(StandInServer.body(ex), StandardCharsets.UTF_8));
			boolean ok = form.get("package_name") != null && form.getOrDefault("version_number", "").matches("\\d+");
			if (ok)
				synchronized (eduUsers) {
					eduUsers.add(form);
				}
			StandInServer.send(ex, 200, "text/plain", ok ? "YES" : "NO");
		} else if (path.equals("/notify/purchase")) {
			synchronized (notices) {
				notices.add(StandInServer.query(ex));
			}
			StandInServer.send(ex, 200, "text/plain", "OK");
		} else
			StandInServer.send(ex, 404, "text/plain", "not found: " + path);
	}

	/** A string field of the purchase's JSON. */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}
}
