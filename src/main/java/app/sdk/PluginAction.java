/*
 * Keeps its identity, command, colours, flags and format as BaseAction data. The chosen values
 * live in a separate list that toJson and fromJsonString store under kValues. The action registers
 * on PubSub when built and unregisters in cleanUp. While registered, it takes range updates
 * addressed to its plugin and action id, and choice-list updates for any value id it holds. Until
 * setData, setValues or fromJsonString fills the list, there are no values to show or send.
 */
package app.sdk;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.sdk.localmessages.PluginActionDataChangeMessage;
import app.core.states.localevents.StateAwareChangeChoiceListEvent;
import app.utils.PubSub;
import app.utils.StateStore;

import com.google.common.eventbus.Subscribe;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.layout.Pane;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An action a plugin declared. Running it sends the action id and the values the user chose to
 * the plugin (execution type 1), or runs the action's command with the values filled in
 * (execution type 2). An action that can be held is also sent on press ("down") and release
 * ("up"). Its layout shows the prefix, then either the name followed by the values (type 1) or
 * the action's format, where {$dataId$} stands for the value with that id (type 2).
 */
public class PluginAction extends BaseAction {

	private static final long serialVersionUID = 2870348715190327618L;
	public static final String TYPE = "PLUGIN_ACTION";

	public static final int TYPE_PLAIN = 1;
	public static final int TYPE_INLINE = 2;
	public static final int EXECUTION_TYPE_COMMUNICATE = 1;
	public static final int EXECUTION_TYPE_EXECUTE = 2;

	/**
	 * Non-greedy, so "{$a$} and {$b$}" gives two matches, a and b, rather than one match spanning
	 * both.
	 */
	static final Pattern PLACEHOLDER = Pattern.compile("\\{\\$(.+?)\\$\\}");
	/**
	 * The only two entries a switch value can take in its list control.
	 */
	private static final String SWITCH_ON = "On";
	private static final String SWITCH_OFF = "Off";

	private static final String KEY_ID = "kId";
	private static final String KEY_PLUGIN_ID = "kPluginId";
	private static final String KEY_NAME = "kN";
	private static final String KEY_PREFIX = "kPrefix";
	private static final String KEY_TYPE = "kT";
	private static final String KEY_CMD = "kCmd";
	private static final String KEY_COLOR_LIGHT = "kCL";
	private static final String KEY_COLOR_DARK = "kCD";
	private static final String KEY_EXECUTION_TYPE = "kET";
	private static final String KEY_HOLD = "kHold";
	private static final String KEY_FORMAT = "kFormat";
	private static final String KEY_DESCRIPTION = "kDesc";
	private static final String KEY_VALUES = "kValues";

	/**
	 * Not part of the data map, so toJson and fromJsonString handle it separately.
	 */
	private ArrayList<PluginActionValue> values = new ArrayList<>();

