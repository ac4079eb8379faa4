/*
 * Stores one of three bridge alert words and sends it, when run, as the "alert" field of a JSON
 * body for the chosen target. The editor list shows translated names and maps between name and
 * word by position.
 */
package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Lets a Hue light, room or zone flash: the bridge's "select" alert flashes once, "lselect" keeps
 * flashing for 15 seconds, and "none" stops a running alert.
 */
public class HueSetAlertAction extends HueBaseAction {

	private static final long serialVersionUID = 1585216986207325071L;

	public static final String TYPE = "HUE_LIGHT_SET_ALERT_ACTION";

	public static final String ALERT_SELECT = "select";
	public static final String ALERT_LSELECT = "lselect";
	public static final String ALERT_NONE = "none";

	/**
	 * Kept in the same order as getAlertNames: index 0 is select, 1 lselect, 2 none. Reordering
	 * only one of the two lists swaps what a choice sends.
	 */
	private static final List<String> ALERTS = Arrays.asList(ALERT_SELECT, ALERT_LSELECT, ALERT_NONE);

	private static final String KEY_ALERT = "kV";

	public HueSetAlertAction() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_hue_set_alert"));
		// A new action flashes once.
		addData(KEY_ALERT, ALERT_SELECT);
	}

	public String getAlert() {
		return (String) getData(KEY_ALERT);
	}

	@Override
	public void doAction() {
		// Sent as stored, for example {"alert":"lselect"}.
		send(new JSONObject().put("alert", getAlert()));
	}

	private static ArrayList<String> getAlertNames() {
		return new ArrayList<>(Arrays.asList(Messages.getString("HueAction.alert_select"), Messages.getString("HueAction.alert_lselect"),
				Messages.getString("HueAction.alert_none")));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> names = getAlertNames();
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		// A stored word or chosen name not found gives index -1, which Math.max lifts to 0, so it
		// shows or stores select.
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, names.get(Math.max(0, ALERTS.indexOf(getAlert()))), names,
				value -> updateData(KEY_ALERT, ALERTS.get(Math.max(0, names.indexOf(value)))));
		addTarget(container, InlineActionContainer.SECTION_END, null);
		return container;
	}

	@Override
	public String getUserDataString() {
		// Same lookup as the list, so an unknown stored word reads as the select name.
		return getAlertNames().get(Math.max(0, ALERTS.indexOf(getAlert()))) + " " + getSourceName();
	}
}
