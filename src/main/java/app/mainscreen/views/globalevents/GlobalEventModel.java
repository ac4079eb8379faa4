package app.mainscreen.views.globalevents;

import app.core.api.actions.ActionFactory;
import app.core.api.actions.BaseAction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A global event: a named flow of actions that runs whenever its event happens, whichever page the
 * device shows. A cooldown keeps it from running again too soon, and a queue lane (0 to 5) makes
 * its runs wait for the other flows of that lane; -1 means not queued.
 */
public class GlobalEventModel
{
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_COOLDOWN = "cooldown";
	private static final String KEY_QUEUE = "queue";
	private static final String KEY_EVENT_INFO = "eventInfo";
	private static final String KEY_EVENT = "event";
	private static final String KEY_FLOW = "flow";

	private int id = -1;
	private String name;
	private boolean enabled = true;
	private long cooldownTime = 0;
	private int queueIndex = -1;
	private String eventInfoString;
	private BaseAction event;
	private ArrayList<BaseAction> flow = new ArrayList<>();

	public GlobalEventModel() {}

	/**
	 * The name, as the event list of SwitchEventOnOffAction shows it.
	 */
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Every key is optional, and a missing one leaves its default. The event and every flow entry
	 * are rebuilt by ActionFactory.
	 */
	public static GlobalEventModel createFromJson(JSONObject json)
	{
		GlobalEventModel model = new GlobalEventModel();

		model.setId(json.optInt(KEY_ID, -1));
		model.setName(json.optString(KEY_NAME, null));
		model.setEnabled(json.optBoolean(KEY_ENABLED, true));
		model.setCooldownTime(json.optLong(KEY_COOLDOWN, 0));
		model.setQueueIndex(json.optInt(KEY_QUEUE, -1));
		model.setEventInfoString(json.optString(KEY_EVENT_INFO, null));

		if(json.has(KEY_EVENT))
		{
			model.setEvent(ActionFactory.getActionFromJsonString(json.getJSONObject(KEY_EVENT).toString()));
		}

		if(json.has(KEY_FLOW))
		{
			JSONArray array = json.getJSONArray(KEY_FLOW);
			for(int i = 0; i < array.length(); i++)
			{
				BaseAction action = ActionFactory.getActionFromJsonString(array.getJSONObject(i).toString());
				if(action != null)
				{
					model.getFlow().add(action);
				}
			}
		}

		return model;
	}

	/**
	 * Writes every field under the keys that createFromJson reads.
	 */
	public JSONObject toJson()
	{
		JSONObject result = new JSONObject();

		result.put(KEY_ID, id);
		result.put(KEY_NAME, name);
		result.put(KEY_ENABLED, enabled);
		result.put(KEY_COOLDOWN, cooldownTime);
		result.put(KEY_QUEUE, queueIndex);
		result.put(KEY_EVENT_INFO, eventInfoString);

		if(event != null)
		{
			result.put(KEY_EVENT, event.toJson());
		}

		JSONArray array = new JSONArray();
		for(BaseAction action : flow)
		{
			array.put(action.toJson());
		}
		result.put(KEY_FLOW, array);

		return result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the time in milliseconds that must pass after a run before the next one
	 */
	public long getCooldownTime() {
		return cooldownTime;
	}

	public void setCooldownTime(long cooldownTime) {
		this.cooldownTime = cooldownTime;
	}

	/**
	 * @return the queue lane 0 to 5, or -1 when the flow is not queued
	 */
	public int getQueueIndex() {
		return queueIndex;
	}

	public void setQueueIndex(int queueIndex) {
		this.queueIndex = queueIndex;
	}

	/**
	 * @return the text of the event entry chosen in the flow editor, which finds the entry again
	 *         by it
	 */
	public String getEventInfoString() {
		return eventInfoString;
	}

	public void setEventInfoString(String eventInfoString) {
		this.eventInfoString = eventInfoString;
	}

	public BaseAction getEvent() {
		return event;
	}

	public void setEvent(BaseAction event) {
		this.event = event;
	}

	/**
	 * Returns the live list, not a copy; the flow editor edits it in place.
	 */
	public ArrayList<BaseAction> getFlow() {
		return flow;
	}

	public void setFlow(ArrayList<BaseAction> flow) {
		this.flow = flow;
	}
}
