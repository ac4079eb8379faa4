package app.sdk;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javafx.scene.layout.Pane;

import org.json.JSONArray;

/**
 * An event a plugin declared: it starts when the plugin's state valueStateId changes to the value
 * the user chose. The user picks the value from the event's choices when its value type is
 * "choice", otherwise types it. The layout shows the event's format, where a {$..$} placeholder
 * stands for the value, or the name followed by the value.
 */
public class PluginEvent extends BaseAction {

	private static final long serialVersionUID = -4206911386117318842L;
	public static final String TYPE = "PLUGIN_EVENT";

	private static final String KEY_ID = "kId";
	private static final String KEY_NAME = "kN";
	private static final String KEY_TYPE = "kT";
	private static final String KEY_FORMAT = "kFormat";
	private static final String KEY_VALUE_TYPE = "kVT";
	private static final String KEY_CHOICES = "kChoices";
	private static final String KEY_STATE_ID = "kS";
	private static final String KEY_VALUE = "kV";

	public PluginEvent() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Plugin event");
		setInfo("kColorIndex", 8);
		setInfo("kIsEvent", true);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_ID, "");
		addData(KEY_NAME, "");
		addData(KEY_TYPE, 1);
		addData(KEY_FORMAT, "");
		addData(KEY_VALUE_TYPE, PluginActionValue.TYPE_TEXT);
		addData(KEY_CHOICES, new ArrayList<String>());
		addData(KEY_STATE_ID, "");
		addData(KEY_VALUE, "");
	}

	@Override
	public void doAction() {
		// Nothing to do. The state id and value identify this event.
	}

	/**
	 * True when a change of the state with this id to this value starts this event. Ids and
	 * values are compared ignoring case, as for the other state events.
	 */
	public boolean matches(String stateId, String value) {
		return !getValueStateId().isEmpty() && getValueStateId().equalsIgnoreCase(stateId)
				&& ((String) getData(KEY_VALUE)).equalsIgnoreCase(value == null ? "" : value);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		String format = (String) getData(KEY_FORMAT);
		Matcher matcher = PluginAction.PLACEHOLDER.matcher(format);
		if (matcher.find()) {
			String before = format.substring(0, matcher.start()).trim();
			String after = format.substring(matcher.end()).trim();
			if (!before.isEmpty()) {
				container.addLabel(InlineActionContainer.SECTION_START, before);
			}
			addValueControl(container, before.isEmpty() ? InlineActionContainer.SECTION_START : InlineActionContainer.SECTION_MIDDLE);
			if (!after.isEmpty()) {
				container.addLabel(InlineActionContainer.SECTION_END, after);
			}
		} else {
			container.addLabel(InlineActionContainer.SECTION_START, getName());
			addValueControl(container, InlineActionContainer.SECTION_END);
		}
		return container;
	}

	private void addValueControl(InlineActionContainer container, int section) {
		String value = (String) getData(KEY_VALUE);
		if (PluginActionValue.TYPE_CHOICE.equalsIgnoreCase((String) getData(KEY_VALUE_TYPE))) {
			container.addList(section, String.class, value, getChoices(), newValue -> updateData(KEY_VALUE, (String) newValue));
		} else {
			container.addText(section, value, newValue -> updateData(KEY_VALUE, String.valueOf(newValue)));
		}
	}

	/**
	 * The choices are a list when set, and a JSONArray after loading.
	 */
	private ArrayList<String> getChoices() {
		ArrayList<String> choices = new ArrayList<>();
		Object data = getData(KEY_CHOICES);
		List<?> list = data instanceof JSONArray ? ((JSONArray) data).toList() : (List<?>) data;
		for (Object choice : list) {
			choices.add(String.valueOf(choice));
		}
		return choices;
	}

	@Override
	public String getTypeString() {
		return getName();
	}

	@Override
	public String getUserDataString() {
		return (String) getData(KEY_VALUE);
	}

	@Override
	public String getDescription(int type) {
		return getName();
	}

	public String getName() {
		return (String) getData(KEY_NAME);
	}

	public void setId(String id) {
		updateData(KEY_ID, id);
	}

	public void setName(String name) {
		updateData(KEY_NAME, name);
	}

	public void setType(int type) {
		updateData(KEY_TYPE, type);
	}

	public void setFormat(String format) {
		updateData(KEY_FORMAT, format);
	}

	public void setValueType(String valueType) {
		updateData(KEY_VALUE_TYPE, valueType);
	}

	public void setChoices(ArrayList<String> choices) {
		updateData(KEY_CHOICES, new ArrayList<>(choices));
		if (!choices.isEmpty() && PluginActionValue.TYPE_CHOICE.equalsIgnoreCase((String) getData(KEY_VALUE_TYPE))) {
			updateData(KEY_VALUE, choices.get(0));
		}
	}

	public String getValueStateId() {
		return (String) getData(KEY_STATE_ID);
	}

	public void setValueStateId(String stateId) {
		updateData(KEY_STATE_ID, stateId);
	}
}
