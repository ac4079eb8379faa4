package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.views.ValueSpinner;
import app.frames.Messages;
import app.integrations.hue.HueSource;
import app.integrations.hue.PhilipsHueApi;
import app.integrations.hue.PhilipsHueBridge;
import app.utils.ColorUtil;
import app.utils.HttpUtils;

import java.util.ArrayList;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * The part every Hue action shares: the target (bridge, type and light, room or zone, stored with
 * the keys of HueSetBrightnessAction) and the request that sets its state. A light's state is set
 * on the light, a room's or zone's on its group.
 */
public abstract class HueBaseAction extends BaseAction {

	private static final long serialVersionUID = 4137027445914120317L;

	public static final int THEME_COLOR_INDEX = 12;

	protected static final String KEY_BRIDGE = "kB";
	protected static final String KEY_LIGHT_NAME_VALUE = "KEY_LIGHT_NAME_VALUE";
	protected static final String KEY_LIGHT_ID_VALUE = "KEY_LIGHT_ID_VALUE";
	protected static final String KEY_LIGHT_SOURCE_TYPE_VALUE = "KEY_LIGHT_SOURCE_TYPE_VALUE";

	private ComboBox<String> sourceCombobox;

	protected HueBaseAction(String type, String name) {
		setInfo(ACTION_TYPE, type);
		setInfo(NAME, name);
		setInfo(COLOR_INDEX, THEME_COLOR_INDEX);
		setInfo(IS_EVENT, false);
		setInfo(IS_EDITABLE, false);
		setInfo(IS_ONHOLD, false);
		addData(KEY_BRIDGE, "");
		addData(KEY_LIGHT_NAME_VALUE, "");
		addData(KEY_LIGHT_ID_VALUE, "");
		addData(KEY_LIGHT_SOURCE_TYPE_VALUE, HueSource.TYPE_LIGHT);
	}

	/**
	 * Sets what the action works on.
	 *
	 * @param sourceType 1 light, 2 room, 3 zone
	 */
	public void setTarget(String bridgeIp, int sourceType, String sourceId, String sourceName) {
		updateData(KEY_BRIDGE, bridgeIp);
		updateData(KEY_LIGHT_SOURCE_TYPE_VALUE, sourceType);
		updateData(KEY_LIGHT_ID_VALUE, sourceId);
		updateData(KEY_LIGHT_NAME_VALUE, sourceName);
	}

	public String getBridgeIp() {
		return (String) getData(KEY_BRIDGE);
	}

	public int getSourceType() {
		return ((Number) getData(KEY_LIGHT_SOURCE_TYPE_VALUE)).intValue();
	}

	public String getSourceId() {
		return (String) getData(KEY_LIGHT_ID_VALUE);
	}

	public String getSourceName() {
		return (String) getData(KEY_LIGHT_NAME_VALUE);
	}

	/**
	 * @return the stored bridge, else the first known one; null (logged) when none is paired
	 */
	protected PhilipsHueBridge getBridge() {
		PhilipsHueBridge bridge = PhilipsHueApi.getBridgeForIp(getBridgeIp());
		if (bridge == null) {
			bridge = PhilipsHueApi.getFirstBridge();
		}
		if (bridge == null) {
			Logger.get().logError(Logger.TAG_PHILIPS_HUE, "No Hue bridge is paired; pair a bridge in the settings and try again");
		}
		return bridge;
	}

	/**
	 * Sets the state of the target: the light's state, or the action of the room's or zone's
	 * group.
	 */
	protected void send(JSONObject body) {
		PhilipsHueBridge bridge = getBridge();
		if (bridge == null) {
			return;
		}
		if (getSourceType() == HueSource.TYPE_LIGHT) {
			HttpUtils.doPutRequest(PhilipsHueApi.getSetLightStateUrl(bridge, getSourceId()), body.toString());
		} else {
			HttpUtils.doPutRequest(PhilipsHueApi.getSetGroupStateUrl(bridge, getSourceId()), body.toString());
		}
	}

