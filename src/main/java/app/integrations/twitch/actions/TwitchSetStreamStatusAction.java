/*
 * Stores a channel status template and, when run, expands it through
 * StateStore.formatWithStateReplacement before sending it with TwitchApi.changeChannelStatus. The
 * status field carries all the state. It is edited live from the text field, saved and loaded as
 * JSON, and shown unexpanded in summaries. The expansion happens anew on every run because its
 * result is never stored.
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

public class TwitchSetStreamStatusAction extends BaseAction
{
	private static final long serialVersionUID = 82329987943537910L;

	public static final String 	TYPE = "KEY_TWITCH_SET_STATUS";

	private static final String PRETTY_TYPE        = "Twitch Set Channel Info";

	/**
	 * JSON key for status; toJson and fromJsonString both depend on it.
	 */
	private static final String KEY_CHANNEL_STATUS = "kCStatus";
	
	public static final int 	THEME_COLOR_INDEX  = 10;
	
	/**
	 * Raw status text, possibly with placeholders for formatWithStateReplacement; it starts empty
	 * until edited or loaded.
	 */
	private String status = "";

	/**
	 * Reassigned on each getActionLayout call, so it refers to the most recently built row.
	 */
	private TextFieldWithTag statusField;

	@Override
	public void doAction()
	{
		// Only the expanded copy is sent, and status itself stays unexpanded.
		TwitchApi.changeChannelStatus(StateStore.formatWithStateReplacement(status));
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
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
			
		jsonObject.put("KEY_TYPE", TwitchSetStreamStatusAction.TYPE);
		jsonObject.put(KEY_CHANNEL_STATUS, status);
			
		return jsonObject;
	}

	@Override
	public void fromJsonString(String string)
	{
		JSONObject jsonObject = new JSONObject(string);

		// An absent key leaves status as it was, an empty string for a new instance.
		if (jsonObject.has(KEY_CHANNEL_STATUS))
		{
			status = jsonObject.getString(KEY_CHANNEL_STATUS);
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
		return status;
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
	
			Label ifPrefix = new Label(Messages.getString("TwitchAction.change_channel_status_prefix"));
	
			// Only the label's left corners take the override radii, top-left first and
			// bottom-left last. The container's radius string rounds the right corners to finish
			// the row's shape.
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
	
			statusField = new TextFieldWithTag();
			statusField.setColor(colorSecond, color);
			// Every change to the text, including one in letter case only, is stored and refitted.
			statusField.getTextFieldPart().textProperty().addListener((observable, oldValue, newValue) ->
			{
				if (!oldValue.equals(newValue))
				{	
					setStatus(newValue);
					statusField.fit();
					reEvaluateErrorLabel(errorLabel);
				}
			});
			
			// The listener fires only on a real change, so fit is called here too, for the case
			// where the text was already equal.
			statusField.setText(getStatus() + "");
			statusField.fit();
			
			idContainer.getChildren().add(statusField);
	
			line.getChildren().add(idContainer);
	
			// ---

		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(idContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}
}
