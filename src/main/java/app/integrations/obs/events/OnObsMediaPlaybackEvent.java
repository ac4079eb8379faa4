/*
 * Posts a PreviousMedia request for one chosen OBS source on the PubSub bus when run. The
 * constructor registers its metadata and seeds an empty source under KEY_SOURCE. The inline layout
 * lets the user pick that source from the DataStore's OBS source list and writes the choice back
 * through updateData. isValid and getInvalidMessage reject the action while the source is blank.
 */
package app.integrations.obs.events;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.obs.ObsActionDataSet;
import app.integrations.obs.msg.ObsActionMessage;
import app.utils.PubSub;

import javafx.scene.layout.Pane;

public class OnObsMediaPlaybackEvent extends BaseAction {
	public static final String TYPE = "OBS_MEDIA_PREVIOUS_ACTION";
	private static final String KEY_SOURCE = "kS";

	public OnObsMediaPlaybackEvent() {
		setInfo("kActionType", TYPE);
		setInfo("kName", Messages.getString("ObsAction.title_media_previous"));
		setInfo("kColorIndex", 9);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", false);

		// Starts as an empty string, so a new instance is invalid until a source is picked.
		addData(KEY_SOURCE, "");
	}

	@Override
	public void doAction() {
		// The source is read at run time, so a choice made in the layout after construction is the
		// one sent.
		PubSub.get().post(new ObsActionMessage("PreviousMedia", new ObsActionDataSet("sourceName", getData(KEY_SOURCE))));
	}

	@Override
	public Pane getActionLayout(final int radius, final int topMargin, final int bottomMargin,
			final int overrideRadiusLeftTop, final int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("ObsAction.prefix_media_previous"));
		// The list opens on the stored source, and each selection writes straight back to
		// KEY_SOURCE.
		container.addList(3, String.class, (String)getData(KEY_SOURCE),
				DataStore.getInstance().getObsSources(), (value) -> {
					updateData(KEY_SOURCE, (String) value);
				});

		return container;
	}

	@Override
	public boolean isValid() {
		String sourceName = (String)getData(KEY_SOURCE);
		// A null or whitespace-only name counts as missing; only a non-blank source goes on to the
		// base checks.
		if (sourceName == null || sourceName.trim().isEmpty())
		{
			return false;
		}

		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		String sourceName = (String)getData(KEY_SOURCE);
		// Uses the same test as isValid, so the message names the reason the action was rejected.
		if (sourceName == null || sourceName.trim().isEmpty())
		{
			return Messages.getString("BadAction.no_obs_source_selected");
		}

		return super.getInvalidMessage();
	}
}