	/**
	 * Adds the bridge, type and source lists to the row.
	 *
	 * @param sourceSection section of the source list, so it can end the row
	 * @param onTargetChanged run after another source was chosen, may be null
	 */
	protected void addTarget(InlineActionContainer container, int sourceSection, Runnable onTargetChanged) {
		ArrayList<String> bridgeIps = new ArrayList<>();
		for (PhilipsHueBridge bridge : PhilipsHueApi.bridges) {
			bridgeIps.add(bridge.getIp());
		}
		if (getBridgeIp().isEmpty() && !bridgeIps.isEmpty()) {
			updateData(KEY_BRIDGE, bridgeIps.get(0));
		}
		container.addList(2, String.class, getBridgeIp(), bridgeIps, value -> {
			if (value != null && !value.equals(getBridgeIp())) {
				setTarget((String) value, getSourceType(), "", "");
				fillSources();
				sourceCombobox.setValue("");
			}
		});

		ArrayList<String> types = new ArrayList<>();
		types.add(HueSource.getSourceTypeName(HueSource.TYPE_LIGHT));
		types.add(HueSource.getSourceTypeName(HueSource.TYPE_ROOM));
		types.add(HueSource.getSourceTypeName(HueSource.TYPE_ZONE));
		container.addList(2, String.class, HueSource.getSourceTypeName(getSourceType()), types, value -> {
			int type = HueSource.getSourceTypeByString((String) value);
			if (type != getSourceType()) {
				setTarget(getBridgeIp(), type, "", "");
				fillSources();
				sourceCombobox.setValue("");
			}
		});

		sourceCombobox = container.addList(sourceSection, String.class, getSourceName(), new ArrayList<String>(), value -> {
			HueSource source = findSource((String) value);
			if (source != null && !source.id.equals(getSourceId())) {
				setTarget(getBridgeIp(), getSourceType(), source.id, source.name);
				if (onTargetChanged != null) {
					onTargetChanged.run();
				}
			}
			reEvaluateErrorLabel(errorLabel);
		});
		fillSources();
	}

	private void fillSources() {
		sourceCombobox.getItems().clear();
		PhilipsHueBridge bridge = PhilipsHueApi.getBridgeForIp(getBridgeIp());
		if (bridge != null) {
			for (HueSource source : bridge.getSources(getSourceType())) {
				sourceCombobox.getItems().add(source.name);
			}
		}
	}

	private HueSource findSource(String name) {
		PhilipsHueBridge bridge = PhilipsHueApi.getBridgeForIp(getBridgeIp());
		if (bridge != null && name != null) {
			for (HueSource source : bridge.getSources(getSourceType())) {
				if (source.name.equalsIgnoreCase(name)) {
					return source;
				}
			}
		}
		return null;
	}

	/**
	 * Adds a number field that stores its whole value under the key.
	 */
	protected ValueSpinner addSpinner(InlineActionContainer container, int section, String key, int min, int max, int step) {
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		StackPane spinnerContainer = new StackPane();
		spinnerContainer.setStyle("-fx-background-color: " + color + ";" + " -fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;"
				+ (section == InlineActionContainer.SECTION_END ? "-fx-background-radius: 0 10 10 0;" : "-fx-background-radius: 0 0 0 0;"));
		ValueSpinner spinner = new ValueSpinner();
		spinner.setMinValue(min);
		spinner.setMaxValue(max);
		spinner.setStepValue(step);
		spinner.setColor(colorSecond, color);
		spinner.setValue(((Number) getData(key)).intValue());
		spinner.setListener(value -> updateData(key, (int) value));
		spinnerContainer.getChildren().add(spinner);
		container.getChildren().add(spinnerContainer);
		return spinner;
	}

	@Override
	public String getTypeString() {
		return (String) getInfo(NAME);
	}

	@Override
	public String getUserDataString() {
		return getSourceName();
	}

	@Override
	public boolean isValid() {
		if (getSourceId().isEmpty()) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (getSourceId().isEmpty()) {
			return Messages.getString("HueAction.no_light_selected");
		}
		return super.getInvalidMessage();
	}
}
