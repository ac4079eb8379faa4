/*
 * Sends a single IRC line over a short-lived chat WebSocket. The constructor connects, and onOpen
 * logs in with the token and login name from TwitchApi. onMessage answers pings, joins the channel
 * once the welcome ends, sends the command on the first JOIN echo and schedules the close. All
 * handlers share userSession, which is null before open and after close; sendMessage then logs but
 * sends nothing.
 */
package app.integrations.twitch;

import app.core.logging.Logger;
import app.core.utilities.Pref;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

/**
 * A chat connection of its own for one IRC line, such as {@code PRIVMSG #channel :/clear}. It logs
 * in, joins the channel, sends the line once the join is confirmed and closes a moment later. It
 * leaves the chat listener alone: it posts no ghost-kill or disconnect message.
 */
@ClientEndpoint
public class TwitchWebSocket {

	/**
	 * Time the line gets to reach Twitch before the connection closes.
	 */
	private static final int CLOSE_DELAY = 1000;

	private final String command;
	private Session userSession = null;
	/**
	 * Set on the first JOIN line, so a second JOIN echo does not send the command again.
	 */
	private boolean isSent = false;
	/**
	 * A daemon timer, so a pending close does not keep the JVM running.
	 */
	private final Timer closer = new Timer(true);

	public TwitchWebSocket(String ircCommandLine) throws DeploymentException {
		this.command = ircCommandLine;
		try {
			WebSocketContainer container = ContainerProvider.getWebSocketContainer();
			// Uses Twitch's secure IRC socket, or plain ws to the Pref host under the path /irc.
			container.connectToServer(this, new URI(Pref.get().getTwitchHost().isEmpty() ? "wss://irc-ws.chat.twitch.tv:443" : "ws://" + Pref.get().getTwitchHost() + "/irc"));
		} catch (DeploymentException e) {
			Logger.get().logError("Twitch", "Connecting Twitch WebSocket: " + e.getMessage());
			// Only a DeploymentException reaches the caller; any other failure, such as a bad URI,
			// is only logged and leaves the object unconnected.
			throw e;
		} catch (Exception e) {
			Logger.get().logError("Twitch", "Twitch WebSocket error: " + e.getMessage());
		}
	}

	@OnOpen
	public void onOpen(Session userSession) {
		this.userSession = userSession;
		sendMessage("PASS oauth:" + TwitchApi.getChatToken());
		sendMessage("NICK " + TwitchApi.getLoginName());
	}

	@OnError
	public void onError(Session userSession, Throwable t) {
		Logger.get().log("Twitch", "Twitch chat command error: " + t.getMessage());
	}

	@OnClose
	public void onClose(Session userSession, CloseReason reason) {
		this.userSession = null;
		// Ends the timer's thread whether or not the delayed close has run.
		closer.cancel();
	}

	@OnMessage
	public void onMessage(String message) {
		if (message.contains("PING :tmi.twitch.tv")) {
			sendMessage("PONG :tmi.twitch.tv");
		} else if (message.contains("tmi.twitch.tv 376")) {
			sendMessage("JOIN #" + TwitchApi.getLoginName());
		} else if (message.contains("tmi.twitch.tv JOIN") && !isSent) {
			isSent = true;
			sendMessage(command);
			closer.schedule(new TimerTask() {

				@Override
				public void run() {
					close();
				}
			}, CLOSE_DELAY);
		} else if (message.contains("NOTICE * :Login authentication failed")) {
			Logger.get().logError("Twitch", "Twitch chat command not sent, the login was refused: " + command);
			close();
		}
	}

	private void sendMessage(String message) {
		// The token is never written to the log, and PONG replies are not logged.
		if (message.startsWith("PASS oauth")) {
			Logger.get().log("Twitch", "Twitch sendMessage: PASS oauth: --REMOVED_IN_LOGGING--");
		} else if (!message.startsWith("PONG :")) {
			Logger.get().log("Twitch", "Twitch Chat sendMessage: " + message);
		}
		if (userSession != null) {
			userSession.getAsyncRemote().sendText(message);
		}
	}

	private void close() {
		try {
			if (userSession != null) {
				userSession.close();
			}
		} catch (IOException e) {
		}
		// Cleared even when closing throws, so later sends are skipped.
		userSession = null;
	}
}
