/*
 * Stores and runs an action that clears the user's Twitch chat. doAction sends "PRIVMSG #<login>
 * :/clear" through a new TwitchWebSocket. The action has no settings, so its JSON holds only its
 * type and its layout is a single rounded label.
 */
package app.integrations.twitch.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;
import app.integrations.twitch.TwitchWebSocket;
import app.utils.ColorUtil;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import javax.websocket.DeploymentException;

import org.json.JSONObject;

public class TwitchClearChatAction extends BaseAction {

	private static final long serialVersionUID = -118670097897779722L;

	public static final String TYPE = "KEY_TWITCH_CLEAR_CHAT";
	private static final String PRETTY_TYPE = "Twitch Chat";

	public static final int THEME_COLOR_INDEX = 10;

	public TwitchClearChatAction() {
	}

	@Override
	public void doAction() {
		// E.g. login "someuser" gives "PRIVMSG #someuser :/clear".
		String command = "PRIVMSG #" + TwitchApi.getLoginName() + " :/clear";
		try {
			// Each run opens a new TwitchWebSocket; a DeploymentException is only printed, and
			// nothing is retried.
			new TwitchWebSocket(command);
		} catch (DeploymentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toJsonString() {
		return toJson().toString();
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		// Only the type is saved, since the action has no value to restore.
		jsonObject.put("KEY_TYPE", TwitchClearChatAction.TYPE);
		return jsonObject;
	}

	@Override
	public void fromJsonString(String json) {
	}

	@Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}

	@Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString() {
		return "Clear chat";
	}

	@Override
	public Color getColorPrimary() {
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@Override
	public Color getColorPrimaryDark() {
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		HBox line = new HBox(0);
		Label ifPrefix = new Label(Messages.getString("TwitchClearChatAction.action_text"));
		// All four corners are rounded here because no value box follows the label; the radius
		// override arguments are not used.
		ifPrefix.setStyle(
				"-fx-background-color: " + color + ";" +
				"-fx-background-radius: 10 10 10 10;" +
				" -fx-pref-height: 36px;" +
				"-fx-padding: 0 20 0 20;" +
				"-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		return line;
	}

}
