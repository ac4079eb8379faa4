/*
 * Defines an action that asks for the next media item on one chosen source. The constructor sets
 * the display info and an empty source name. getActionLayout shows a label and a dropdown of known
 * sources, and the choice is written into the action's data. doAction posts a NextMedia
 * ObsActionMessage with that stored name on the PubSub bus.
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

import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;

public class ObsMediaNextAction extends BaseAction {

    public static final String TYPE = "OBS_MEDIA_NEXT_ACTION";

    private static final String KEY_SOURCE = "kS";

    public ObsMediaNextAction() {
        super();
        setInfo("kActionType", TYPE);
        setInfo("kName", Messages.getString("ObsAction.title_media_next"));
        setInfo("kColorIndex", 9);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);
        addData(KEY_SOURCE, "");
    }

    @Override
    public void doAction() {
        // The source is read when the action runs, so the latest dropdown choice is sent; if no
        // choice was made, the empty string from the constructor goes out.
        PubSub.get().post(new ObsActionMessage("NextMedia", new ObsActionDataSet("sourceName", getData(KEY_SOURCE))));
    }

    @Override
    public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        InlineActionContainer container = new InlineActionContainer(this);
        container.addLabel(1, Messages.getString("ObsAction.prefix_media_next"));
        ComboBox<String> sourcesBox = container.addList(3, String.class, (String) getData(KEY_SOURCE), DataStore.getInstance().getObsSources(), newValue -> updateData(KEY_SOURCE, (String) newValue));
        // When there are no known sources and no saved choice, the box shows a not-connected
        // message instead of staying blank.
        if (sourcesBox.getItems().size() < 1 && Tools.isNullOrEmpty((String) getData(KEY_SOURCE)))
            JavaFXUtils.setValueWithoutAction(sourcesBox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));

        return container;
    }
}
