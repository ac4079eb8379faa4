/*
 * Keeps a client WebSocket to Twitch PubSub, listens on moderator, channel points, subscription
 * and bits topics, and turns incoming events into state updates and events posted on the
 * application bus. The constructor connects and schedules a periodic PING; the container then
 * calls onOpen, which sends the LISTEN request and posts a message telling other instances to shut
 * down. Incoming text goes onMessage, then handleIncomingMessage, then handleTwitchEvent, then one
 * handler per topic. The isKilled flag, shared by sendMessage, onMessage, onClose, kill and the
 * ghost handler, stops sending and event handling once shut down. The doNotRecoverThisConnection
 * flag decides whether kill posts a TwitchPubSubDisconnectedMessage.
 */
package app.integrations.twitch;

import app.core.api.Api;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.States;
import app.core.utilities.Pref;
import app.integrations.twitch.msg.TwitchBitsMsg;
import app.integrations.twitch.msg.TwitchChannelPointsRedemptionMsg;
import app.integrations.twitch.msg.TwitchKillPubSubGhostClients;
import app.integrations.twitch.msg.TwitchNewSubscriberEvent;
import app.integrations.twitch.msg.TwitchPubSubDisconnectedMessage;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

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

import org.json.JSONException;
import org.json.JSONObject;

@ClientEndpoint
public class TwitchPubSubWebSocket {
	private final boolean IS_TEST_RUN = false;
	/**
	 * Null until onOpen, and set back to null by onClose, kill and the ghost handler; sendMessage
	 * skips sending while it is null.
	 */
	private Session userSession = null;
	/**
	 * Set by kill, onClose and the ghost handler, and cleared again in onOpen.
	 */
	private boolean isKilled = false;
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so once any shutdown path cancels it
	 * this instance sends no more pings.
	 */
	private Timer pingponger = new Timer();
	/**
	 * Cancelled alongside pingponger on every shutdown path.
	 */
	private Timer tester = new Timer();
	/**
	 * Sample subscription MESSAGE frames whose topic is built from the channel id at construction
	 * time; the inner "message" is itself a JSON string, the shape handleTwitchEventSubscriptions
	 * parses.
	 */
	private final String TEST_EVENT_SUBSCRIPTION_MSG = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getChannelId()+"\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"viewer01\\\",\\\"display_name\\\":\\\"ViewerOne\\\",\\\"channel_name\\\":\\\"channelalpha\\\",\\\"user_id\\\":\\\"41819692\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"29160791\\\",\\\"recipient_user_name\\\":\\\"viewer02\\\",\\\"recipient_display_name\\\":\\\"viewer02\\\",\\\"time\\\":\\\"2021-01-27T06:39:27.001579043Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (channelalpha)\\\",\\\"months\\\":1,\\\"context\\\":\\\"subgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
	private final String TEST_EVENT_SUBSCRIPTION_MSG02 = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getChannelId()+"\",\"message\":\"{\\\"benefit_end_month\\\":3,\\\"user_name\\\":\\\"viewer03\\\",\\\"display_name\\\":\\\"ViewerThree\\\",\\\"channel_name\\\":\\\"channelalpha\\\",\\\"user_id\\\":\\\"157223031\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"time\\\":\\\"2021-01-27T08:27:25.176741378Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (channelalpha)\\\",\\\"months\\\":0,\\\"cumulative_months\\\":1,\\\"context\\\":\\\"sub\\\",\\\"is_gift\\\":false,\\\"multi_month_duration\\\":0}\"}}";
	private final String TEST_EVENT_SUBSCRIPTION_MSG03 = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getChannelId()+"\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"viewer04\\\",\\\"display_name\\\":\\\"ViewerFour\\\",\\\"channel_name\\\":\\\"channelalpha\\\",\\\"user_id\\\":\\\"280468270\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"535760157\\\",\\\"recipient_user_name\\\":\\\"viewer05\\\",\\\"recipient_display_name\\\":\\\"ViewerFive\\\",\\\"time\\\":\\\"2021-01-27T08:44:02.898516576Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"2000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (channelalpha)\\\",\\\"months\\\":1,\\\"context\\\":\\\"anonsubgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
	private final String TEST_EVENT_SUBSCRIPTION_MSG04 = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getChannelId()+"\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"viewer04\\\",\\\"display_name\\\":\\\"ViewerSix\\\",\\\"channel_name\\\":\\\"channelalpha\\\",\\\"user_id\\\":\\\"280468270\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"535760157\\\",\\\"recipient_user_name\\\":\\\"viewer05\\\",\\\"recipient_display_name\\\":\\\"ViewerFive\\\",\\\"time\\\":\\\"2021-01-27T08:44:02.898516576Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"3000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (channelalpha)\\\",\\\"months\\\":1,\\\"context\\\":\\\"resub\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
	private final String TEST_EVENT_SUBSCRIPTION_MSG05 = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getChannelId()+"\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"viewer06\\\",\\\"display_name\\\":\\\"viewer06\\\",\\\"channel_name\\\":\\\"channelbeta\\\",\\\"user_id\\\":\\\"508711451\\\",\\\"channel_id\\\":\\\"164328627\\\",\\\"recipient_id\\\":\\\"103367197\\\",\\\"recipient_user_name\\\":\\\"viewer07\\\",\\\"recipient_display_name\\\":\\\"viewer07\\\",\\\"time\\\":\\\"2021-04-22T03:09:44.485434982Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (channelbeta)\\\",\\\"months\\\":1,\\\"context\\\":\\\"subgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
	/**
	 * Identifies this instance in ghost-kill messages, so it can ignore its own and stop on anyone
	 * else's.
	 */
	private String id = Api.getUniqueId();
	/**
	 * 3 * 60 * 1000 = 180000 ms, a ping every three minutes.
	 */
	private static final int PING_TIME = 3 * 60 * 1000;
	/**
	 * The four topic strings stay empty until onOpen fills them, and handleTwitchEvent dispatches
	 * by comparing against them.
	 */
	private String topicChatModerator = "";
	private String topicSubscriptions = "";
	private String topicChannelPoints = "";
	private String topicBits = "";
	/**
	 * Set on a non-deployment construction failure or ERR_BADAUTH, so kill then posts no
	 * disconnected message.
	 */
	private boolean doNotRecoverThisConnection = false;
	
