/*
 * Defines an action that plays or pauses media on a chosen source. It keeps two data values: the
 * source name and a mode flag, where 0 means play and 1 means pause. getActionLayout offers a
 * play/pause dropdown and a source dropdown, and both write their values back. doAction posts a
 * PlayPauseMedia ObsActionMessage with the source name and a playPause boolean taken from the
 * flag.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.obs.ObsActionDataSet;
import app.integrations.obs.msg.ObsActionMessage;
import app.utils.JavaFXUtils;
import app.utils.PubSub;
import app.utils.Tools;

import java.util.ArrayList;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class ObsMediaPlayPauseAction extends BaseAction {

    public static final String TYPE = "OBS_MEDIA_PLAY_PAUSE_ACTION";
    private static final String KEY_SOURCE = "kS";
    /**
     * Data key for the mode flag; the constructor sets it to 0, which the layout shows as play.
     */
    private static final String KEY_ACTION = "kA";

    public ObsMediaPlayPauseAction() {
        super();
        setInfo("kActionType", TYPE);
        setInfo("kName", Messages.getString("ObsAction.title_media_play_pause"));
        setInfo("kColorIndex", 9);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);
        addData(KEY_SOURCE, "");
        addData(KEY_ACTION, 0);
    }

    @Override
    public void doAction() {
        // Flag 0 sends playPause false and any other value sends true. For example, choosing pause
        // in the dropdown stores 1, so playPause true is posted.
        if ((Integer) getData(KEY_ACTION) == 0) {
            PubSub.get().post(new ObsActionMessage("PlayPauseMedia", new ObsActionDataSet("sourceName", getData(KEY_SOURCE)), new ObsActionDataSet("playPause", false)));
        } else {
            PubSub.get().post(new ObsActionMessage("PlayPauseMedia", new ObsActionDataSet("sourceName", getData(KEY_SOURCE)), new ObsActionDataSet("playPause", true)));
        }
    }

    @Override
    public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        ArrayList<String> actionOptions = new ArrayList<>();
        actionOptions.add(Messages.getString("General_play"));
        actionOptions.add(Messages.getString("General_pause"));
        InlineActionContainer container = new InlineActionContainer(this);
        // The chosen text is compared with the localized play text, ignoring case; any other text,
        // including pause, stores 1.
        container.addList(1, String.class, (Integer) getData(KEY_ACTION) == 0 ? Messages.getString("General_play") : Messages.getString("General_pause"), actionOptions, newValue -> updateData(KEY_ACTION, ((String) newValue).equalsIgnoreCase(Messages.getString("General_play")) ? 0 : 1));
        container.addLabel(2, Messages.getString("ObsAction.label_media_play_pause"));
        ComboBox<String> sourcesBox = container.addList(3, String.class, (String) getData(KEY_SOURCE), DataStore.getInstance().getObsSources(), newValue -> updateData(KEY_SOURCE, (String) newValue));
        // When there are no known sources and no saved source, the box shows a not-connected
        // message rather than staying empty.
        if (sourcesBox.getItems().size() < 1 && Tools.isNullOrEmpty((String) getData(KEY_SOURCE)))
            JavaFXUtils.setValueWithoutAction(sourcesBox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));

        return container;
    }
}
