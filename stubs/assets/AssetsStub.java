// Stand-in for the asset gallery server, for runs and tests without it. It serves the two lists of
// the gallery (pages and icon packs) as the program reads them, a preview image for each entry,
// and files that it builds itself at start: one page (.tpz: the page file under pages/ and its
// icon under icons/) and one icon pack (.tpi: info.txt with the pack's name and two icons). The
// pages list also holds an old .zip entry, which the program hides.
// Start: java -cp "$(cat cp.txt)" stubs/assets/AssetsStub.java [port=8090, 0 = any free port]
// then set the program's assetGalleryUrl setting (Pref.setAssetGalleryUrl) to the address that the
// READY line shows. Prints "READY http://127.0.0.1:PORT" once it listens and "<- GET /path" for
// every request. Commands on stdin: quit
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsStub {

	static final String PAGE_NAME = "Stand-in Page";
	static final String ICON_PACK_NAME = "Stand-in Icons";

	private static final Map<String, byte[]> files = new LinkedHashMap<>();
	private static String base;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		files.put("/files/standin_page.tpz", buildPage());
		files.put("/files/standin_icons.tpi", buildIconPack());
		files.put("/images/standin_page.png", png(new Color(0x3d7ab8), 200, 102));
		files.put("/images/standin_icons.png", png(new Color(0x3f9b54), 200, 102));

		server.createContext("/", AssetsStub::handle);
		server.start();
		System.out.println("READY " + base);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equals("quit")) {
				break;
			}
		}
		server.stop(0);
		System.exit(0);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		System.out.println("<- " + exchange.getRequestMethod() + " " + path);

		byte[] body;
		String type;
		if (path.equals("/api/pages.php")) {
			JSONArray data = new JSONArray();
			data.put(entry("Stand-in Page", "Stand-in &amp; Co", "A page with one button, made by the stand-in.",
					"/images/standin_page.png", "/files/standin_page.tpz", 12));
			data.put(entry("Old page archive", "Stand-in", "An entry in the old format that is not offered.",
					null, "/files/old_page.zip", 3));
			body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		} else if (path.equals("/api/iconpacks.php")) {
			JSONArray data = new JSONArray();
			data.put(entry("Stand-in Icons", "Stand-in", "Two plain icons, made by the stand-in.",
					"/images/standin_icons.png", "/files/standin_icons.tpi", 7));
			body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		} else if (path.equals("/index.php")) {
			body = "<html><body><h1>Asset gallery (stand-in)</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			type = "text/html";
		} else if (files.containsKey(path)) {
			body = files.get(path);
			type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}

		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject entry(String name, String author, String description, String image, String file, int downloads) {
		JSONObject entry = new JSONObject().put("name", name).put("author", author).put("description", description)
				.put("fileUrl", base + file).put("downloads", downloads);
		if (image != null) {
			entry.put("imageUrl", base + image);
		}
		byte[] content = files.get(file);
		entry.put("fileSize", content == null ? 0 : content.length);
		return entry;
	}

	/**
	 * A page export as the program reads it: a 4 x 2 page with one button that shows an icon.
	 */
	private static byte[] buildPage() throws IOException {
		JSONArray rows = new JSONArray();
		for (int y = 0; y < 15; y++) {
			JSONArray row = new JSONArray();
			for (int x = 0; x < 15; x++) {
				row.put(new JSONObject());
			}
			rows.put(row);
		}
		rows.getJSONArray(0).put(0, new JSONObject().put("T", "Stand-in").put("I", "standin_button.png").put("A", new JSONArray()));
		JSONObject page = new JSONObject().put("VERSION", 2).put("KEY_TITLE", PAGE_NAME).put("KEY_ID", "1700000000000")
				.put("KEY_ROWS", 2).put("KEY_COLUMNS", 4).put("BUTTONS", rows);

		return zip(Map.of("pages/" + PAGE_NAME + ".tml", page.toString().getBytes(StandardCharsets.UTF_8),
				"icons/standin_button.png", png(new Color(0xc43c3c), 64, 64)));
	}

	/**
	 * An icon pack as the program reads it: info.txt names the pack, the images are its icons.
	 */
	private static byte[] buildIconPack() throws IOException {
		return zip(Map.of("info.txt", ("name=" + ICON_PACK_NAME + "\n").getBytes(StandardCharsets.UTF_8),
				"standin_blue.png", png(new Color(0x3d7ab8), 64, 64),
				"standin_green.png", png(new Color(0x3f9b54), 64, 64)));
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(entry.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static byte[] png(Color color, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