	public PluginAction() {
		setInfo("kActionType", TYPE);
		setInfo("kName", "Plugin action");
		setInfo("kColorIndex", 8);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_ID, "");
		addData(KEY_PLUGIN_ID, "");
		addData(KEY_NAME, "");
		addData(KEY_PREFIX, "");
		addData(KEY_TYPE, TYPE_PLAIN);
		addData(KEY_CMD, "");
		addData(KEY_COLOR_LIGHT, new Color(0x3d62ad).getRGB());
		addData(KEY_COLOR_DARK, new Color(0x2b4680).getRGB());
		addData(KEY_EXECUTION_TYPE, EXECUTION_TYPE_COMMUNICATE);
		addData(KEY_HOLD, false);
		addData(KEY_FORMAT, "");
		addData(KEY_DESCRIPTION, "");
		// cleanUp is the only place here that unregisters.
		PubSub.get().register(this);
	}

	@Override
	public void doAction() {
		// Any execution type other than 2 is treated as communicate.
		if (getExecutionType() == EXECUTION_TYPE_EXECUTE) {
			execute();
		} else {
			PubSub.get().post(createMessage());
		}
	}

	@Override
	public void doButtonDown() {
		// Without hold functionality, press and release send nothing.
		if (isHoldFunctionality()) {
			PluginOutgoingMessage message = createMessage();
			message.setTypeButtonDown();
			PubSub.get().post(message);
		}
	}

	@Override
	public void doButtonUp() {
		if (isHoldFunctionality()) {
			PluginOutgoingMessage message = createMessage();
			message.setTypeButtonUp();
			PubSub.get().post(message);
		}
	}

	private PluginOutgoingMessage createMessage() {
		PluginOutgoingMessage message = new PluginOutgoingMessage();
		message.setPluginId(getPluginId());
		message.setActionId(getId());
		message.setValues(values);
		return message;
	}

	/**
	 * Runs the command in the plugin's folder, each {$dataId$} replaced by that value. Each word of
	 * the command is one argument and no shell reads it, so a value stays within its word.
	 */
	private void execute() {
		Plugin plugin = Sdk.get().getPluginById(getPluginId());
		if (plugin == null) {
			Logger.get().logError(Logger.TAG_PLUGIN, "Cannot run action " + getId() + ", plugin " + getPluginId() + " is not installed.");
			return;
		}
		ArrayList<String> command = new ArrayList<>();
		// Split on runs of whitespace after trimming. For example, "tool.exe {$file$}" gives two
		// arguments, and a file value that contains spaces stays inside the second one.
		for (String word : ((String) getData(KEY_CMD)).trim().split("\\s+")) {
			Matcher matcher = PLACEHOLDER.matcher(word);
			StringBuffer argument = new StringBuffer();
			while (matcher.find()) {
				PluginActionValue value = getValue(matcher.group(1));
				// A placeholder with no matching value id stays in the argument verbatim. A known
				// value also has its state tags replaced.
				String text = value == null ? matcher.group() : StateStore.formatWithStateReplacement((String) value.getValue());
				// quoteReplacement stops "$" and "\" in the value from being read as group
				// references by appendReplacement.
				matcher.appendReplacement(argument, Matcher.quoteReplacement(text));
			}
			matcher.appendTail(argument);
			command.add(argument.toString());
		}
		try {
			// Output is merged and discarded, so the child never fills a pipe nobody reads, and
			// the call returns without waiting for it.
			new ProcessBuilder(command).directory(plugin.getFolder()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_PLUGIN, "Could not run action " + getId() + " of plugin " + getPluginId() + ": " + e.getMessage());
		}
	}

	/**
	 * Returns the first value whose id matches, or null when none does.
	 */
	private PluginActionValue getValue(String dataId) {
		for (PluginActionValue value : values) {
			if (value.getId().equals(dataId)) {
				return value;
			}
		}
		return null;
	}

	@Subscribe
	public void onPluginActionDataChange(PluginActionDataChangeMessage message) {
		// The plugin id is compared ignoring case, the action id exactly.
		if (message.getPluginId().equalsIgnoreCase(getPluginId()) && message.getActionId().equals(getId())) {
			PluginActionValue value = getValue(message.getDataId());
			if (value != null) {
				value.setRange(message.getMinValue(), message.getMaxValue());
			}
		}
	}

	@Subscribe
	public void onChoiceListChange(StateAwareChangeChoiceListEvent event) {
		// Not filtered by plugin or action: any value whose id equals the event id takes the new
		// list.
		PluginActionValue value = getValue(event.getId());
		if (value != null) {
			value.setChoices(event.getList());
		}
	}

	@Override
	public void cleanUp() {
		PubSub.get().unregister(this);
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<Object> parts = new ArrayList<>();
		String format = (String) getData(KEY_FORMAT);
		// Inline type with a format: text between placeholders becomes labels and each placeholder
		// becomes its value's control. For example, "Set {$vol$} now" gives "Set", the vol control
		// and "now". An unknown placeholder stays as literal text.
		if (getType() == TYPE_INLINE && !format.isEmpty()) {
			Matcher matcher = PLACEHOLDER.matcher(format);
			int last = 0;
			while (matcher.find()) {
				addText(parts, format.substring(last, matcher.start()));
				PluginActionValue value = getValue(matcher.group(1));
				parts.add(value == null ? matcher.group() : value);
				last = matcher.end();
			}
			addText(parts, format.substring(last));
		} else {
			// The plain layout is the name, then for each value its label (when not blank)
			// followed by its control.
			parts.add(getName());
			for (PluginActionValue value : values) {
				addText(parts, value.getLabel());
				parts.add(value);
			}
		}

		InlineActionContainer container = new InlineActionContainer(this);
		// The prefix is the start section, or the full section when nothing follows it. The last
		// part gets the end section and all others the middle section.
		container.addLabel(parts.isEmpty() ? InlineActionContainer.SECTION_FULL : InlineActionContainer.SECTION_START, getTypeString());
		for (int i = 0; i < parts.size(); i++) {
			int section = i == parts.size() - 1 ? InlineActionContainer.SECTION_END : InlineActionContainer.SECTION_MIDDLE;
			if (parts.get(i) instanceof PluginActionValue) {
				addControl(container, section, (PluginActionValue) parts.get(i));
			} else {
				container.addLabelDark(section, (String) parts.get(i));
			}
		}
		return container;
	}

	private static void addText(ArrayList<Object> parts, String text) {
		// Blank pieces are dropped and the rest trimmed, so the spaces around a placeholder never
		// become empty labels.
		if (!text.trim().isEmpty()) {
			parts.add(text.trim());
		}
	}

	private void addControl(InlineActionContainer container, int section, PluginActionValue value) {
		String current = (String) value.getValue();
		switch (value.getType()) {
		case PluginActionValue.TYPE_CHOICE:
			// The control gets a new list built from the value's current choices.
			container.addList(section, String.class, current, new ArrayList<>(value.getChoices()), newValue -> value.setValue((String) newValue));
			break;
		case PluginActionValue.TYPE_SWITCH:
			// A switch is offered as a list of the strings On and Off.
			container.addList(section, String.class, current, new ArrayList<>(Arrays.asList(SWITCH_ON, SWITCH_OFF)), newValue -> value.setValue((String) newValue));
			break;
		case PluginActionValue.TYPE_FILE:
		// File and folder values share the same file control.
		case PluginActionValue.TYPE_FOLDER:
			container.addFile(section, current, newValue -> value.setValue(String.valueOf(newValue)));
			break;
		case PluginActionValue.TYPE_COLOR:
			// Colours are edited as plain text.
			container.addSimpleText(section, current, newValue -> value.setValue(String.valueOf(newValue)));
			break;
		// Any other type, text included, gets a text field.
		default:
			container.addText(section, current, newValue -> value.setValue(String.valueOf(newValue)));
		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		JSONArray array = new JSONArray();
		for (PluginActionValue value : values) {
			array.put(value.toJson());
		}
		json.put(KEY_VALUES, array);
		return json;
	}

	@Override
	public void fromJsonString(String jsonString) {
		super.fromJsonString(jsonString);
		// A fresh list is made even when kValues is absent, so values from before the load never
		// survive it.
		values = new ArrayList<>();
		JSONArray array = new JSONObject(jsonString).optJSONArray(KEY_VALUES);
		for (int i = 0; array != null && i < array.length(); i++) {
			values.add(PluginActionValue.fromJson(array.getJSONObject(i)));
		}
		// Sets kIsOnHoldReady from the loaded hold flag, just as setHoldFunctionality does.
		setInfo("kIsOnHoldReady", isHoldFunctionality());
	}

	@Override
	public String getTypeString() {
		return (String) getData(KEY_PREFIX);
	}

	@Override
	public String getUserDataString() {
		return getName();
	}

	@Override
	public String getDescription(int type) {
		return getName();
	}

	@Override
	public Color getColorPrimary() {
		// Colours are stored as ARGB ints, and the true flag reads the alpha from the int as well.
		return new Color(((Number) getData(KEY_COLOR_LIGHT)).intValue(), true);
	}

	@Override
	public Color getColorPrimaryDark() {
		return new Color(((Number) getData(KEY_COLOR_DARK)).intValue(), true);
	}

	public String getId() {
		return (String) getData(KEY_ID);
	}

	public void setId(String id) {
		updateData(KEY_ID, id);
	}

	public String getPluginId() {
		return (String) getData(KEY_PLUGIN_ID);
	}

	public void setPluginId(String pluginId) {
		updateData(KEY_PLUGIN_ID, pluginId);
	}

	public String getName() {
		return (String) getData(KEY_NAME);
	}

	public void setName(String name) {
		updateData(KEY_NAME, name);
	}

	public void setPrefix(String prefix) {
		updateData(KEY_PREFIX, prefix);
	}

	public int getType() {
		return ((Number) getData(KEY_TYPE)).intValue();
	}

	public void setType(int type) {
		updateData(KEY_TYPE, type);
	}

	public void setCmd(String cmd) {
		updateData(KEY_CMD, cmd);
	}

	public void setColorLight(Color color) {
		updateData(KEY_COLOR_LIGHT, color.getRGB());
	}

	public void setColorDark(Color color) {
		updateData(KEY_COLOR_DARK, color.getRGB());
	}

	public int getExecutionType() {
		return ((Number) getData(KEY_EXECUTION_TYPE)).intValue();
	}

	public void setExecutionType(int executionType) {
		updateData(KEY_EXECUTION_TYPE, executionType);
	}

	public boolean isHoldFunctionality() {
		return (Boolean) getData(KEY_HOLD);
	}

	public void setHoldFunctionality(boolean hasHold) {
		updateData(KEY_HOLD, hasHold);
		// Keeps kIsOnHoldReady equal to the hold flag.
		setInfo("kIsOnHoldReady", hasHold);
	}

	public void setInlineFormat(String format) {
		updateData(KEY_FORMAT, format);
	}

	/**
	 * Takes the value descriptions of the plugin; the action gets its own values, set to the
	 * defaults.
	 */
	public void setData(ArrayList<PluginActionValue> data) {
		values = new ArrayList<>();
		for (PluginActionValue value : data) {
			// One value per description, in the plugin's order.
			values.add(value.copyWithDefault());
		}
	}

	/**
	 * Takes these values as the chosen values.
	 */
	public void setValues(ArrayList<PluginActionValue> values) {
		// The list is kept as given, not copied, so the caller and the action share it.
		this.values = values;
	}

	public void setDescription(String description) {
		updateData(KEY_DESCRIPTION, description);
	}
}
