package app;

import app.core.api.Api;
import app.core.api.PageManager;
import app.core.connection.WifiConnectionHandler;
import app.core.connection.handleIncomingRequestThread;
import app.core.objects.TemplatePage;
import app.core.utilities.Pref;
import app.utils.StateStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Test stand-in for a phone on 127.0.0.1. It listens where the desktop sends pages and update
 * packages (port two), and it sends its messages to a port-one listener whose connections are
 * served by handleIncomingRequestThread, as ServerThread serves them. The data folder is a temp
 * dir.
 */
public class DeviceStandIn {

	private static DeviceStandIn instance;

	private final List<String> lines = new CopyOnWriteArrayList<>();
	private final ServerSocket desktop;
	private final ServerSocket phone;

	public static synchronized DeviceStandIn get() throws IOException {
		if (instance == null) {
			instance = new DeviceStandIn();
		}
		return instance;
	}

	private DeviceStandIn() throws IOException {
		Api.touchPortalBaseDir = Files.createTempDirectory("flowtest").toString();
		new File(Api.getPagesDir()).mkdirs();
		new File(Api.getIconsDir()).mkdirs();

		phone = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		desktop = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

		daemon(() -> {
			while (true) {
				try (Socket s = phone.accept(); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = in.readLine()) != null;) {
						lines.add(line);
					}
				} catch (IOException e) {
					return;
				}
			}
		});
		daemon(() -> {
			while (true) {
				try {
					new handleIncomingRequestThread(desktop.accept()).start();
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Adds a 4 x 2 page to the page manager, without a file.
	 */
	public TemplatePage addPage(String title) {
		TemplatePage page = new TemplatePage();
		page.setTitle(title);
		PageManager.getInstance().getPageList().add(page);
		return page;
	}

	/**
	 * Sends one message the way the phone app does (as a pro device) and returns the reply line.
	 * Like ServerThread on each connection, the desktop is first pointed at this phone over WiFi.
	 */
	public String send(String type, JSONObject data) throws IOException {
		Pref.get().setPortTwo(phone.getLocalPort());
		StateStore.getInstance().setConnectionHandler(new WifiConnectionHandler());
		StateStore.getInstance().getSession().setClientIp("127.0.0.1");
		JSONObject msg = new JSONObject().put("pT", type).put("pUP", true).put("pAT", "123456789").put("pD", data)
			.put("v", 200).put("pAC", "abc").put("pOS", "android").put("pRX", 1920).put("pRY", 1080).put("pSO", 1)
			.put("pDN", "Stand-in").put("pUI", new JSONObject().put("1", true));
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), desktop.getLocalPort());
				PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			out.println(msg);
			return in.readLine();
		}
	}

	public String button(String type, int x, int y) throws IOException {
		return send(type, new JSONObject().put("x", x).put("y", y));
	}

	/**
	 * Opens the page on the device, as the phone does after connecting, and waits for it.
	 */
	public void openPage(String title) throws Exception {
		send("PAGE", new JSONObject().put("pageId", title));
		await("ufp=", title);
	}

	/**
	 * Waits up to 5 s for a line from the desktop that starts with prefix and contains all texts,
	 * and takes it. Returns null when none came.
	 */
	public String await(String prefix, String... texts) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (String line : lines) {
				boolean all = line.startsWith(prefix);
				for (String text : texts) {
					all &= line.contains(text);
				}
				if (all && lines.remove(line)) {
					return line;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}
}
