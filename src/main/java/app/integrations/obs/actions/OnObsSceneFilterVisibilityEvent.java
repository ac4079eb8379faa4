/*
 * Describes an event that fires when a filter on a chosen OBS scene is switched on or off;
 * doAction does nothing, and isEvent and isEditable mark it as a non-editable event. The object
 * holds a scene name, a filter name and an on/off flag. It writes them to JSON and reads them
 * back. getActionLayout builds an editor row of labels and three combo boxes. Picking a scene
 * posts a RequestObsFiltersOfSource on PubSub, and the matching ObsListOfFiltersAvailableEvent
 * comes back to this same instance, which then refills the filter box on the JavaFX thread.
 * isSameAsState tests a state id and value against the stored choice.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.states.States;
import app.core.themes.ThemeUtil;
import app.integrations.obs.msg.ObsListOfFiltersAvailableEvent;
import app.integrations.obs.msg.RequestObsFiltersOfSource;
import app.utils.ColorUtil;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Objects;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class OnObsSceneFilterVisibilityEvent extends BaseAction {
    private static final long serialVersionUID = 2134792867975432919L;

    /**
     * Written under "KEY_TYPE" by toJson next to the three user values.
     */
    public static final String TYPE = "OBS_SCENE_FILTER_EVENT";
    private static final String PRETTY_TYPE = "When OBS Scene Filter";
    public static final int THEME_COLOR_INDEX = 0;

    /**
     * The JSON key strings do not all match the constant names: the filter is stored under
     * "KEY_FILTER" and the flag under "KEY_VISIBILITY".
     */
    private static final String KEY_FILTER_VALUE = "KEY_FILTER";
    private static final String KEY_SOURCE_VALUE = "KEY_SOURCE_VALUE";
    private static final String KEY_VISIBILITY_VALUE = "KEY_VISIBILITY";

    /**
     * Starts empty. An empty filter name is also what the editor stores after a new scene is
     * picked, until a filter is chosen.
     */
    private String filterName = "";
    private String sourceName = "";
    private boolean visibility = true;
    private ArrayList<String> obsSources = new ArrayList<>();
    /**
     * Latest filter names received for sourceName. It is replaced only inside Platform.runLater,
     * so it is read and written on the JavaFX thread.
     */
    private ArrayList<String> obsFilters = new ArrayList<>();

    /**
     * Stays null until getActionLayout runs. Each call to getActionLayout builds a new box.
     */
    private ComboBox<String> obsSourcesComboBox;
    /**
     * Replaced by a new box on each getActionLayout call. reloadFilters reads this field when its
     * queued task runs, so it fills whichever box is current at that moment.
     */
    private ComboBox<String> filterCombobox = new ComboBox<>();
    private ComboBox<String> visibilityCombobox = new ComboBox<>();

    public OnObsSceneFilterVisibilityEvent() {
        // The instance is registered with the bus as soon as it is built, so it gets every filter
        // list posted. It keeps getting them until cleanUp unregisters it.
        PubSub.get().register(this);
    }

    @Override
    public void cleanUp() {
        PubSub.get().unregister(this);
    }

    @Override
    public void doAction() {
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("KEY_TYPE", TYPE);
        jsonObject.put(KEY_SOURCE_VALUE, sourceName);
        jsonObject.put(KEY_FILTER_VALUE, filterName);
        jsonObject.put(KEY_VISIBILITY_VALUE, visibility);

        return jsonObject;
    }

    @Override
    public void fromJsonString(String jsonString) {
        JSONObject jsonObject = new JSONObject(jsonString);

        // Each key is optional, and a missing key leaves the field as it is. For example, JSON
        // holding only KEY_SOURCE_VALUE keeps the filter as "" and visibility as true.
        if (jsonObject.has(KEY_FILTER_VALUE)) {
            filterName = jsonObject.getString(KEY_FILTER_VALUE);
        }
        if (jsonObject.has(KEY_SOURCE_VALUE)) {
            sourceName = jsonObject.getString(KEY_SOURCE_VALUE);
        }
        if (jsonObject.has(KEY_VISIBILITY_VALUE)) {
            visibility = jsonObject.getBoolean(KEY_VISIBILITY_VALUE);
        }
    }

    @Override
    public String toDetailedString() {
        // For a scene named Main this gives "[When OBS Scene Filter] Scene: Main"; the filter name
        // and the flag are not part of it.
        return "[" + getTypeString() + "] " + getUserDataString();
    }

    public void setFilterName(String filterName) {
        // A null argument keeps the previous name, for example when the filter box has no value.
        // setSourceName has no such check.
        if (filterName != null) {
            this.filterName = filterName;
        }
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public String getTypeString() {
        return PRETTY_TYPE;
    }

    @Override
    public String getUserDataString() {
        return "Scene: " + sourceName;
    }

    @Override
    public Color getColorPrimary() {

        // Both colours use slot 0 of the current theme's palette.
        return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
    }

    @Override
    public Color getColorPrimaryDark() {
        return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isEvent() {
        return true;
    }

    @Override
    public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
        String color = ColorUtil.getHexStringFromColor(getColorPrimary());
        String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

        // The children are added in this order: type label, scene box, filter box, "becomes
        // turned" label, On/Off box. Only the first label rounds its top-left corner and only the
        // last container rounds its top-right, so the row reads as one rounded strip.
        HBox line = new HBox(0);

        Label ifPrefix = new Label(getTypeString());
        ifPrefix.setStyle(
                "-fx-background-color: " + color + ";" +
                        "-fx-background-radius: 10 0 0 0;" +
                        " -fx-pref-height: 36px;" +
                        "-fx-padding: 0 0 0 20;" +
                        "-fx-text-fill: #ffffff;"
        );
        line.getChildren().add(ifPrefix);

        StackPane sourceContainer = new StackPane();
        sourceContainer.setStyle(
                "-fx-background-color: " + color + ";" +
                        "	-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-text-fill: #ffffff;"
        );

        obsSourcesComboBox = new ComboBox();
        obsSourcesComboBox.setStyle(
                "-fx-background-color: " + colorSecond + ";" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-border-width: 0px;" +
                        "-fx-text-fill: #ffffff;"

        );
        obsSourcesComboBox.setCellFactory(lv -> new ListCell<String>() {

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle("-fx-background-color: " + colorSecond + ";");
                }
            }
        });
        obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // A new scene makes the old filter meaningless. The name is stored first so that
                // requestFiltersForSource asks about the new scene. Then the filter box and
                // filterName are blanked so that no filter from the old scene stays selected.
                setSourceName(obsSourcesComboBox.getValue());
                requestFiltersForSource();
                filterCombobox.setValue("");
                filterName="";
            }


        });
        // Scene names are added in a later JavaFX pulse. The value set just below can therefore
        // show before the list holds it, because a ComboBox value need not be one of its items.
        Platform.runLater(
                new Runnable() {
                    @Override
                    public void run() {
                        obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsScenesStrings());
                    }
                }
        );

        obsSourcesComboBox.setValue(sourceName);

        sourceContainer.getChildren().add(obsSourcesComboBox);

        // Filters are requested only for a known scene. A new action with an empty scene name
        // posts nothing until a scene is chosen.
        if (sourceName != null && !sourceName.isEmpty()) {
            requestFiltersForSource();
        }


        line.getChildren().add(sourceContainer);

        StackPane filterContainer = new StackPane();
        filterContainer.setStyle(
                "-fx-background-color: " + color + ";" +
                        "	-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-background-radius: 0 0 0 0;" +
                        "-fx-text-fill: #ffffff;"

        );

        filterCombobox = new ComboBox<>();
        filterCombobox.setStyle(
                "-fx-background-color: " + colorSecond + ";" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-border-width: 0px;" +
                        "-fx-text-fill: #ffffff;"
        );

        filterCombobox.setCellFactory(lv -> new ListCell<String>() {

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle("-fx-background-color: " + colorSecond + ";");
                }
            }
        });
        filterCombobox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                setFilterName(filterCombobox.getValue());
            }
        });

        // Cached filters are shown at once. reloadFilters then queues a refresh that clears and
        // refills the box and sets filterName again.
        filterCombobox.getItems().addAll(obsFilters);
        filterCombobox.setValue(filterName);
        reloadFilters();

        filterContainer.getChildren().add(filterCombobox);

        line.getChildren().add(filterContainer);

        Label sourcePrefix = new Label("becomes turned");
        sourcePrefix.setStyle(
                "-fx-background-color: " + color + ";" +
                        "-fx-background-radius: 0 0 0 0;" +
                        " -fx-pref-height: 36px;" +
                        "-fx-padding: 0 0 0 0;" +
                        "-fx-text-fill: #ffffff;"
        );
        line.getChildren().add(sourcePrefix);

        StackPane switchContainer = new StackPane();
        switchContainer.setStyle(
                "-fx-background-color: " + color + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-background-radius: 0 10 0 0;" +

                        "-fx-text-fill: #ffffff;"
        );

        visibilityCombobox = new ComboBox();
        visibilityCombobox.setStyle(
                "-fx-background-color: " + colorSecond + ";" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-border-width: 0px;" +
                        "-fx-text-fill: #ffffff;"
        );

        visibilityCombobox.setCellFactory(lv -> new ListCell<String>() {

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setStyle(null);
                } else {
                    setText(item);
                    setStyle("-fx-background-color: " + colorSecond + ";");
                }
            }
        });
        visibilityCombobox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Only the exact item "On" gives true; "Off" gives false.
                setVisibility(visibilityCombobox.getValue().equals("On"));
            }
        });

        // The value is set before the two items exist. It still shows because the value is
        // independent of the item list.
        visibilityCombobox.setValue(visibility ? "On" : "Off");
        visibilityCombobox.getItems().add("On");
        visibilityCombobox.getItems().add("Off");
        switchContainer.getChildren().add(visibilityCombobox);

        line.getChildren().add(switchContainer);

        // Margins are vertical only, so the five pieces touch side by side and the caller's top
        // and bottom spacing applies to each.
        HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(sourcePrefix, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(filterContainer, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(sourceContainer, new Insets(topMargin, 0, bottomMargin, 0));
        HBox.setMargin(switchContainer, new Insets(topMargin, 0, bottomMargin, 0));


        return line;
    }

    protected void requestFiltersForSource() {
        // The request carries the current sourceName. The answer arrives asynchronously through
        // onObsListOfFiltersAvailableEvent, which drops lists for any other scene.
        PubSub.get().post(new RequestObsFiltersOfSource(sourceName));
    }

    private void reloadFilters() {
        Platform.runLater(
                new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the items can reset the box's selection. setValue runs after
                        // the refill to restore filterName, unless it is null.
                        filterCombobox.getItems().clear();
                        filterCombobox.getItems().addAll(obsFilters);
                        if (filterName != null) {
                            filterCombobox.setValue(filterName);
                        }
                    }
                }
        );
    }


    /**
     * The list may be posted from a thread other than the JavaFX one, so obsFilters is changed
     * only inside runLater. reloadFilters queues one more task, so the combo box is refilled after
     * this copy is done. A list for another scene is ignored.
     */
    @Subscribe
    public void onObsListOfFiltersAvailableEvent(ObsListOfFiltersAvailableEvent event) {
        // Objects.equals also matches when both names are null instead of throwing.
        if (!Objects.equals(sourceName, event.getSourceName())) {
            return;
        }
        Platform.runLater(
                new Runnable() {
                    @Override
                    public void run() {
                        // The list is emptied and refilled in place rather than replaced, so the
                        // obsFilters field keeps referring to the same list object.
                        obsFilters.clear();
                        for(String filter: event.getListOfFilters()) {
                            obsFilters.add(filter);
                        }
                        reloadFilters();
                    }
                }
        );
    }

    public boolean isSameAsState(String id, String stringValue) {
        // The id to match is the filter-visibility state id followed directly by the scene name
        // and then the filter name, with no separator, compared ignoring case. For scene "Main"
        // and filter "Blur" it must equal that state id + "MainBlur".
        if (
                (States.STATE_OBS_FILTER_SOURCE_VISIBILITY.id + sourceName + filterName).equalsIgnoreCase(id)
        ) {
            // "Visible" in any case means on, and every other value means off. For example,
            // "visible" with visibility true gives true, and "Hidden" with visibility true gives
            // false.
            boolean checkValue = stringValue.equalsIgnoreCase("Visible");
            if (checkValue && visibility) {
                return true;
            } else if (!checkValue && !visibility) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
