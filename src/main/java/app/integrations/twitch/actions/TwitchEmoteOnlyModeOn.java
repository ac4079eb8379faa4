/*
 * Builds a chat action that turns Twitch emote-only mode on or off in the logged-in account's own
 * channel, and shows the choice as a row with an On/Off selector. A single boolean, isOn, ties
 * every path together. The combo box writes it, fromJsonString restores it and toJson saves it.
 * doAction reads it to choose the chat command it hands to a new TwitchWebSocket. Colours and
 * display text are worked out on each call instead of being cached.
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import javax.websocket.DeploymentException;

import org.json.JSONObject;

public class TwitchEmoteOnlyModeOn extends BaseAction
{
	private static final long serialVersionUID = 641098439745189189L;

	public static final String 	TYPE = "KEY_TWITCH_CHAT_EMOTE_ON";

	private static final String PRETTY_TYPE        = "Twitch Chat";
	private static final String PRETTY_ACTION_INFO = "Turn Emote Only mode on";

	/**
	 * Short JSON key shared by toJson and fromJsonString; if the two disagree, a saved action
	 * reloads with the default true.
	 */
	private static final String KEY_VALUE = "kV";
	
	public static final int 	THEME_COLOR_INDEX  = 10;
	
	// data
	private boolean isOn = true;

	// UI
	private ComboBox<String> valueCombobox;
	
	@Override
	public void doAction()
	{
		// Uses the IRC PRIVMSG form addressed to the channel named after the login. With a login
		// of "streamer" and isOn false, the result is "PRIVMSG #streamer :/emoteonlyoff".
		String command = "PRIVMSG " + "#" + TwitchApi.getLoginName();

		if (isOn == true)
		{
			command += " :/emoteonly";
		}
		else
		{
			command += " :/emoteonlyoff";
		}

		try
		{
			// A DeploymentException is only printed, so doAction returns normally and its caller
			// never learns that sending failed.
			new TwitchWebSocket(command);
		}
		catch (DeploymentException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String toJsonString()
	{
		return toJson().toString();
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
			
		jsonObject.put("KEY_TYPE", TwitchEmoteOnlyModeOn.TYPE);
		jsonObject.put(KEY_VALUE, isOn);
			
		return jsonObject;
	}

	@Override
	public void fromJsonString(String string)
	{
		JSONObject jsonObject = new JSONObject(string);

		// A missing key keeps the current value, which is true on a fresh instance.
		if (jsonObject.has(KEY_VALUE))
		{
			isOn = jsonObject.getBoolean(KEY_VALUE);
		}
	}

	@Override
	public String toDetailedString()
	{
		return "[" + getTypeString() + "] " + getUserDataString();
	}

	@Override
	public String getTypeString()
	{
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString()
	{
		return isOn ? PRETTY_ACTION_INFO : "Turn Emote Only mode off";
	}

	@Override
	public Color getColorPrimary()
	{
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@Override
	public Color getColorPrimaryDark()
	{
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	@Override
	public boolean isEditable()
	{
		return false;
	}

	public boolean isOn()
	{
		return isOn;
	}

	public void setOn(boolean isOn)
	{
		this.isOn = isOn;
	}
	
	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom)
	{
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		HBox line = new HBox(0d);

			Label ifPrefix = new Label(Messages.getString("TwitchEmoteOnlyChat.prefix"));

			// CSS radii run top-left, top-right, bottom-right, bottom-left, so the override values
			// round only the label's left corners. The value container rounds only the right ones,
			// and together they form one pill.
			ifPrefix.setStyle("-fx-background-color: " + color + ";" +
							  "-fx-background-radius: " + overrideRadiusLeftTop + " 0 0 " + overrideRadiusLeftBottom + ";" +
							  " -fx-pref-height: 36px;" +
							  "-fx-padding: 0 0 0 20;" +
							  "-fx-text-fill: #ffffff;");

			line.getChildren().add(ifPrefix);

			// ---

			StackPane valueContainer = new StackPane();

			valueContainer.setStyle("-fx-background-color: " + color + ";" +
					"	-fx-pref-height: 36px;" +
					"-fx-padding: 0 10 0 10;" +
					"-fx-background-radius: 0 10 10 0;" +
					"-fx-text-fill: #ffffff;");

			valueCombobox = new ComboBox<>();
			valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";" +
								   "-fx-background-radius: 10 10 10 10;" +
								   "-fx-border-width: 0px;" +
								   "-fx-text-fill: #ffffff;");

			// ListCells are reused, so an empty cell must clear both text and style or it keeps a
			// former item's text and colour.
			valueCombobox.setCellFactory(listView -> new ListCell<String>() {
				@Override
				protected void updateItem(String item, boolean empty) {
					super.updateItem(item, empty);
					if (empty || item == null) {
						setText(null);
						setStyle(null);
					} else {
						setText(item);
						setStyle("-fx-background-color: " + colorSecond + ";");
					}
				}
			});

			valueCombobox.setOnAction(new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent event)
				{
					// Only the exact value "On" switches the mode on; any other selection turns it
					// off.
					setOn(valueCombobox.getValue().equals("On"));
				}
			});

			// The selection starts from isOn, so a row built after fromJsonString shows the loaded
			// state.
			valueCombobox.setValue(isOn ? "On" : "Off");
			valueCombobox.getItems().add("On");
			valueCombobox.getItems().add("Off");

			valueContainer.getChildren().add(valueCombobox);

			line.getChildren().add(valueContainer);
			
			// ---

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(valueContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}
}