	/**
	 * Connects right away; connectToServer blocks until the handshake finishes or fails, then the
	 * ping timer is started.
	 */
	public TwitchPubSubWebSocket(final String command) throws DeploymentException{

		try {   
             WebSocketContainer container = ContainerProvider.getWebSocketContainer();
             container.connectToServer(this, new URI(Pref.get().getTwitchHost().isEmpty() ? "wss://pubsub-edge.twitch.tv" : "ws://" + Pref.get().getTwitchHost() + "/pubsub"));
           }catch (DeploymentException e) {
        	   // Timers are cancelled and the exception rethrown so the caller sees the failure;
        	   // kill is not called, so no disconnected message is posted.
        	   Logger.get().logError("Twitch", "Connecting Twitch WebSocket: " + e.getMessage());
        	   pingponger.cancel();
        	   tester.cancel();
        	   throw e;
           }catch (Exception e) {
        	   Logger.get().logError("Twitch", "Twitch WebSocket error: " + e.getMessage());
        	   doNotRecoverThisConnection = true;
        	   kill();
        	   return;
           }
		
		// First ping after one second, then every PING_TIME; this runs on the timer's thread, so
		// sendMessage can run alongside container callbacks.
		pingponger.schedule(new TimerTask() {
			@Override
			public void run() {
				//Send a ping at a interval
				sendMessage("{\"type\": \"PING\"}");
			}
		}, 1000, PING_TIME);


	}

	@OnOpen
	public void onOpen(final Session userSession) {
		// The moderator topic uses the user id and the other three the channel id; e.g. channel id
		// 123 gives "channel-bits-events-v2.123".
		this.topicChatModerator = "chat_moderator_actions."+TwitchApi.getUserId();
		this.topicSubscriptions = "channel-subscribe-events-v1." + TwitchApi.getChannelId();
		this.topicChannelPoints = "channel-points-channel-v1." + TwitchApi.getChannelId();
		this.topicBits = "channel-bits-events-v2." + TwitchApi.getChannelId();

		// The session must be stored before sendMessage, which drops messages while the session is
		// null.
		this.userSession = userSession;
		this.isKilled = false; //A reconnect after an error or a server crash needs this reset
		
		//Send topics we want to listen to.
		String[] topics = {topicChatModerator, topicChannelPoints, topicSubscriptions, topicBits};

		// The LISTEN frame is built by TwitchApi from the topic array; the ghost-kill post after
		// it carries this instance's id.
		sendMessage(TwitchApi.getTwitchListenJsonObject(topics).toString());
		
		//Kill all other running sessions
		PubSub.get().post(new TwitchKillPubSubGhostClients(id));

	}

	/**
	 * kill sets isKilled before closing the session, so an onClose that follows does not call kill
	 * a second time.
	 */
	@OnError 
	public void onError(final Session userSession, final Throwable t) {
		Logger.get().log("Twitch","Twitch PubSub error: " + t.getMessage());
		kill();
	}

