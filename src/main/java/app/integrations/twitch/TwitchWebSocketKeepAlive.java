package app.integrations.twitch;

import app.core.api.Api;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.utilities.Pref;
import app.integrations.twitch.msg.TwitchChatDisconnectedMessage;
import app.integrations.twitch.msg.TwitchChatMessage;
import app.integrations.twitch.msg.TwitchKillGhostClients;
import app.integrations.twitch.msg.TwitchNewHostMessage;
import app.integrations.twitch.msg.TwitchNewRaidMessage;
import app.utils.PubSub;
import app.utils.Tools;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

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

@ClientEndpoint
public class TwitchWebSocketKeepAlive {

	/**
	 * Set in onOpen and cleared by onClose, kill and the ghost-kill handler; sendMessage drops
	 * text while it is null.
	 */
	private Session userSession = null;
	/**
	 * Once true, sendMessage and onMessage ignore everything; only onOpen sets it back to false.
	 */
	private boolean isKilled = false;
	/**
	 * Lets this instance recognise its own TwitchKillGhostClients broadcast and ignore it.
	 */
	private String id = Api.getUniqueId();
	/**
	 * When true, kill skips posting TwitchChatDisconnectedMessage; the auth-failure branch and
	 * softKill set it.
	 */
	private boolean doNotRecoverThisConnection = false;
	/**
	 * 180 * 1000 ms = 180 s between keep-alive pings.
	 */
	private static final int PING_TIME = 180 * 1000;
	/**
	 * A cancelled java.util.Timer cannot be rescheduled, so after kill this instance never pings
	 * again.
	 */
	private Timer pingponger = new Timer();

	public TwitchWebSocketKeepAlive() throws DeploymentException {
		PubSub.get().register(this);
		try {
			WebSocketContainer container = ContainerProvider.getWebSocketContainer();
			container.connectToServer(this, new URI(Pref.get().getTwitchHost().isEmpty() ? "wss://irc-ws.chat.twitch.tv:443" : "ws://" + Pref.get().getTwitchHost() + "/irc"));
		} catch (DeploymentException e) {
			Logger.get().logError("Twitch", "Connecting Twitch WebSocket: " + e.getMessage());
			PubSub.get().unregister(this);
			pingponger.cancel();
			throw e;
		} catch (Exception e) {
			Logger.get().logError("Twitch", "Twitch WebSocket error: " + e.getMessage());
		}
		// The first PING goes out after 1 s; sendMessage drops it silently while there is no
		// session or the instance is killed.
		pingponger.schedule(new TimerTask() {
			
			@Override
			public void run() {
				sendMessage("PING :tmi.twitch.tv");
			}
		}, 1000, PING_TIME);
	}

	@OnOpen
	public void onOpen(Session userSession) {
		Logger.get().log("Twitch", "Twitch connected for chat listener");
		this.userSession = userSession;
		isKilled = false;
		// The token goes out before NICK, and sendMessage masks this line in the log.
		sendMessage("PASS oauth:" + TwitchApi.getChatToken());
		sendMessage("NICK " + TwitchApi.getLoginName());
		// Posted after login so older instances close their sessions; this instance ignores it
		// because the ids match.
		PubSub.get().post(new TwitchKillGhostClients(id));
	}

	@OnError
	public void onError(javax.websocket.Session userSession, Throwable t) {
		Logger.get().log("Twitch", "Twitch chat error: " + t.getMessage());
		kill();
	}

	@OnClose
	public void onClose(Session userSession, CloseReason reason) {
		Logger.get().log("Twitch", "Twitch closing chat listener: " + reason);
		// The session is cleared and the instance marked killed before kill, so kill does not
		// close an already closed session.
		this.userSession = null;
		isKilled = true;
		kill();
	}

