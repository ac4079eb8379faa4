package app.integrations.xsplit;

import app.core.api.DataStore;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.utilities.Pref;
import app.integrations.xsplit.msg.XSplitCommandMessage;
import app.integrations.xsplit.msg.XSplitMessageReceivedEvent;
import app.integrations.xsplit.msg.XSplitPushToLiveMessage;
import app.utils.PubSub;
import app.utils.StateStore;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server the XSplit extension connects to, on this computer only (port from the settings). A
 * message is one line, "TYPE(tp1)BODY"; a list in a body is separated by "(tp2)", the fields of an
 * item by "(tp3)".
 * <br><br>
 * From XSplit: TP001 the scenes (each "name(tp3)source(tp3)source..."), TP002 the scene now live,
 * TP003 the recording state and TP004 the state of one broadcast ("output(tp3)state"); states are
 * "Started" or "Stopped". Every message is posted as an XSplitMessageReceivedEvent, and the scene,
 * recording and broadcast states are kept in the state stores.
 * <br><br>
 * To XSplit: the CMD_* commands, which the actions post as XSplitCommandMessage, and push to live.
 * Each command goes to every connected extension.
 */
public class XSplitServerThreadManager extends Thread {

	public static final String SEPARATOR_TYPE = "(tp1)";
	public static final String SEPARATOR_LIST = "(tp2)";
	public static final String SEPARATOR_FIELD = "(tp3)";
	public static final String SEPARATOR_FIELD_REGEX = "\\(tp3\\)";

	public static final String MSG_SCENES = "TP001";
	public static final String MSG_SCENE_CHANGED = "TP002";
	public static final String MSG_RECORDING = "TP003";
	public static final String MSG_STREAMING = "TP004";

	/** Body: the scene name. */
	public static final String CMD_SET_SCENE = "TP101";
	/** Body: "scene(tp3)source". */
	public static final String CMD_TOGGLE_SOURCE = "TP102";
	/** Body: "start", "stop" or "toggle". */
	public static final String CMD_RECORDING = "TP103";
	/** Body: the output, e.g. "Twitch". */
	public static final String CMD_START_BROADCAST = "TP104";
	/** Body: the output, e.g. "Twitch". */
	public static final String CMD_STOP_BROADCAST = "TP105";
	public static final String CMD_PUSH_TO_LIVE = "TP106";
	public static final String CMD_TOGGLE_SPEAKER_MUTE = "TP107";
	public static final String CMD_TOGGLE_MIC_MUTE = "TP108";

	public static final String OUTPUT_TWITCH = "Twitch";
	public static final String OUTPUT_YOUTUBE = "YouTube";
	public static final String OUTPUT_FACEBOOK = "Facebook";
	public static final String OUTPUT_YOUNOW = "YouNow";
	public static final String OUTPUT_USTREAM = "Ustream";
	public static final String OUTPUT_RESTREAM = "Restream";
	public static final String OUTPUT_CUSTOM_RTMP = "Custom RTMP";
	public static final String OUTPUT_PERISCOPE = "Periscope";

	private volatile ServerSocket serverSocket;
	private volatile boolean cancelled = false;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();

	public XSplitServerThreadManager() {
		super("XSplit server");
		setDaemon(true);
	}

	@Override
	public void run() {
		int port = Pref.get().getXSplitPort();
		try {
			serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_XSPLIT, "Could not listen for XSplit on port " + port + ": " + e.getMessage());
			return;
		}
		DataStore.getInstance();
		PubSub.get().register(this);
		if (cancelled) {
			PubSub.get().unregister(this);
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			return;
		}
		Logger.get().log(Logger.TAG_XSPLIT, "Waiting for XSplit on port " + port);

		while (!cancelled) {
			try {
				Socket client = serverSocket.accept();
				clients.add(client);
				Thread reader = new Thread(() -> read(client), "XSplit client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				if (!cancelled) {
					Logger.get().logError(Logger.TAG_XSPLIT, "Accepting XSplit failed: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Stops listening, drops every connected extension and stops sending.
	 */
	public void cancel() {
		cancelled = true;
		PubSub.get().unregister(this);
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
		for (Socket client : clients) {
			close(client);
		}
	}

	private void read(Socket client) {
		Logger.get().log(Logger.TAG_XSPLIT, "XSplit connected");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				int split = line.indexOf(SEPARATOR_TYPE);
				String type = split < 0 ? line : line.substring(0, split);
				String body = split < 0 ? "" : line.substring(split + SEPARATOR_TYPE.length());
				handleMessage(type, body);
			}
		} catch (IOException e) {
			if (!cancelled) {
				Logger.get().logError(Logger.TAG_XSPLIT, "Reading from XSplit failed: " + e.getMessage());
			}
		}
		clients.remove(client);
		close(client);
		Logger.get().log(Logger.TAG_XSPLIT, "XSplit disconnected");
	}

	private void handleMessage(String type, String body) {
		PubSub.get().post(new XSplitMessageReceivedEvent(type, body));
		if (type.equals(MSG_SCENE_CHANGED)) {
			StateStore.getInstance().setStringState(StateStore.STATE_ID_ON_XSPLIT_SCENE_CHANGED, body);
		} else if (type.equals(MSG_RECORDING)) {
			StateAwarenessManager.getInstance().updateState(States.STATE_XSPLIT_RECORDING.id, body);
		} else if (type.equals(MSG_STREAMING)) {
			String[] fields = body.split(SEPARATOR_FIELD_REGEX, 2);
			String stateId = getStreamingStateId(fields[0]);
			if (stateId != null && fields.length == 2) {
				StateAwarenessManager.getInstance().updateState(stateId, fields[1]);
			}
		}
	}

	/**
	 * @return the id of the broadcast state of this output, null for an unknown output
	 */
	private static String getStreamingStateId(String output) {
		switch (output.toLowerCase()) {
			case "twitch":
				return States.STATE_XSPLIT_TWITCH_STREAMING.id;
			case "youtube":
				return States.STATE_XSPLIT_YOUTUBE_STREAMING.id;
			case "facebook":
				return States.STATE_XSPLIT_FACEBOOK_STREAMING.id;
			case "younow":
				return States.STATE_XSPLIT_YOUNOW_STREAMING.id;
			case "ustream":
				return States.STATE_XSPLIT_USTREAM_STREAMING.id;
			case "restream":
				return States.STATE_XSPLIT_RESTREAM_STREAMING.id;
			case "custom rtmp":
				return States.STATE_XSPLIT_CUSTOM_RTMP_STREAMING.id;
			case "periscope":
				return States.STATE_XSPLIT_PERISCOPE_STREAMING.id;
			default:
				return null;
		}
	}

	@Subscribe
	public void onPushToLive(XSplitPushToLiveMessage message) {
		send(CMD_PUSH_TO_LIVE, "");
	}

	@Subscribe
	public void onCommand(XSplitCommandMessage message) {
		send(message.getCommandType(), message.getCommandBody());
	}

	private void send(String type, String body) {
		if (clients.isEmpty()) {
			Logger.get().logError(Logger.TAG_XSPLIT, "XSplit is not connected, the command " + type + " was not sent");
			return;
		}
		for (Socket client : clients) {
			try {
				synchronized (client) {
					Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
					out.write(type + SEPARATOR_TYPE + body + "\n");
					out.flush();
				}
			} catch (IOException e) {
				Logger.get().logError(Logger.TAG_XSPLIT, "Sending to XSplit failed: " + e.getMessage());
			}
		}
	}

	private static void close(Socket client) {
		try {
			client.close();
		} catch (IOException e) {
		}
	}
}
