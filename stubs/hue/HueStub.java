// Stand-in for a Philips Hue bridge (local REST API v1 over plain HTTP), for runs and tests
// without a bridge. It keeps three lights, a room, a zone and two scenes, and changes a light's
// state on PUT.
// Start: java -cp "$(cat cp.txt)" stubs/hue/HueStub.java [port=8080]
// then use 127.0.0.1:PORT as the bridge address. Prints READY once it listens, "<- " + every
// request, and a "MODEL light ID KEY=VALUE" line for every state value a request changes.
// Commands on stdin: link (presses the link button: the next pairing within 30 s succeeds) | quit
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class HueStub {

	private static final Map<String, JSONObject> lights = new LinkedHashMap<>();
	private static final Map<String, JSONObject> groups = new LinkedHashMap<>();
	private static final Map<String, JSONObject> scenes = new LinkedHashMap<>();
	private static final List<String> users = new ArrayList<>();
	private static long linkPressedAt = 0;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		light("1", "Desk lamp");
		light("2", "Ceiling");
		light("3", "Light strip");
		groups.put("1", new JSONObject().put("name", "Office").put("type", "Room").put("lights", new JSONArray().put("1").put("2")));
		groups.put("2", new JSONObject().put("name", "Desk area").put("type", "Zone").put("lights", new JSONArray().put("1").put("3")));
		JSONObject relax = new JSONObject().put("on", true).put("bri", 144).put("ct", 447);
		scenes.put("Rlx4k2Ab", new JSONObject().put("name", "Relax").put("type", "GroupScene").put("group", "1")
				.put("lights", new JSONArray().put("1").put("2")).put("lightstates", new JSONObject().put("1", relax).put("2", relax)));
		scenes.put("Rd7Qp1Zc", new JSONObject().put("name", "Read").put("type", "LightScene").put("lights", new JSONArray().put("1"))
				.put("lightstates", new JSONObject().put("1", new JSONObject().put("on", true).put("bri", 254).put("ct", 346))));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", HueStub::handle);
		server.start();
		System.out.println("READY");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.equals("link")) {
				synchronized (HueStub.class) {
					linkPressedAt = System.currentTimeMillis();
				}
				System.out.println("LINK BUTTON PRESSED");
			} else if (line.equals("quit")) {
				break;
			}
		}
		server.stop(0);
		System.exit(0);
	}

	private static void light(String id, String name) {
		JSONObject state = new JSONObject().put("on", false).put("bri", 254).put("hue", 8418).put("sat", 140)
				.put("xy", new JSONArray().put(0.4573).put(0.41)).put("ct", 366).put("alert", "none").put("effect", "none")
				.put("colormode", "ct").put("reachable", true);
		lights.put(id, new JSONObject().put("name", name).put("type", "Extended color light").put("state", state));
	}

	private static synchronized void handle(HttpExchange exchange) {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("<- " + method + " " + path + (body.isEmpty() ? "" : " " + body));
			String[] parts = path.replaceAll("/+$", "").split("/");
			Object answer;
			if (parts.length == 2 && parts[1].equals("api") && method.equals("POST")) {
				answer = pair(new JSONObject(body));
			} else if (parts.length < 3 || !parts[1].equals("api")) {
				answer = error(4, path, "method, " + method + ", not available for resource, " + path);
			} else if (!users.contains(parts[2])) {
				answer = error(1, path, "unauthorized user");
			} else {
				answer = route(method, parts, body, path);
			}
			byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static Object pair(JSONObject request) {
		if (!request.has("devicetype")) {
			return error(5, "/", "invalid/missing parameters in body");
		}
		if (System.currentTimeMillis() - linkPressedAt > 30000) {
			return error(101, "", "link button not pressed");
		}
		linkPressedAt = 0;
		// The request's generateclientkey flag is ignored, so the answer never has a clientkey,
		// unlike a bridge, which adds one when that flag is true.
		String user = UUID.randomUUID().toString().replace("-", "");
		users.add(user);
		System.out.println("PAIRED " + request.getString("devicetype") + " as " + user);
		return new JSONArray().put(new JSONObject().put("success", new JSONObject().put("username", user)));
	}

	private static Object route(String method, String[] parts, String body, String path) {
		String kind = parts.length > 3 ? parts[3] : "";
		String id = parts.length > 4 ? parts[4] : null;
		if (method.equals("GET")) {
			if (kind.equals("lights") && id == null) {
				return new JSONObject(lights);
			} else if (kind.equals("lights") && lights.containsKey(id)) {
				return lights.get(id);
			} else if (kind.equals("groups") && id == null) {
				JSONObject all = new JSONObject();
				groups.keySet().forEach(g -> all.put(g, group(g)));
				return all;
			} else if (kind.equals("groups") && (groups.containsKey(id) || "0".equals(id))) {
				return group(id);
			} else if (kind.equals("scenes") && id == null) {
				JSONObject all = new JSONObject();
				scenes.forEach((s, scene) -> all.put(s, new JSONObject(scene.toString()).put("lightstates", (Object) null)));
				return all;
			} else if (kind.equals("scenes") && scenes.containsKey(id)) {
				return scenes.get(id);
			}
		} else if (method.equals("PUT") && parts.length == 6) {
			JSONObject change = new JSONObject(body);
			if (kind.equals("lights") && parts[5].equals("state") && lights.containsKey(id)) {
				return apply(id, change, "/lights/" + id + "/state/");
			} else if (kind.equals("groups") && parts[5].equals("action") && (groups.containsKey(id) || "0".equals(id))) {
				JSONArray results = new JSONArray();
				if (change.has("scene")) {
					JSONObject scene = scenes.get(change.getString("scene"));
					if (scene == null) {
						return error(7, path, "invalid value, " + change.get("scene") + ", for parameter, scene");
					}
					System.out.println("MODEL scene " + scene.getString("name") + " on group " + id);
					JSONObject states = scene.getJSONObject("lightstates");
					for (String light : states.keySet()) {
						apply(light, states.getJSONObject(light), "");
					}
					return results.put(new JSONObject().put("success", new JSONObject().put("/groups/" + id + "/action/scene", change.get("scene"))));
				}
				for (Object light : lightsOf(id)) {
					apply((String) light, change, "");
				}
				for (String key : change.keySet()) {
					results.put(new JSONObject().put("success", new JSONObject().put("/groups/" + id + "/action/" + key, change.get(key))));
				}
				return results;
			}
		}
		// Paths this stub does not know end here, including GET on /api/<user> itself, which a
		// bridge answers with its whole datastore, and resources such as config, sensors or
		// schedules. All of these give error type 3.
		return error(3, path, "resource, " + path + ", not available");
	}

	private static JSONArray lightsOf(String groupId) {
		if ("0".equals(groupId)) {
			return new JSONArray(lights.keySet());
		}
		return groups.get(groupId).getJSONArray("lights");
	}

	private static JSONObject group(String id) {
		JSONObject group = "0".equals(id) ? new JSONObject().put("name", "Group 0").put("type", "LightGroup").put("lights", lightsOf("0"))
				: new JSONObject(groups.get(id).toString());
		boolean any = false;
		boolean all = true;
		for (Object light : group.getJSONArray("lights")) {
			boolean on = lights.get((String) light).getJSONObject("state").getBoolean("on");
			any |= on;
			all &= on;
		}
		return group.put("state", new JSONObject().put("any_on", any).put("all_on", all))
				.put("action", lights.get((String) group.getJSONArray("lights").get(0)).getJSONObject("state"));
	}

	/**
	 * Applies a state change to a light the way the bridge does: values are kept within their
	 * ranges, *_inc keys change the current value, xy and ct set the colour mode.
	 */
	private static JSONArray apply(String id, JSONObject change, String resultPrefix) {
		JSONObject state = lights.get(id).getJSONObject("state");
		JSONArray results = new JSONArray();
		for (String key : change.keySet()) {
			Object value = change.get(key);
			String target = key;
			switch (key) {
				case "on":
				case "effect":
				case "alert":
				case "xy":
					state.put(key, value);
					break;
				case "bri":
					state.put(key, clamp(change.getInt(key), 1, 254));
					break;
				case "bri_inc":
					target = "bri";
					state.put(target, clamp(state.getInt("bri") + change.getInt(key), 1, 254));
					break;
				case "ct":
					state.put(key, clamp(change.getInt(key), 153, 500));
					break;
				case "ct_inc":
					target = "ct";
					state.put(target, clamp(state.getInt("ct") + change.getInt(key), 153, 500));
					break;
				case "hue":
					state.put(key, clamp(change.getInt(key), 0, 65535));
					break;
				case "sat":
					state.put(key, clamp(change.getInt(key), 0, 254));
					break;
				// The new values take effect at once and transitiontime gives no success entry,
				// whereas a bridge fades to the new state over the transition time.
				case "transitiontime":
					continue;
				default:
					results.put(error(6, resultPrefix + key, "parameter, " + key + ", not available").get(0));
					continue;
			}
			if (target.equals("xy") || target.equals("ct") || target.equals("hue") || target.equals("sat")) {
				state.put("colormode", target.equals("sat") ? "hs" : target);
			}
			System.out.println("MODEL light " + id + " " + target + "=" + state.get(target));
			results.put(new JSONObject().put("success", new JSONObject().put(resultPrefix + key, value)));
		}
		return results;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private static JSONArray error(int type, String address, String description) {
		return new JSONArray().put(new JSONObject().put("error", new JSONObject().put("type", type).put("address", address).put("description", description)));
	}
}
