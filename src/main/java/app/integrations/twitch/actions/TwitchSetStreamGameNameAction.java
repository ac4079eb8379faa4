/*
 * Stores a game-name template and, when run, expands it with StateStore.formatWithStateReplacement
 * and passes the result to TwitchApi.changeChannelGameName. The gameName field is the only data.
 * The text field's listener writes it on every edit, toJson and fromJsonString save and load it,
 * and getUserDataString shows it unexpanded. The expanded text is never written back, so each run
 * expands the template again.
 */
package app.integrations.twitch.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.core.views.TextFieldWithTag;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;
import app.utils.ColorUtil;
import app.utils.StateStore;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class TwitchSetStreamGameNameAction extends BaseAction
{
	private static final long serialVersionUID = 81129987944947910L;

	public static final String 	TYPE = "KEY_TWITCH_SET_GAME_NAME";

	private static final String PRETTY_TYPE        = "Twitch Set Channel Info";

	/**
	 * JSON key for gameName; the same constant is read back in fromJsonString.
	 */
	private static final String KEY_CHANNEL_GAMENAME = "kCgn";
	
	public static final int 	THEME_COLOR_INDEX  = 10;
	
	// data
	private String gameName = "";

	// UI
	private TextFieldWithTag gameNameField;
	
	@Override
	public void doAction()
	{
		// Only the argument is expanded, and gameName keeps the raw template for saving and
		// display.
		TwitchApi.changeChannelGameName(StateStore.formatWithStateReplacement(gameName));	
	}

	public String getGameName()
	{
		return gameName;
	}

	public void setGameName(String gameName)
	{
		this.gameName = gameName;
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
			
		jsonObject.put("KEY_TYPE", TwitchSetStreamGameNameAction.TYPE);
		jsonObject.put(KEY_CHANNEL_GAMENAME, gameName);
			
		return jsonObject;
	}

	@Override
	public void fromJsonString(String string)
	{
		JSONObject jsonObject = new JSONObject(string);

		// A missing key keeps the current name, empty on a fresh instance.
		if (jsonObject.has(KEY_CHANNEL_GAMENAME))
		{
			gameName = jsonObject.getString(KEY_CHANNEL_GAMENAME);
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
		return gameName;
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
	
	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom)
	{
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
			
		HBox line = new HBox(0d);
	
			Label ifPrefix = new Label(Messages.getString("TwitchAction.change_channel_game_name_prefix"));
	
			// The background radius runs top-left, top-right, bottom-right, bottom-left. The
			// overrides therefore shape only the label's left corners, and the container's "0 10
			// 10 0" rounds the right end.
			ifPrefix.setStyle("-fx-background-color: " + color + ";" +
							  "-fx-background-radius: " + overrideRadiusLeftTop + " 0 0 " + overrideRadiusLeftBottom + ";" +
							  " -fx-pref-height: 36px;" +
							  "-fx-padding: 0 0 0 20;"  +
							  "-fx-text-fill: #ffffff;");
	
			line.getChildren().add(ifPrefix);
	
			// ---
	
			StackPane idContainer = new StackPane();
	
			idContainer.setStyle("-fx-background-color: " + color + ";" +
					"	-fx-pref-height: 36px;" +
					"-fx-padding: 0 10 0 10;" +
					"-fx-background-radius: 0 10 10 0;" +
					"-fx-text-fill: #ffffff;");
	
			gameNameField = new TextFieldWithTag();
			gameNameField.setColor(colorSecond, color);
			// Every edit to the text, including a change of letter case only, is stored and
			// refitted.
			gameNameField.getTextFieldPart().textProperty().addListener((observable, oldValue, newValue) ->
			{
				if (!oldValue.equals(newValue))
				{	
					setGameName(newValue);
					gameNameField.fit();
					// errorLabel and reEvaluateErrorLabel come from the superclass, since neither
					// is declared here.
					reEvaluateErrorLabel(errorLabel);
				}
			});
			
			// If this text equals what the field already holds, the listener's change guard skips
			// it, so fit is called here directly to size the field either way.
			gameNameField.setText(getGameName() + "");
			gameNameField.fit();
			
			idContainer.getChildren().add(gameNameField);
	
			line.getChildren().add(idContainer);
	
			// ---

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(idContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}
}
