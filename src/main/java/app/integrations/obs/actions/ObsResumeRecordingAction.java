/*
 * Defines a deprecated, fixed action that asks the OBS integration to resume recording by posting
 * RequestObsResumeRecordingEvent through PubSub on the JavaFX thread. It carries no settings:
 * toJson writes only the type tag, and fromJsonString reads nothing. Its layout is two read-only
 * labels showing the fixed type and detail text in the theme colors at index 9.
 */
package app.integrations.obs.actions;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.integrations.obs.msg.RequestObsResumeRecordingEvent;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.awt.Color;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

@Deprecated
public class ObsResumeRecordingAction extends BaseAction {
	
	private static final long serialVersionUID= 2202752542736615831L;
	
	/**
	 * Type tag written by toJson; it is the only value this action persists.
	 */
	public static final String TYPE= "OBS_RESUME_RECORDING_ACTION";
	
	private static final String PRETTY_TYPE= "OBS Recording";
	
	public static final int THEME_COLOR_INDEX= 9;
	
	@java.lang.Override
	public void doAction() {
		// Posting is deferred to the JavaFX application thread and happens after doAction returns.
		Platform.runLater(new Runnable() {
			
			@java.lang.Override
			public void run() {
				PubSub.get().post(new RequestObsResumeRecordingEvent());
				
			}
		});
		
	}
	
	@java.lang.Override
	public String toJsonString() {
		return toJson().toString();
	}
	
	@java.lang.Override
	public JSONObject toJson() {
		JSONObject jsonObject= new JSONObject();
		jsonObject.put("KEY_TYPE", TYPE);
		
		return jsonObject;
	}
	
	/**
	 * There is no state to restore, so the string is never parsed.
	 */
	@java.lang.Override
	public void fromJsonString(String strJsonObject) {
	}
	
	@java.lang.Override
	public String toDetailedString() {
		return "[" + getTypeString() + "] " + getUserDataString();
	}
	
	@java.lang.Override
	public String getTypeString() {
		return PRETTY_TYPE;
	}
	
	@java.lang.Override
	public String getUserDataString() {
		// Fixed text, not looked up through Messages.
		return "Resume Recording";
	}
	
	@java.lang.Override
	public Color getColorPrimary() {
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}
	
	@java.lang.Override
	public Color getColorPrimaryDark() {
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}
	
	@java.lang.Override
	public boolean isEditable() {
		return false;
	}
	
	/**
	 * Returns a JavaFX HBox containing the action details as Label components.
	 */
	@java.lang.Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom) {
		final HBox line= new HBox(0);
		
		String color= ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond= ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		
		// The left label shows the type with rounded left corners in the primary color. The right
		// label shows the detail with rounded right corners in the dark color, so the pair renders
		// as one two-shade row.
		Label actionType= new Label(getTypeString());
		actionType.setStyle("-fx-background-color: " + color + ";" +
							"-fx-background-radius: 10 0 0 10;" + 
							"    -fx-pref-height: 36px;" +
							"-fx-padding: 0 20 0 20;" +
							"-fx-text-fill: #ffffff;"
				);
		
		Label values= new Label(getUserDataString());
		values.setStyle("-fx-background-color: " + colorSecond + ";" +
						"-fx-background-radius: 0 10 10 0;" + 
						"    -fx-pref-height: 36px;" +
						"-fx-padding: 0 20 0 20;" +
						"-fx-text-fill: #ffffff;"
				);
		
		line.getChildren().addAll(new Node[] { actionType, values });
		
		// Matching top and bottom margins keep both labels aligned within the row.
		HBox.setMargin(actionType, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(values, new Insets(topMargin, 0, bottomMargin, 0));
		
		return line;
	}
	
}
