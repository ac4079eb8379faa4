/*
 * Checks that a PluginAction keeps its chosen value through toJsonString and fromJsonString. It
 * also checks that doAction on the loaded copy posts a PluginOutgoingMessage on PubSub carrying
 * that value rather than the default d. The test object subscribes itself to catch the message,
 * and the JSON is compared with similar, which ignores key order.
 */
package app.sdk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.api.Api;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PluginActionTest {

	/**
	 * Set by onOutgoing; it stays null if no message arrives.
	 */
	private JSONObject sent;

	@Subscribe
	public void onOutgoing(PluginOutgoingMessage message) {
		sent = message.toJson();
	}

	@Test
	void savedActionIsSentWithItsChosenValueAfterLoading() throws Exception {
		Api.touchPortalBaseDir = Files.createTempDirectory("pluginaction").toString();
		PluginActionValue value = PluginActionValue.fromJson(new JSONObject("{\"id\":\"t\",\"type\":\"text\",\"default\":\"d\"}"));
		value.setValue("chosen");
		PluginAction action = new PluginAction();
		action.setId("act");
		action.setPluginId("p");
		action.setValues(new ArrayList<>(List.of(value)));

		PluginAction loaded = new PluginAction();
		loaded.fromJsonString(action.toJsonString());
		PubSub.get().register(this);
		try {
			loaded.doAction();
		} finally {
			// Unregistered in finally, so a failing doAction leaves no subscriber on the shared
			// bus.
			PubSub.get().unregister(this);
		}
		assertTrue(new JSONObject("{\"type\":\"action\",\"pluginId\":\"p\",\"actionId\":\"act\",\"data\":[{\"id\":\"t\",\"value\":\"chosen\"}]}").similar(sent), sent.toString());
	}
}
