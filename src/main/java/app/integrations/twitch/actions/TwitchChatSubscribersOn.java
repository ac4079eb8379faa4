/*
 * Stores and runs a chat action that switches subscribers-only mode on or off for the user's own
 * Twitch channel. doAction builds a PRIVMSG carrying /subscribers or /subscribersoff and hands it
 * to a new TwitchWebSocket. The isOn flag is saved as JSON under "kV", restored by fromJsonString
 * and edited through the On/Off combo box built in getActionLayout.
 */
package app.integrations.twitch.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;
import app.integrations.twitch.TwitchWebSocket;
import app.utils.ColorUtil;

import java.awt.Color;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import javax.websocket.DeploymentException;

import org.json.JSONObject;

public class TwitchChatSubscribersOn extends BaseAction {

	private static final long serialVersionUID = 2553209479832258494L;

	public static final String TYPE = "KEY_TWITCH_CHAT_SUBSCRIBERS_ON";
	private static final String PRETTY_TYPE = "Twitch Chat";
	private static final String PRETTY_ACTION_INFO = "Turn subscribers-only on";
	private static final String KEY_VALUE = "kV";

	public static final int THEME_COLOR_INDEX = 10;

	/**
	 * Defaults to on, and stays on when loaded JSON has no "kV" key.
	 */
	private boolean isOn = true;
	/**
	 * Rebuilt on each getActionLayout call; the action handler reads its value.
	 */
	private ComboBox<String> valueCombobox;

	public TwitchChatSubscribersOn() {
	}

	@Override
	public void doAction() {
		// E.g. login "someuser" with isOn true gives "PRIVMSG #someuser :/subscribers".
		String command = "PRIVMSG #" + TwitchApi.getLoginName();
		if (isOn) {
			command += " :/subscribers";			
		} else {
			command += " :/subscribersoff";
		}
		try {
			// Each run opens a new TwitchWebSocket for the command; a DeploymentException is only
			// printed, and nothing is retried.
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
		jsonObject.put("KEY_TYPE", TwitchChatSubscribersOn.TYPE);
		// Saved as a boolean under "kV", the key that fromJsonString reads back.
		jsonObject.put(TwitchChatSubscribersOn.KEY_VALUE, isOn);
		return jsonObject;
	}

	@Override
	public void fromJsonString(String json) {
		JSONObject jsonObject = new JSONObject(json);
		// A missing key keeps the current value; a non-boolean value makes org.json's getBoolean
		// throw JSONException.
		if (jsonObject.has(TwitchChatSubscribersOn.KEY_VALUE)) {
			isOn = jsonObject.getBoolean(TwitchChatSubscribersOn.KEY_VALUE);
		}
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
		// The label in lists follows isOn, e.g. false gives "Turn subscribers-only off".
		return isOn ? PRETTY_ACTION_INFO : "Turn subscribers-only off";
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

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		HBox line = new HBox(0);
		Label ifPrefix = new Label(Messages.getString("TwitchChatSubscribersOn.prefix"));
		ifPrefix.setStyle(
				"-fx-background-color: " + color + ";" +
				"-fx-background-radius: " + overrideRadiusLeftTop + " 0 0 " + overrideRadiusLeftBottom + ";" +
				" -fx-pref-height: 36px;" +
				"-fx-padding: 0 0 0 20;" +
				"-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);
		StackPane valueContainer = new StackPane();
		valueContainer.setStyle(
				"-fx-background-color: " + color + ";" +
				"	-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 10 10 0;" +
				"-fx-text-fill: #ffffff;");
		valueCombobox = new ComboBox<>();
		valueCombobox.setStyle(
				"-fx-background-color: " + colorSecond + ";" +
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;");
		valueCombobox.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {

			@Override
			public ListCell<String> call(ListView<String> param) {
				return new ListCell<String>() {

					@Override
					protected void updateItem(String item, boolean arg1) {
						super.updateItem(item, arg1);
						// Empty or null cells are cleared, so reused cells keep no old text or
						// style.
						if (!arg1 && item != null) {
							setText(item);
							setStyle("-fx-background-color: " + colorSecond + ";");
						} else {
							setText(null);
							setStyle(null);
						}
					}

				};
			}
		});
		// The handler is registered before setValue, so setting the initial value can fire it,
		// which only writes the same isOn back.
		valueCombobox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				// Any value other than "On" switches the action to off.
				setOn(valueCombobox.getValue().equals("On"));
			}
		});
		// The value is set before the items are added; a ComboBox accepts a value that is not yet
		// in its list.
		valueCombobox.setValue(isOn ? "On" : "Off");
		valueCombobox.getItems().add("On");
		valueCombobox.getItems().add("Off");
		valueContainer.getChildren().add(valueCombobox);
		line.getChildren().add(valueContainer);
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));
		return line;
	}

}
