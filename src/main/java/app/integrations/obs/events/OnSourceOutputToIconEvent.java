package app.integrations.obs.events;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Event that shows the live image of an OBS source or scene as the button's icon. It runs nothing
 * itself: when a page is shown, PageManager posts a listener for each button holding this event
 * and a thread then fetches a screenshot every interval milliseconds.
 */
public class OnSourceOutputToIconEvent extends BaseAction {

	private static final long serialVersionUID = 4716265932286015734L;

	public static final String TYPE = "ON_SOURCE_OUTPUT_TO_ICON";
	public static final int THEME_COLOR_INDEX = 0;

	/**
	 * The stored qualities; the video thread compares them ignoring case.
	 */
	public static final String QUALITY_HIGH = "high";
	public static final String QUALITY_MEDIUM = "medium";
	public static final String QUALITY_LOW = "low";

	private static final String KEY_SOURCE = "kS";
	private static final String KEY_INTERVAL = "kI";
	private static final String KEY_QUALITY = "kQ";

	public OnSourceOutputToIconEvent() {
		super();
		setInfo("kActionType", TYPE);
		setInfo("kName", Messages.getString("TouchObjectFrame.MenuItem_obs_on_source_to_icon"));
		setInfo("kColorIndex", THEME_COLOR_INDEX);
		setInfo("kIsEvent", true);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_SOURCE, "");
		addData(KEY_INTERVAL, 1000);
		addData(KEY_QUALITY, QUALITY_MEDIUM);
	}

	@Override
	public void doAction() {
		// NA
	}

	/**
	 * A scene or source name, or one of the localized entries for the current program or preview
	 * scene.
	 */
	public String getSourceName() {
		return (String) getData(KEY_SOURCE);
	}

	/**
	 * Milliseconds between two screenshots. Loaded JSON holds the number as an Integer or a Long.
	 */
	public long getInterval() {
		return ((Number) getData(KEY_INTERVAL)).longValue();
	}

	/**
	 * "high", "medium" or "low".
	 */
	public String getQuality() {
		return (String) getData(KEY_QUALITY);
	}

	@Override
	public String getUserDataString() {
		return getInfo("kName") + ": " + getSourceName();
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> sources = new ArrayList<>();
		sources.add(Messages.getString("OnSourceOutputToIconEvent.current_scene"));
		sources.add(Messages.getString("OnSourceOutputToIconEvent.current_preview_scene"));
		sources.addAll(DataStore.getInstance().getObsScenesStrings());
		sources.addAll(DataStore.getInstance().getObsSources());

		// Shown in the order of qualityValues; the chosen index selects the stored literal.
		ArrayList<String> qualityValues = new ArrayList<>();
		qualityValues.add(QUALITY_HIGH);
		qualityValues.add(QUALITY_MEDIUM);
		qualityValues.add(QUALITY_LOW);
		ArrayList<String> qualities = new ArrayList<>();
		qualities.add(Messages.getString("OnSourceOutputToIconEvent.quality_high"));
		qualities.add(Messages.getString("OnSourceOutputToIconEvent.quality_medium"));
		qualities.add(Messages.getString("OnSourceOutputToIconEvent.quality_low"));
		int qualityIndex = Math.max(0, qualityValues.indexOf(getQuality().toLowerCase()));

		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("OnSourceOutputToIconEvent.prefix"));
		container.addList(2, String.class, getSourceName(), sources, newValue -> {
			updateData(KEY_SOURCE, (String) newValue);
		});
		container.addLabel(2, Messages.getString("OnSourceOutputToIconEvent.label_interval"));
		// Text that is not a whole number keeps the last interval.
		container.addSimpleText(2, getInterval() + "", newValue -> {
			try {
				updateData(KEY_INTERVAL, Long.parseLong(((String) newValue).trim()));
			} catch (NumberFormatException e) {
			}
		});
		container.addLabel(2, Messages.getString("OnSourceOutputToIconEvent.label_quality"));
		container.addList(3, String.class, qualities.get(qualityIndex), qualities, newValue -> {
			updateData(KEY_QUALITY, qualityValues.get(Math.max(0, qualities.indexOf(newValue))));
		});
		return container;
	}
}
