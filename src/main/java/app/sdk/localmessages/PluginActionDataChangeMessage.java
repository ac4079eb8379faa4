package app.sdk.localmessages;

/**
 * Posted when a plugin changes the allowed range of a number value of one of its actions.
 */
public class PluginActionDataChangeMessage {

	private final String pluginId;
	private final String actionId;
	private final String dataId;
	private final double minValue;
	private final double maxValue;

	public PluginActionDataChangeMessage(String pluginId, String actionId, String dataId, double minValue, double maxValue) {
		this.pluginId = pluginId;
		this.actionId = actionId;
		this.dataId = dataId;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getActionId() {
		return actionId;
	}

	public String getDataId() {
		return dataId;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}
}
