/*
 * Accepts device connections on a server socket and hands each one to its own handler thread, and
 * as an event-bus subscriber also runs audio playback, file watchers, video-to-icon updater
 * threads and chat listener restarts. The constructor registers with PubSub. run() starts the
 * integration threads, binds the socket to the current interface IP and the configured port, then
 * counts down socketTried so awaitListening can return. After that it loops on accept.
 * reconnectWithNewIp closes and replaces ss under that loop: the SocketException raised by the
 * close sends the loop back to accept on the new socket. cancel sets cancelled before closing, so
 * the same exception ends the loop instead.
 */
package app.core.connection;

import app.categories.fileio.filewatcher.FileWatcher;
import app.categories.fileio.msg.AddFileWatcherMsg;
import app.categories.fileio.msg.RemoveAllFileWatchersMsg;
import app.categories.media.localevents.RequestPlayAudioEvent;
import app.categories.media.localevents.RequestStopAudioEvent;
import app.core.api.PageManager;
import app.core.connection.localevents.UseNewServerIpEvent;
import app.core.localevents.AppIsClosingMessage;
import app.core.logging.Logger;
import app.core.objects.NetworkObject;
import app.core.utilities.Pref;
import app.integrations.obs.ObsVideoUpdaterThread;
import app.integrations.obs.ObsWebsocketThread;
import app.integrations.obs.msg.AddNewObsVideoListener;
import app.integrations.obs.msg.ClearObsVideoThreads;
import app.integrations.obs.msg.RequestObsProfilesEvent;
import app.integrations.obs.msg.RequestObsSceneCollectionsEvent;
import app.integrations.obs.msg.RequestObsScenesEvent;
import app.integrations.obs.msg.RequestObsSourcesEvent;
import app.integrations.obs.msg.RequestObsTransitionsEvent;
import app.integrations.obs.msg.RequestStartObsEvent;
import app.integrations.slobs.v2.StreamlabsOBS;
import app.integrations.twitch.TwitchApi;
import app.integrations.twitch.TwitchWebSocketKeepAlive;
import app.integrations.twitch.msg.TwitchChatDisconnectedMessage;
import app.integrations.twitch.msg.TwitchPubSubDisconnectedMessage;
import app.integrations.xsplit.XSplitServerThreadManager;
import app.utils.PubSub;
import app.utils.SettingsUtil;
import app.utils.StateStore;
import app.utils.Tools;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

public class ServerThread extends Thread {

	/**
	 * Null until run() binds it and still null if that bind fails, which is what awaitListening
	 * reports. Replaced by reconnectWithNewIp and closed by cancel.
	 */
	private ServerSocket ss;
	/**
	 * Players that have not finished yet. Every access synchronizes on the list itself, because
	 * the end-of-media callback removes entries while the stop handler may be iterating.
	 */
	ArrayList<MediaPlayer> mediaplayers = new ArrayList<>();
	private StateStore store = StateStore.getInstance();

	/**
	 * Temporary watchers, the only ones onRemoveAllFileWatchers stops and clears.
	 */
	private ArrayList<FileWatcher> fileWatchers = new ArrayList<>();
	/**
	 * Watchers for global events; onRemoveAllFileWatchers leaves these running.
	 */
	private ArrayList<FileWatcher> globalEventFileWatchers = new ArrayList<>();

	/**
	 * Filled by onAddNewObsVideoListener and killed together by onClearObsVideoThreads.
	 */
	private ArrayList<ObsVideoUpdaterThread> obsVideoToIconThreads = new ArrayList<>();

	/**
	 * Replaced in run() by the current network interface's IP before the socket is bound.
	 */
	private String serverIp = Tools.getLocalIp();
	/**
	 * Default that the constructor overwrites with the port from Pref.
	 */
	private int serverPort = 12134;

	private TwitchWebSocketKeepAlive chatlistener = null;

	/**
	 * Volatile so the accept loop sees the flag that cancel sets from another thread.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Retry delay in milliseconds for chat restarts. It doubles after each failed attempt up to
	 * 60000 and goes back to 2000 after a success.
	 */
	private long twitchDelay = 2000;

	/**
	 * Counted down once run() has tried to open the server socket.
	 */
	private final CountDownLatch socketTried = new CountDownLatch(1);

	public ServerThread() throws IOException {
		this.serverPort = Pref.get().getPortOne();
		// Registration makes the @Subscribe handlers below receive events; cancel undoes it.
		PubSub.get().register(this);
	}

