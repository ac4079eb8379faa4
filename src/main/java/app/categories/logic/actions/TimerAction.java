/*
 * Describes a wait step that, when run, pauses for a stored amount converted to milliseconds. The
 * value, its unit and the timer system live in the inherited data map under three keys and are
 * seeded in the constructor. getDescription and getTimerValueInMs read them back. getActionLayout
 * builds an inline editor whose callbacks write user changes into the same keys through
 * updateData. Unit ids that match no constant are treated as milliseconds, and unknown system ids
 * select the default system in the list, but getDescription reports an unknown system as an error.
 */
package app.categories.logic.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.objects.IntString;
import app.frames.Messages;
import app.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.HBox;

public class TimerAction extends BaseAction {

	private static final long serialVersionUID = -6757410736726020433L;
	/**
	 * Timer system ids stored under KEY_TIMER_SYSTEM and offered in the layout's second list.
	 */
	public static final int TIMER_SYSTEM_DEFAULT = 1;
	public static final int TIMER_SYSTEM_EXPERIMENTAL = 2;
	/**
	 * Unit ids stored under KEY_TIMER_TYPE; getTimerValueInMs multiplies the value by 1, 1000 or
	 * 60000 for these.
	 */
	public final static int MILLISECONDS = 0;
	public final static int SECONDS = 1;
	public final static int MINUTES = 2;
	public final static String TYPE = "TIMER_ACTION";
	/**
	 * Contexts in which this action may be placed, filled once by the static block below.
	 */
	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		IS_ALLOWED_IN.add(BaseAction.ALLOWED_IN_ONPRESS);
		IS_ALLOWED_IN.add(BaseAction.ALLOWED_IN_ONEVENT);
		IS_ALLOWED_IN.add(BaseAction.ALLOWED_IN_GLOBAL_EVENTS);
		IS_ALLOWED_IN.add(BaseAction.ALLOWED_IN_FLOW_TEMPLATES);
	}

	private final static String KEY_TIMER_VALUE = "KEY_TIMER_VALUE";
	private final static String KEY_TIMER_TYPE = "TT";
	private final static String KEY_TIMER_SYSTEM = "kTS";

	public TimerAction() {
		super();
		setInfo("kActionType", TYPE);
		setInfo("kName", "Wait for");
		setInfo("kColorIndex", 1);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		// These defaults give a 100 millisecond wait on the default system.
		addData(KEY_TIMER_VALUE, 100);
		addData(KEY_TIMER_TYPE, MILLISECONDS);
		addData(KEY_TIMER_SYSTEM, TIMER_SYSTEM_DEFAULT);
	}

	/**
	 * Builds a text such as "Wait for [5 seconds] using the default system " from the name info
	 * and the three data values, always ending with a space. An unknown unit prints as
	 * milliseconds, while an unknown system prints as an error.
	 */
	@Override
	public String getDescription(int type) {
		String result = (String) getInfo("kName");
		result += " [" + (int) getData(KEY_TIMER_VALUE) + " ";
		switch ((int) getData(KEY_TIMER_TYPE)) {
			case SECONDS:
				result += "seconds] ";
				break;
			case MINUTES:
				result += "minutes] ";
				break;
			case MILLISECONDS:
			default:
				result += "milliseconds] ";
				break;
		}
		switch ((int) getData(KEY_TIMER_SYSTEM)) {
			case TIMER_SYSTEM_DEFAULT:
				result += "using the default system ";
				break;
			case TIMER_SYSTEM_EXPERIMENTAL:
				result += "using the experimental system ";
				break;
			default:
				result += "unknown system <error> ";
		}
		return result;
	}

	public int getTimerValue() {
		return (int) getData(KEY_TIMER_VALUE);
	}

	@Override
	public void doAction() {
		// The stored value is converted first, so 2 with SECONDS waits 2000 ms.
		int total = getTimerValueInMs();
		Tools.waitBlockingFor(total);
	}

	public int getTimerSystem() {
		return (int) getData(KEY_TIMER_SYSTEM);
	}

	/**
	 * Returns an inline editor whose controls each write straight back into the data map, so the
	 * action reflects edits without a separate save step.
	 */
	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
		int overrideRadiusLeftBottom) {
		ArrayList<IntString> timeOptions = new ArrayList<>();
		timeOptions.add(new IntString(TimerAction.MILLISECONDS, Messages.getString("Time.milliseconds")));
		timeOptions.add(new IntString(TimerAction.SECONDS, Messages.getString("Time.seconds")));
		timeOptions.add(new IntString(TimerAction.MINUTES, Messages.getString("Time.minutes")));

		ArrayList<IntString> systemOptions = new ArrayList<>();
		systemOptions.add(new IntString(TimerAction.TIMER_SYSTEM_DEFAULT,
			Messages.getString("TimerAction.system_item_default")));
		systemOptions.add(new IntString(TimerAction.TIMER_SYSTEM_EXPERIMENTAL,
			Messages.getString("TimerAction.system_item_experimental")));

		InlineActionContainer container = new InlineActionContainer(this);

		container.addLabel(1, Messages.getString("TimerAction.label_wait_for"), true);

		container.addSimpleText(2, (int) getData(KEY_TIMER_VALUE) + "", newValue -> {
			// Text that does not parse as an int, including an empty field, resets the value to
			// 100 instead of keeping the previous one.
			int time = 100;
			try {
				time = Integer.parseInt((String) newValue);
			} catch (NumberFormatException e) {
				// nothing to do.
			}
			updateData(KEY_TIMER_VALUE, time);
		});

		// The preselected entry is rebuilt from the stored id so it shows the matching localized
		// label; unknown ids preselect milliseconds.
		container.addList(2, IntString.class, getPairFromId((int) getData(KEY_TIMER_TYPE)), timeOptions,
			newValue -> updateData(KEY_TIMER_TYPE, ((IntString) newValue).getKey()));

		container.addLabel(2, Messages.getString(
			"TimerAction.label_using_timer_system"), true);

		container.addList(3, IntString.class, getSystemOptionsPairFromId((int) getData(KEY_TIMER_SYSTEM)),
			systemOptions, newValue -> updateData(KEY_TIMER_SYSTEM, ((IntString) newValue).getKey()));

		return container;
	}

	/**
	 * Maps a unit id to an entry with the same key and label as in the time options list,
	 * defaulting to milliseconds.
	 */
	private IntString getPairFromId(int id) {
		switch (id) {
			case SECONDS:
				return new IntString(TimerAction.SECONDS, Messages.getString("Time.seconds"));
			case MINUTES:
				return new IntString(TimerAction.MINUTES, Messages.getString("Time.minutes"));
			case MILLISECONDS:
			default:
				return new IntString(TimerAction.MILLISECONDS, Messages.getString("Time.milliseconds"));
		}
	}

	/**
	 * Maps a system id to its list entry; any id other than the experimental one selects the
	 * default system.
	 */
	private IntString getSystemOptionsPairFromId(int id) {
		switch (id) {
			case TimerAction.TIMER_SYSTEM_EXPERIMENTAL:
				return new IntString(TimerAction.TIMER_SYSTEM_EXPERIMENTAL, Messages.getString(
					"TimerAction.system_item_experimental"));
			case TimerAction.TIMER_SYSTEM_DEFAULT:
			default:
				return new IntString(TimerAction.TIMER_SYSTEM_DEFAULT, Messages.getString(
					"TimerAction.system_item_default"));
		}
	}

	/**
	 * Converts the stored value to milliseconds by unit, e.g. 3 with MINUTES gives 3 * 60000 =
	 * 180000; unknown units leave the value as it is.
	 */
	public int getTimerValueInMs() {
		int total = (int) getData(KEY_TIMER_VALUE);
		switch ((int) getData(KEY_TIMER_TYPE)) {
			case TimerAction.SECONDS:
				total *= 1000;
				break;
			case TimerAction.MINUTES:
				total *= (60 * 1000);
				break;
			case TimerAction.MILLISECONDS:
			default:
				break;
		}
		return total;
	}

}