	/**
	 * Runs for closes started locally by kill and for closes from the server.
	 */
	@OnClose
	public void onClose(final Session userSession, final CloseReason reason) {
		System.out.println("Twitch PubSub closing: " + reason);
		pingponger.cancel();
		tester.cancel();
		// Cleared before kill so kill does not try to close this session again.
		this.userSession = null;
		// Only a close nobody asked for (isKilled still false) goes through kill, posting a
		// disconnected message unless recovery is disabled; closes started by kill or the ghost
		// handler stop here.
		if(!this.isKilled) {
			this.isKilled = true;
			kill();
		}
	}

	/**
	 * Every frame is logged before the killed check, so frames arriving during shutdown still show
	 * in the log.
	 */
	@OnMessage
	public void onMessage(final String message) {
		//Messages coming in will be json so need to be parsed.
		
		
		if(message.contains("{ \"type\": \"PONG\" }")) {
			// Matches only that exact spacing; a PONG written differently is logged as a return
			// message but still reaches the PONG case below.
			Logger.get().log("Twitch", "Twitch PubSub PING PONG");
		}else {
			Logger.get().log("Twitch", "Twitch PubSub return message: " + message);
		}
		
		
		// Once killed, frames are logged but no states or events are produced.
		if(isKilled) {
			return; //Just do nothing we are shutting down here
		}
		
		handleIncomingMessage(message);

	}

	private void handleIncomingMessage(String message) {
		// Throws JSONException for text that is not a JSON object, and nothing in this method
		// catches it.
		JSONObject jsonMessage = new JSONObject(message);
		if(jsonMessage.has("type")) {
			switch(jsonMessage.getString("type")) {
				// MESSAGE frames carry the event under "data", which handleTwitchEvent dispatches
				// by topic.
				case "MESSAGE":
					//By default we assume it is a twitch event
					
					JSONObject data = jsonMessage.getJSONObject("data");
					handleTwitchEvent(data);
					break;
				// A RESPONSE answers the LISTEN request; an empty "error" string means the topics
				// were accepted.
				case "RESPONSE":
					if(jsonMessage.has("error")) {
						//One or more topics failed verification .
						//We send the error to the user if it is authentication.
						String error = jsonMessage.getString("error");
						if(!error.isEmpty()) {
							// Bad authentication is reported to the user and the connection is
							// killed with recovery disabled, so no disconnected message follows.
							if(error.equalsIgnoreCase("ERR_BADAUTH")) {
								TwitchApi.handleNotConnected("Twitch authentication failed. Please review your account connection."
										+ " Twitch re-authing needs to be done every 30 days or so."
										+ " Also with Touch Portal updates it is possible we have add new feature that require new consent."
										+ " Reconnect your Twitch account will fix this.");
								doNotRecoverThisConnection = true;
								kill();
							}else {
								Logger.get().logError("Twitch", "General Twitch error: " + error);
							}
						}
					}
					break;
				case "PONG":
					//Ignore
					break;
				case "RECONNECT":
					//Twitch asks for a reconnect; it is only logged.
					Logger.get().logError("Twitch", "RECONNECT MESSAGE: " + message);
					break;
				// This data is expected to have no "topic", so handleTwitchEvent sends it to the
				// channel points handler.
				case "reward-redeemed":
					handleTwitchEvent(jsonMessage.getJSONObject("data"));
					break;
				default:
					//Other types are ignored
			}
		}
	}


	
	/**
	 * Topics are compared case-insensitively with those set in onOpen; a topic matching none of
	 * them is dropped without logging.
	 */
	private void handleTwitchEvent(JSONObject json) {
		if(json != null) {
			if(json.has("topic")) {
				String topic = json.getString("topic");
				if(topic.equalsIgnoreCase(this.topicSubscriptions)) {
					handleTwitchEventSubscriptions(json);
				}else if (topic.equalsIgnoreCase(this.topicChatModerator)) {
					handleTwitchEventChatModerator(json);
				}else if (topic.equalsIgnoreCase(this.topicChannelPoints)) {
					handleTwitchChannelPoints(json);
				}else if (topic.equalsIgnoreCase(this.topicBits)) {
					handleTwitchBits(json);
				}
			}else {
			    //Without a topic this is handled as a channel points redemption.
				handleTwitchChannelPoints(json);
			}
		}else {
			Logger.get().logError("Twitch","Twitch pubsub data corrupt...");
		}
		
	}
	