	public void run() {
		// Installs the USB handler, which starts its own communication thread, but the TCP server
		// socket below is still opened.
		if (Pref.get().getLastUsedConnectionType().equalsIgnoreCase("USB")) {
			store.setConnectionHandler(new UsbConnectionHandler());
			Logger.get().log("Connection", "USING USB FROM SETTINGS");
		}

		TwitchApi.startTwitchListening();
		initObsThread();
		initXsplitThread();
		StreamlabsOBS.get();

		Logger.get().startLogGrooming();

		// The socket binds only to this address, so devices must reach the machine through that
		// interface.
		serverIp = Tools.getCurrentNetworkInterface().getIp();

		try {
			// Backlog of 50 pending connections; a timeout of 0 makes accept block until a client
			// arrives.
			ss = new ServerSocket(serverPort, 50, InetAddress.getByName(serverIp));
			ss.setSoTimeout(0);
		} catch (UnknownHostException e1) {
			Logger.get().logError("Server - creating socket error (Unknown host): " + serverPort + " | " + serverIp + " | " + e1.getLocalizedMessage());

			// possibly running action.... show the user!
			Tools.sendMessageRestore("restore");
			// ss was never assigned, so awaitListening returns false.
			return;

		} catch (IOException e) {
			// Any other bind failure is treated as another running instance already holding the
			// port, and that instance is asked to restore its window.
			Logger.get().logError("Touch Portal Already running, restoring current running Touch Portal instance... ");

			// possibly running action.... show the user!
			Tools.sendMessageRestore("restore");
			return;

		} finally {
			// Runs on success and on both failure returns, so a thread in awaitListening is
			// released in every case once binding has been attempted.
			socketTried.countDown();
		}

		PageManager.refreshCurrentpage(true);

		while (true) {
			try {
				// always send our current IP!
				store.getSession().setServerIp(serverIp);
				if (ss != null) {

					store.getSession().setPortFromClient(ss.getLocalPort());

					// Blocks until a client connects. The accepted socket is handed off at once so
					// the loop can return to accept.
					Socket server = ss.accept();
					handleIncomingRequestAsync(server);
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (SocketException s) {
				// Raised when ss is closed from another thread, either by cancel or by
				// reconnectWithNewIp.
				Logger.get().logError("Server - Socket exits: " + s.getMessage() + " | " + s.getLocalizedMessage());

				// The flag is what tells shutdown apart from an IP switch, since both arrive as
				// the same exception.
				if (cancelled) {
					break;
				}
				// If reconnectWithNewIp failed to bind, ss is still the closed socket and accept
				// would throw immediately, so the one-second sleep stops the loop from spinning.
				if (ss.isClosed()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				continue;
			} catch (SocketTimeoutException s) {
				Logger.get().logError("Socket timed out!");
				// Any other I/O failure ends the thread and no further connections are accepted.
				break;
			} catch (IOException e) {
				Logger.get().logError("Error: " + e.getMessage() + " | " + e.getLocalizedMessage());
				break;
			}
		}
	}

	/**
	 * Closing ss wakes the blocked accept in run(). If deviceString does not parse, or binding the
	 * new address fails, ss stays the closed socket and run() keeps sleeping and retrying. On a
	 * successful parse the interface choice is saved to settings before the new bind is attempted.
	 */
	private void reconnectWithNewIp(String deviceString) {
		try {
			ss.close();

			try {
				NetworkObject device = NetworkObject.parse(deviceString);
				if (device != null) {
					SettingsUtil.getInstance().setSetting("usedNetworkInterface", device.toString());
					serverIp = device.getIp();
					ss = new ServerSocket(serverPort, 50, InetAddress.getByName(serverIp));
					ss.setSoTimeout(0);
				}
			} catch (UnknownHostException e1) {
				Logger.get().logError("Server - creating socket error (Unknown host): " + serverPort + " | " + serverIp + " | " + e1.getLocalizedMessage());
			} catch (IOException e) {
				Logger.get().logError("Server - creating socket error: " + serverPort + " | " + serverIp + " | " + e.getLocalizedMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter is the accepted client socket, not the server field. A non-blank
	 * overridePublicIp setting wins over the socket's remote address. The port back to the client
	 * is fixed at 8890, and each connection gets a new handler thread.
	 */
	private void handleIncomingRequestAsync(Socket ss) {
		String overrideIp = SettingsUtil.getInstance().getSetting("overridePublicIp", "").trim();
		if (!overrideIp.isEmpty()) {
			store.getSession().setClientIp(overrideIp);
		} else {
			store.getSession().setClientIp(ss.getInetAddress().getHostAddress());
		}
		store.getSession().setPortToClient(8890);
		handleIncomingRequestThread thread = new handleIncomingRequestThread(ss);
		thread.start();
	}

	/**
	 * Unregisters first so no more events arrive, and sets cancelled before closing so the
	 * SocketException from accept ends the run loop. An IOException from the close is ignored.
	 */
	public void cancel() {
		try {
			PubSub.get().unregister(this);
			cancelled = true;
			ss.close();
		} catch (IOException e) {
		}
	}

	private void playAudio(String audioFile, int volume) {

		String uri = "";
		if (audioFile.contains("http://") || audioFile.contains("https://")) {
			try {
				URL url = new URL(audioFile);
				Path mp3 = Files.createTempFile("now-playing", ".mp3");
				mp3.toFile().deleteOnExit();
				HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
				httpcon.setConnectTimeout(10000);
				httpcon.setReadTimeout(30000);
				httpcon.addRequestProperty("User-Agent", "TouchPortal");
				try (InputStream stream = httpcon.getInputStream()) {
					Files.copy(stream, mp3, StandardCopyOption.REPLACE_EXISTING);
				}
				uri = mp3.toFile().toURI().toString();
			} catch (final IOException e) {
				Logger.get().logError("Media Playback", "Playing url mp3: " + e.getMessage());
				return;
			}
		} else {
			File audio = new File(audioFile);
			uri = audio.toURI().toASCIIString();
		}
		Media hit = new Media(uri);
		MediaPlayer mediaPlayer = new MediaPlayer(hit);
		// Converts the percentage to the player's scale, so 75 becomes 0.75.
		mediaPlayer.setVolume((double) volume * 0.01);
		// Removing and disposing the player at the end keeps the list limited to players that are
		// still in use.
		mediaPlayer.setOnEndOfMedia(new Runnable() {
			public void run() {
				synchronized (mediaplayers) {
					mediaplayers.remove(mediaPlayer);
				}
				mediaPlayer.dispose();
			}
		});
		mediaPlayer.setOnError(new Runnable() {
			public void run() {
				Logger.get().logError("Media Playback", "Error: (" + mediaPlayer.getError().getType() + ") " + mediaPlayer.getError().getMessage());
			}
		});
		mediaPlayer.play();
		// We add the new media player to the list
		synchronized (mediaplayers) {
			mediaplayers.add(mediaPlayer);
		}
	}

	/**
	 * Only players in PLAYING status are stopped, and each player is then disposed. The caller clears the
	 * list afterwards.
	 */
	private void stopAudio(MediaPlayer mediaplayer) {
		MediaPlayer mp = mediaplayer;
		if (mp != null) {
			if (mp.getStatus() == MediaPlayer.Status.PLAYING) {
				mp.stop();
			}
			mp.dispose();
			mp = null;
		}
	}

	private ObsWebsocketThread obsThread;

	/**
	 * If the thread cannot be created or started, whatever was created is cancelled and no data
	 * requests are posted. On success, the five requests for scenes, sources, transitions,
	 * collections and profiles are posted from the JavaFX application thread.
	 */
	private void initObsThread() {
		int obsPort = Pref.get().getObsPort();
		try {
			obsThread = new ObsWebsocketThread(obsPort);

			obsThread.start();
		} catch (Exception e) {
			if (obsThread != null) {
				obsThread.cancel();
			}
			Logger.get().logError("OBS", "Could not run the obs thread: " + e.getMessage());
			return;
		}
		Platform.runLater(new Runnable() {
			public void run() {
				PubSub.get().post(new RequestObsScenesEvent());
				PubSub.get().post(new RequestObsSourcesEvent());
				PubSub.get().post(new RequestObsTransitionsEvent());
				PubSub.get().post(new RequestObsSceneCollectionsEvent());
				PubSub.get().post(new RequestObsProfilesEvent());
			}
		});
	}

	@Subscribe
	public void onRequestStartObsEvent(RequestStartObsEvent event) {
		// Failures while cancelling the old thread are swallowed so the restart always goes ahead.
		if (obsThread != null) {
			try {
				obsThread.cancel();
				obsThread = null;
			} catch (Exception e) {
			}
		}
		initObsThread();
	}

	private XSplitServerThreadManager xsplitThread;

	/**
	 * A failure is only printed to standard output and there is no retry.
	 */
	private void initXsplitThread() {
		try {
			xsplitThread = new XSplitServerThreadManager();
			xsplitThread.start();
		} catch (Exception e) {
			if (xsplitThread != null) {
				xsplitThread.cancel();
			}
			System.out.println("ERROR - Could not run the xsplit thread: " + e.getMessage());

		}
	}

	@Subscribe
	public void onRequestPlayAudioEvent(RequestPlayAudioEvent event) {
		playAudio(event.getAudioFile(), event.getVolumePercentage());
	}

	@Subscribe
	public void onRequestStopAudioEvent(RequestStopAudioEvent event) {
		synchronized (mediaplayers) {
			for (MediaPlayer mediaplayer : mediaplayers) {
				stopAudio(mediaplayer);
			}
			mediaplayers.clear();
		}
	}

	@Subscribe
	public void onUseNewServerIpEvent(UseNewServerIpEvent event) {
		reconnectWithNewIp(event.getIp());
	}

	@Subscribe
	public void onAddFileWatcher(AddFileWatcherMsg msg) {
		// A temporary request is checked for duplicates against both lists, a permanent one only
		// against the global list. Paths are compared without regard to case.
		if (msg.isTemporary()) {
			for (FileWatcher watcher : fileWatchers) {
				if (watcher.getFile().getAbsolutePath().equalsIgnoreCase(msg.getFile())) {
					Logger.get().log("File Input/Output", "Already watching file: " + msg.getFile());
					return;
				}
			}
		}

		for (FileWatcher watcher : globalEventFileWatchers) {
			if (watcher.getFile().getAbsolutePath().equalsIgnoreCase(msg.getFile())) {
				Logger.get().log("File Input/Output", "Already watching file for Global Events: " + msg.getFile());
				return;
			}
		}

		FileWatcher newWatcher = new FileWatcher(new File(msg.getFile()));
		// Daemon status means the watcher threads do not keep the JVM alive.
		newWatcher.setDaemon(true);
		newWatcher.start();

		if (msg.isTemporary()) {
			fileWatchers.add(newWatcher);
		} else {
			globalEventFileWatchers.add(newWatcher);
		}
		Logger.get().log("File Input/Output", "Added file watch: (" + msg.isTemporary() + ")" + msg.getFile());
	}

	@Subscribe
	public void onRemoveAllFileWatchers(RemoveAllFileWatchersMsg msg) {
		for (FileWatcher watcher : fileWatchers) {
			watcher.stopThread();
		}
		fileWatchers.clear();
	}

	@Subscribe
	public void onClearObsVideoThreads(ClearObsVideoThreads event) {
		for (ObsVideoUpdaterThread thread : this.obsVideoToIconThreads) {
			thread.kill();
		}
		this.obsVideoToIconThreads.clear();
	}

	@Subscribe
	public void onAddNewObsVideoListener(AddNewObsVideoListener event) {
		// Uses the page id held in the state store and falls back to the current page's title when
		// it is absent.
		String pageId = StateStore.getInstance().getString("CURRENT_PAGE");
		if (pageId == null) {
			pageId = PageManager.getInstance().getCurrentPage().getTitle();
		}
		ObsVideoUpdaterThread thread = new ObsVideoUpdaterThread(event.getInterval(), event.getSourceName(), event.getX(), event.getY(),
				pageId, event.getQuality());
		this.obsVideoToIconThreads.add(thread);
		thread.start();
	}

	@Subscribe
	public void onTwitchChatDisconnectedMessage(TwitchChatDisconnectedMessage message) {
		// Work runs on a new thread because the failure path sleeps. The old listener is
		// soft-killed first. With no non-blank chat token the handler gives up. If starting the
		// listener fails, it sleeps twitchDelay, doubles it and reposts the same message, so this
		// handler runs again on a fresh thread: 2000, 4000, … 32000, then 64000 capped to 60000.
		Thread notOnUiThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (chatlistener != null) {
					chatlistener.softKill();
					chatlistener = null;
				}

				if (TwitchApi.getChatToken() != null && !TwitchApi.getChatToken().trim().isEmpty()) {
					chatlistener = TwitchApi.startTwitchChatListener();

					if (chatlistener == null) {

						Logger.get().log("Twitch", "Twitch chat re-initialization failed... Trying again later. " + twitchDelay);

						try {
							Thread.sleep(twitchDelay);
						} catch (InterruptedException e) {
							// just moving on...
						}

						twitchDelay = Math.min(60000L, twitchDelay * 2L);

						PubSub.get().post(new TwitchChatDisconnectedMessage());
					} else {
						// A successful start resets the backoff for the next disconnect.
						twitchDelay = 2000;
					}
				} else {
					Logger.get().log("Twitch", "Twitch chat re-initialization failed... No credentials present.");
				}
			}
		});
		notOnUiThread.start();
	}

	@Subscribe
	public void onTwitchPubSubDisconnectedMessage(TwitchPubSubDisconnectedMessage message) {
		Thread notOnUiThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Restarted on a new thread with no backoff or credential check.
				TwitchApi.startTwitchPubSubListener();
			}
		});
		notOnUiThread.start();
	}

	/**
	 * Waits until run() has tried to open the server socket. When the port was taken, the instance
	 * holding it has been asked to restore by then.
	 *
	 * @return true when this instance listens for devices
	 */
	public boolean awaitListening() throws InterruptedException {
		socketTried.await();
		// Non-null here only when the bind in run() succeeded.
		return ss != null;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	@Subscribe
	public void onAppIsClosingMessage(AppIsClosingMessage message) {
		// Only the chat listener is stopped when the app closes.
		if (chatlistener != null) {
			chatlistener.kill();
		}
	}
}