	@OnMessage
	public void onMessage(String message) {
		// Replies to the timer pings are not logged, to avoid a log line every 180 s; other lines
		// are logged even after kill.
		if (!message.contains("PONG tmi.twitch.tv")) {
			Logger.get().log("Twitch", "Twitch Chat received message: " + message);
		}
		if (isKilled) {
			return;
		}
		// The killed check happens only before queuing, so a line queued just before kill is still
		// handled on the JavaFX thread.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				handleMessage(message);
			}
		});
	}

	private void handleMessage(String message) {
		// Branch order matters: the first matching substring wins, so a chat line containing the
		// ping text is answered as a ping, not parsed as chat.
		if (message.contains("PING :tmi.twitch.tv")) {
			sendMessage("PONG :tmi.twitch.tv");
		} else if (message.contains("PONG tmi.twitch.tv")) {
			Logger.get().log("Twitch", "Twitch Chat PING PONG (pro-active)");
		} else if (message.contains("tmi.twitch.tv 376")) {
			// The server's 376 reply triggers the JOIN, and the JOIN echo triggers the capability
			// request, so these go out in that order.
			sendMessage("JOIN #" + TwitchApi.getLoginName());
		} else if (message.contains("tmi.twitch.tv JOIN")) {
			sendMessage("CAP REQ :twitch.tv/tags twitch.tv/commands");
		} else if (message.contains("NOTICE * :Login authentication failed")) {
			TwitchApi.handleNotConnected("Chat Authentication failed. Are you sure the credentials you filled in are correct? Please re-auth your Twitch account.");
			// Set before kill so that a failed login posts no TwitchChatDisconnectedMessage.
			doNotRecoverThisConnection = true;
			kill();
		} else if (message.contains("PRIVMSG") && !message.contains("is now hosting you") ) {
			TwitchIncomingChatMessage incomingChat = TwitchIncomingChatMessage.fromTwitch(message);
			// Lines that fromTwitch cannot turn into a message are dropped.
			if (incomingChat != null) {
				TwitchApi.addNewChatMessage(incomingChat);
				String sender = incomingChat.getSender();
				String msg = incomingChat.getMessage();
				// Role states change only when both sender and text exist; a sender with several
				// roles, e.g. VIP and mod, updates each matching pair.
				if (sender != null && msg != null) {
					if (incomingChat.isVip()) {
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_VIP_NAME.id, sender);
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_VIP_MESSAGE.id, msg);
					}
					if (incomingChat.isSub()) {
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_SUB_NAME.id, sender);
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_SUB_MESSAGE.id, msg);
					}
					if (incomingChat.isStaff()) {
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_STAFF_NAME.id, sender);
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_STAFF_MESSAGE.id, msg);
					}
					if (incomingChat.isMod()) {
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_MOD_NAME.id, sender);
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_MOD_MESSAGE.id, msg);
					}
					if (incomingChat.isBroadcaster()) {
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_BROADCASTER_NAME.id, sender);
						StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_BROADCASTER_MESSAGE.id, msg);
					}
				}
				Logger.get().log("Twitch", "Incoming chat message from " + incomingChat.getSender() + ": " + incomingChat.getMessage());
				PubSub.get().post(new TwitchChatMessage(incomingChat));
			}
		} else if (message.contains("PRIVMSG") && message.contains("is now hosting you") && !message.contains("@badge-info")) {
			handleHost(message);
		} else if (message.contains("USERNOTICE") && message.contains("msg-id=raid;")) {
			handleRaid(message);
		}
	}

	public void sendMessage(String message) {
		if (isKilled) {
			return;
		}
		if (message.contains("PASS oauth")) {
			Logger.get().log("Twitch", "Twitch sendMessage: PASS oauth: --REMOVED_IN_LOGGING--");
		} else if (message.contains("PONG :")) {
			Logger.get().log("Twitch", "Twitch Chat PING PONG (react)");
		} else if (!message.contains("PING :")) {
			Logger.get().log("Twitch", "Twitch Chat sendMessage: " + message);
		}
		// The frame is sent asynchronously and its result is not checked.
		if (userSession != null && message != null) {
			userSession.getAsyncRemote().sendText(message);
		}
	}
	
	/**
	 * Ends the connection like kill but tells no listener of a disconnect.
	 */
	public void softKill() {
		doNotRecoverThisConnection = true;
		kill();
	}

	public void kill() {
		Logger.get().log("Twitch", "Killing twitch chat listener");
		try {
			if (userSession != null) {
				// Closing the session can fire onClose, which calls kill again; an IOException
				// here is ignored and state is still cleared.
				userSession.close();
			}
		} catch (IOException e) {
		}
		userSession = null;
		isKilled = true;
		pingponger.cancel();
		if (!doNotRecoverThisConnection) {
			PubSub.get().post(new TwitchChatDisconnectedMessage());
		}
		// Because kill can run twice per instance, the second unregister must not throw out of it.
		try {
			PubSub.get().unregister(this);
		} catch (IllegalArgumentException e) {
			// already unregistered
		}
	}

	public boolean isKilled() {
		return isKilled;
	}

	// @msg-id=raid;msg-param-displayName=someuser;msg-param-profileImageURL=https://.net/.png;msg-param-viewerCount=1337 :tmi.twitch.tv USERNOTICE #someuser :someuser is raiding with a party of 1337
	private void handleRaid(String message) {
		// The name is read up to ';', and the amount is what follows "system-msg=" up to the "\\s"
		// delimiter.
		String raider = Tools.parseFrom(message, "msg-param-displayName=", ";");
		String amount = Tools.parseFrom(message, "system-msg=", "\\s");
		StateAwarenessManager.getInstance().updateState(States.TWITCH_RAID_NAME.id, raider);
		StateAwarenessManager.getInstance().updateState(States.TWITCH_RAID_AMOUNT.id, amount);
		PubSub.get().post(new TwitchNewRaidMessage(raider, amount).setEventType("ON_TWITCH_NEW_RAID_EVENT"));
	}

	// :someuser is now hosting you
	private void handleHost(String message) {
		// The name is the text delimited by " :" and " is now hosting you".
		String who = Tools.parseFrom(message, " :", " is now hosting you");
		StateAwarenessManager.getInstance().updateState(States.TWITCH_HOST_NAME.id, who);
		PubSub.get().post(new TwitchNewHostMessage(who).setEventType("ON_TWITCH_NEW_HOST_EVENT"));
	}
	
	@Subscribe
	public void onTwitchKillGhostClients(TwitchKillGhostClients msg) {
		// Other instances close their session but stay registered, not killed, with the timer
		// running; their sends are then dropped because the session is null.
		if (!msg.getId().equalsIgnoreCase(id)) {
			Logger.get().log("Twitch", "Kill Ghost with id: " + id + ", triggered from id: " + msg.getId());
			try {
				if (userSession != null) {
					userSession.close();
				}
			} catch (IOException e) {
			}
			userSession = null;
		}
	}
}