	/**
	 * The "message" field is a JSON string that must be parsed a second time; the person comes
	 * from data.redemption.user.display_name and the reward title is trimmed.
	 */
	private void handleTwitchChannelPoints(JSONObject json) {
		try {
			String subData = json.getString("message");
			JSONObject subJson = new JSONObject(subData);
		
			JSONObject redemption = subJson.getJSONObject("data").getJSONObject("redemption");
			
			final String who = redemption.getJSONObject("user").getString("display_name");
			final String idTitle = redemption.getJSONObject("reward").getString("title").trim();
			
			
			//Update the states
			StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_CHANNEL_POINTS_PERSON.id, who);
			// The message state is written on every redemption, as "" when there is no user input,
			// so text from an earlier redemption never remains.
			if(redemption.has("user_input")) {
				String messageValue = redemption.getString("user_input");
				StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_CHANNEL_POINTS_MESSAGE.id, messageValue);
			}else {
				StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_CHANNEL_POINTS_MESSAGE.id, "");
			}
			
			//Post out event
			PubSub.get().post(new TwitchChannelPointsRedemptionMsg(who, idTitle).setEventType("ON_TWITCH_CHANNEL_POINT_REDEEM_EVENT"));
		
		}catch(JSONException e) {
			// Any missing key or bad inner JSON throws JSONException, which is logged here and no
			// event is posted.
			Logger.get().logError("Twitch", "Received channel points redemption but could not parse the message.");
			Logger.get().logError("Twitch", "Issue: " + e.getMessage());
		}
	}
	
	
	/**
	 * Reads data.user_name and data.bits_used from the inner JSON string; the amount is stored as
	 * text, e.g. 100 becomes "100".
	 */
	private void handleTwitchBits(JSONObject json) {
		try {
			String subData = json.getString("message");
			JSONObject subJson = new JSONObject(subData);
		
			final String who = subJson.getJSONObject("data").getString("user_name");
			final int amount = subJson.getJSONObject("data").getInt("bits_used");

			
			//Update the states
			StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_BITS_PERSON.id, who);
			StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_BITS_AMOUNT.id, "" + amount);
			//Post out event
			PubSub.get().post(new TwitchBitsMsg(who, amount).setEventType("ON_TWITCH_BITS_EVENT"));
		
		}catch(JSONException e) {
			Logger.get().logError("Twitch", "Received channel points redemption but could not parse the message.");
			Logger.get().logError("Twitch", "Issue: " + e.getMessage());
		}
	}
	
	/**
	 * Moderator frames are routed here by topic but produce no state and no event.
	 */
	private void handleTwitchEventChatModerator(JSONObject json) {
	}
	
	/**
	 * Unlike the other handlers, a JSONException from parsing the inner message is not caught
	 * here.
	 */
	private void handleTwitchEventSubscriptions(JSONObject json) {
		//GET Event TYPE
		if(json.has("message")) {
			String messageData = json.getString("message");
			JSONObject message = new JSONObject(messageData);
			// optString gives "" for a missing key, so names and context can be empty; an empty
			// context matches no case below.
			String subGifterName = message.optString("display_name"); //this is our best way to address a person who subbed outside of their channels.
			String recipientName = message.optString("recipient_display_name");
			String context = message.optString("context");
			String subplan = message.optString("sub_plan");
			// Tier stays 0 when there is no sub_plan; otherwise TwitchApi maps the plan id.
			int tier = 0;
			if(subplan != null && !subplan.isEmpty()) {
				tier = TwitchApi.getTierFromSubPlanId(subplan);
			}

			/*
			 * Handled context types:
			 * 		sub		Normal Subscription
			 * 		resub	Normal Resubscription
			 * 		subgift Gift subscription
			 * 		resubgift	Gift resubscription
			 * 		anonsubgift	Anonymous gift subscription
			 * 		anonresubgift Anonymous gift resubscription
			 */
			
			switch(context) {
				// The third argument encodes the kind: 1 sub, 2 resub, 3 subgift, 4 anonsubgift, 5
				// resubgift, 6 anonresubgift. For sub and resub, display_name is the subscriber,
				// so it fills both the last-new-sub and last-gifter states.
				case "sub"://SEND SUB EVENT
					//Update the states
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_NEW_SUB.id, subGifterName);
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_SUB_GIFTER.id, subGifterName);
					//Post out event
					PubSub.get().post(new TwitchNewSubscriberEvent(subGifterName, recipientName, 1, tier).setEventType("ON_TWITCH_NEW_SUB_EVENT"));

					break;
				case "resub"://SEND RESUB EVENT
					//Update the states
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_NEW_SUB.id, subGifterName);
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_SUB_GIFTER.id, subGifterName);
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_RESUB.id, subGifterName);
					//Post out event
					PubSub.get().post(new TwitchNewSubscriberEvent(subGifterName, recipientName, 2, tier).setEventType("ON_TWITCH_NEW_SUB_EVENT"));
				
					break;
				// In gift contexts the recipient is the new subscriber and display_name is the
				// gifter.
				case "subgift":
					//Update the states
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_NEW_SUB.id, recipientName);
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_SUB_GIFTER.id, subGifterName);
					//Post out sub
					PubSub.get().post(new TwitchNewSubscriberEvent(subGifterName, recipientName, 3, tier).setEventType("ON_TWITCH_NEW_SUB_EVENT"));
					break;
				
				// The resub state also takes the recipient here, since the gifted person is the
				// one resubscribing.
				case "resubgift":
					//Update the states
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_NEW_SUB.id, recipientName);
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_SUB_GIFTER.id, subGifterName);
					//Post out sub
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_RESUB.id, recipientName);
					PubSub.get().post(new TwitchNewSubscriberEvent(subGifterName, recipientName, 5, tier).setEventType("ON_TWITCH_NEW_SUB_EVENT"));
					break;
				
				// For anonymous gifts the literal "Anonymous" replaces the gifter in both the
				// state and the event.
				case "anonsubgift"://SEND SUB EVENT with Anonymous as from
					//Update the states
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_NEW_SUB.id, recipientName);
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_SUB_GIFTER.id, "Anonymous");
					//Post out sub
					PubSub.get().post(new TwitchNewSubscriberEvent("Anonymous", recipientName, 4, tier).setEventType("ON_TWITCH_NEW_SUB_EVENT"));
					
					break;
				
				case "anonresubgift"://SEND SUB EVENT with Anonymous as from
					//Update the states
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_NEW_SUB.id, recipientName);
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_SUB_GIFTER.id, "Anonymous");
					StateAwarenessManager.getInstance().updateState(States.TWITCH_LAST_RESUB.id, recipientName);
					//Post out sub
					PubSub.get().post(new TwitchNewSubscriberEvent("Anonymous", recipientName, 6, tier).setEventType("ON_TWITCH_NEW_SUB_EVENT"));
					
					break;
				// Unknown contexts change no state and post no event.
				default:
					break;
			}

		}
	}
	
	/**
	 * A no-op after kill or before onOpen. PING frames are left out of the log to keep the
	 * three-minute ping quiet.
	 */
	public void sendMessage(final String message) {
		if(this.isKilled) {
			return;
		}
		if(!message.contains("PING")) {
			Logger.get().log("Twitch","Twitch PubSub sendMessage: " + message);
		}
		// Reading the field once into a local means a kill or onClose on another thread cannot
		// null it between the check and the send.
		Session session = this.userSession;
		if(session != null) {
			// The asynchronous send returns at once and its Future is not checked, so send
			// failures are not reported here.
			session.getAsyncRemote().sendText(message);
		}
	}

	/**
	 * Order matters: isKilled is set before close so the onClose the close triggers does not call
	 * kill again and post a second disconnected message.
	 */
	public void kill() {
		Logger.get().log("Twitch", "Touch Portal is shutting down PubSub listener...");
		pingponger.cancel();
		tester.cancel();
		this.isKilled = true;
		try {
			if(userSession != null) {
				userSession.close();
			}
		} catch (IOException e) { }
		this.userSession = null;
		// Left out when recovery is disabled, after bad authentication or a failed construction.
		if(!doNotRecoverThisConnection) {
			PubSub.get().post(new TwitchPubSubDisconnectedMessage());
		}
	}	
	
	
	public boolean isKilled() {
		return isKilled;
	}

	
	/**
	 * Another instance's onOpen posts this; ids are compared case-insensitively, so an instance
	 * ignores its own message.
	 */
	@Subscribe
	public void onTwitchKillGhostClients(TwitchKillPubSubGhostClients msg) {
		if(!msg.getId().equalsIgnoreCase(this.id)) {
			//Kill other sessions.
			Logger.get().log("Twitch", "Kill PubSub Ghost with id: " + this.id + ", triggered from id: " + msg.getId());
			//A kill that does not post a disconnected message, so no reconnection attempt follows.
			pingponger.cancel();
			tester.cancel();
			// Set before closing so this instance's onClose does not fall through to kill, which
			// would post a disconnected message.
			this.isKilled = true;
			try {
				if(this.userSession != null) {
					this.userSession.close();
				}
			} catch (IOException e) { }
			this.userSession = null;
		}
	}

}
