/*
 * Stores a source name, a filter name and a target visibility for one filter, saves them as JSON,
 * and builds JavaFX rows for editing them. When a source is picked in a row's source dropdown, the
 * name is stored and a RequestObsFiltersOfSource is posted on the PubSub bus. The instance
 * registers itself on that bus in its constructor, so it receives ObsListOfFiltersAvailableEvent
 * replies. It keeps only replies for its current source, swaps in the new list and refills the
 * filter dropdown on the FX thread. Running the action posts RequestSetFilterVisibility: doAction
 * sends the stored flag, a button press sends true and a release sends false. cleanUp must be
 * called to stop receiving bus events.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.obs.msg.ObsListOfFiltersAvailableEvent;
import app.integrations.obs.msg.RequestObsFiltersOfSource;
import app.integrations.obs.msg.RequestSetFilterVisibility;
import app.utils.ColorUtil;
import app.utils.JavaFXUtils;
import app.utils.PubSub;
import app.utils.Tools;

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
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsSetSceneFilterVisibility  extends BaseAction {

	private static final long					serialVersionUID		= 2984811012975434859L;


	/**
	 * Written under "KEY_TYPE" by toJson, so the saved JSON records which action type it holds.
	 */
	public static final String					TYPE					= "OBS_SET_SCENE_FILTER_ACTION";

	/**
	 * Returned by getTypeString, so it becomes the bracketed prefix in toDetailedString.
	 */
	private static final String					PRETTY_TYPE				= "OBS Turn Filter";

	/**
	 * One index into the current theme, used for both the primary and the dark colour of this
	 * action.
	 */
	public static final int						THEME_COLOR_INDEX		= 9;

	/**
	 * The three KEY_ constants are the JSON field names read by fromJsonString. Changing their
	 * string values means saved data can no longer be read back.
	 */
	private static final String					KEY_FILTER_VALUE		= "KEY_FILTER";

	private static final String					KEY_SOURCE_VALUE		= "KEY_SOURCE_VALUE";

	private static final String					KEY_VISIBILITY_VALUE	= "KEY_VISIBILITY";

	/**
	 * Empty until set by a dropdown or by fromJsonString. isValid rejects an empty or blank value.
	 */
	private String								filterName				= "";

	private String								sourceName				= "";

	/**
	 * Used only by doAction. The button press and release handlers send fixed values instead.
	 */
	private boolean								visibility				= true;

	/**
	 * Written by the bus handler and read in FX-thread tasks, so it is volatile. It is replaced as
	 * a whole list, never changed in place, so a reader sees either the old list or the new one.
	 */
	private volatile ArrayList<String>			obsFilters				= new ArrayList<String>();

	/**
	 * Rebuilt by each layout call. Handlers and deferred refills act on whichever combo box was
	 * built last.
	 */
	private ComboBox<String>					obsSourcesComboBox;

	/**
	 * The instance created here is replaced as soon as either layout method runs.
	 */
	private ComboBox<String>					filterCombobox			= new ComboBox<String>();

	/**
	 * Built only by getActionLayout, because the hold layout has no visibility choice.
	 */
	private ComboBox<String>					visibilityCombobox		= new ComboBox<String>();


	public ObsSetSceneFilterVisibility() {
		// Registration is what lets onObsListOfFiltersAvailableEvent receive filter lists. It is
		// undone in cleanUp.
		PubSub.get().register(this);
	}


	@Override
	public void cleanUp() {
		// Without this, the bus keeps a reference to the action and keeps delivering filter events
		// to it.
		PubSub.get().unregister(this);
	}


	@Override
	public void doAction() {
		// The fields are read when the task runs, not when doAction is called. A source, filter or
		// visibility changed in between is what gets sent.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				PubSub.get().post(new RequestSetFilterVisibility(sourceName, filterName, visibility));
			}
		});
	}


	@Override
	public void doButtonDown() {
		// Press-and-hold behaviour: the filter is turned on here and off in doButtonUp, whatever
		// the visibility field says.
		PubSub.get().post(new RequestSetFilterVisibility(sourceName, filterName, true));
	}


	@Override
	public void doButtonUp() {
		PubSub.get().post(new RequestSetFilterVisibility(sourceName, filterName, false));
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
		// Keys that are missing leave the current values unchanged. For example, JSON with only
		// KEY_SOURCE_VALUE keeps the old filter name and visibility.
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has(KEY_FILTER_VALUE)) {
			this.filterName = jsonObject.getString(KEY_FILTER_VALUE);
		}
		if (jsonObject.has(KEY_SOURCE_VALUE)) {
			this.sourceName = jsonObject.getString(KEY_SOURCE_VALUE);
		}
		if (jsonObject.has(KEY_VISIBILITY_VALUE)) {
			this.visibility = jsonObject.getBoolean(KEY_VISIBILITY_VALUE);
		}
	}


	@Override
	public String toDetailedString() {
		// With source "Cam" this gives "[OBS Turn Filter] Scene:      Source: Cam".
		return "[" + getTypeString() + "] " + getUserDataString();
	}


	public void setFilterName(String filterName) {
		this.filterName = filterName;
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
		// Only the source name is included. The filter name and visibility are not.
		return "Scene:      " + "Source: " + sourceName;
	}


	@Override
	public Color getColorPrimary() {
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
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom) {
		// The theme colours are turned into hex strings so they can be put into the inline CSS
		// below.
		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		HBox line = new HBox(0);

		//label
		Label ifPrefix = new Label(Messages.getString("ObsSetSceneFilterVisibility.prefix"));
		// Only the left corners take the override radii, which lets the row join up with whatever
		// sits to its left.
		ifPrefix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: " + overrideRadiusLeftTop
		        + " 0 0 " + overrideRadiusLeftBottom + ";"
		        + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

		line.getChildren().add(ifPrefix);

		//actual source
		StackPane sourceContainer = new StackPane();
		sourceContainer.setStyle("-fx-background-color: " + color + ";"
		        + "\t-fx-pref-height: 36px;"
		        + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");

		obsSourcesComboBox = new ComboBox<String>();
		obsSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";"
		        + "-fx-background-radius: 10 10 10 10;"
		        + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");

		// Cells are reused, so an empty cell must clear both its text and its style, or it would
		// keep showing an old item.
		obsSourcesComboBox.setCellFactory(listView -> new ListCell<String>() {

			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (!empty && item != null) {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				} else {
					setText(null);
					setStyle(null);
				}
			}
		});

		// Picking a source stores it, asks for that source's filters and rechecks the error label.
		// The stored filter name is kept, so reloadFilters shows it again in the new list.
		obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				setSourceName(obsSourcesComboBox.getValue());
				requestFiltersForSource();
				reEvaluateErrorLabel(errorLabel);
			}
		});

		// Scenes from DataStore are added later, on the FX thread. If there are none and no source
		// is saved, a not-connected message is put in as the value through
		// JavaFXUtils.setValueWithoutAction.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsScenesStrings());
				if (obsSourcesComboBox.getItems().size() < 1) {
					if (Tools.isNullOrEmpty(sourceName)) {
						JavaFXUtils.setValueWithoutAction(obsSourcesComboBox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
					}
				}
			}
		});


		// Set before the items arrive. A JavaFX ComboBox can hold a value that is not in its list,
		// so a saved source still shows.
		obsSourcesComboBox.setValue(sourceName);

		sourceContainer.getChildren().add(obsSourcesComboBox);

		// A saved source asks for its filters right away, so the filter dropdown fills once the
		// reply arrives.
		if (sourceName != null && !sourceName.isEmpty()) {
			requestFiltersForSource();
		}

		line.getChildren().add(sourceContainer);



		Label filterPrefix = new Label(Messages.getString("ObsSetSourceFilterVisibility.filter_prefix")); //$NON-NLS-1$
		filterPrefix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 0 0 0 0;"
		        + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");


		line.getChildren().add(filterPrefix);

		//filter
		StackPane filterContainer = new StackPane();
		filterContainer.setStyle("-fx-background-color: " + color + ";"
		        + "\t-fx-pref-height: 36px;"
		        + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

		filterCombobox = new ComboBox<String>();
		filterCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
		        + "-fx-background-radius: 10 10 10 10;"
		        + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");

		filterCombobox.setCellFactory(listView -> new ListCell<String>() {

			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (!empty && item != null) {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				} else {
					setText(null);
					setStyle(null);
				}
			}
		});

		filterCombobox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				if (filterCombobox.getValue() != null) {
					setFilterName(filterCombobox.getValue());
				}

				reEvaluateErrorLabel(errorLabel);
			}
		});

		// First filled from the last known list. reloadFilters then refills it on the FX thread
		// and selects filterName.
		filterCombobox.getItems().addAll(obsFilters);

		reloadFilters();
		filterContainer.getChildren().add(filterCombobox);

		line.getChildren().add(filterContainer);

		//the actual value
		StackPane switchContainer = new StackPane();
		// Last segment of the row, so its right corners are rounded.
		switchContainer.setStyle("-fx-background-color: " + color + ";"
		        + "\t-fx-pref-height: 36px;"
		        + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

		visibilityCombobox = new ComboBox<String>();
		visibilityCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
		        + "-fx-background-radius: 10 10 10 10;"
		        + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");

		visibilityCombobox.setCellFactory(listView -> new ListCell<String>() {

			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (!empty && item != null) {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				} else {
					setText(null);
					setStyle(null);
				}
			}
		});

		// "On" maps to true and any other value maps to false. The strings must match the items
		// added below.
		visibilityCombobox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				setVisibility(visibilityCombobox.getValue().equals("On"));
			}
		});

		// Shows the stored flag: for example, visibility false shows "Off".
		visibilityCombobox.setValue(visibility ? "On" : "Off");


		visibilityCombobox.getItems().add("On");
		visibilityCombobox.getItems().add("Off");

		switchContainer.getChildren().add(visibilityCombobox);

		line.getChildren().add(switchContainer);
		// Every segment gets the same top and bottom margin, so the row keeps the spacing the
		// caller asked for.
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(filterPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(filterContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourceContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(switchContainer, new Insets(topMargin, 0, bottomMargin, 0));

		return line;
	}


	@Override
	public Pane getHoldLayout() {

		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		HBox line = new HBox(0);

		//label
		Label ifPrefix = new Label(Messages.getString("ObsSetSceneFilterVisibility.hold_prefix")); //$NON-NLS-1$
		// Unlike the action layout, the left corners use a fixed radius of 10 instead of the
		// override values.
		ifPrefix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 10 0 0 10;"
		        + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

		line.getChildren().add(ifPrefix);

		//actual source
		StackPane sourceContainer = new StackPane();
		sourceContainer.setStyle("-fx-background-color: " + color + ";"
		        + "\t-fx-pref-height: 36px;"
		        + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");

		obsSourcesComboBox = new ComboBox<String>();
		obsSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";"
		        + "-fx-background-radius: 10 10 10 10;"
		        + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");

		obsSourcesComboBox.setCellFactory(listView -> new ListCell<String>() {

			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (!empty && item != null) {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				} else {
					setText(null);
					setStyle(null);
				}
			}
		});

		obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				setSourceName(obsSourcesComboBox.getValue());
				requestFiltersForSource();
				reEvaluateErrorLabel(errorLabel);
			}
		});

		// Only fills the list. There is no not-connected fallback message here.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsScenesStrings());
			}
		});

		obsSourcesComboBox.setValue(sourceName);

		sourceContainer.getChildren().add(obsSourcesComboBox);

		if (sourceName != null && !sourceName.isEmpty()) {
			requestFiltersForSource();
		}

		line.getChildren().add(sourceContainer);



		Label filterPrefix = new Label(Messages.getString("ObsSetSourceFilterVisibility.filter_prefix")); //$NON-NLS-1$
		filterPrefix.setStyle("-fx-background-color: " + color + ";" + "-fx-background-radius: 0 0 0 0;"
		        + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");


		line.getChildren().add(filterPrefix);

		//filter
		StackPane filterContainer = new StackPane();
		// The filter container ends the hold row, so it takes the rounded right corners.
		filterContainer.setStyle("-fx-background-color: " + color + ";"
		        + "\t-fx-pref-height: 36px;"
		        + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

		filterCombobox = new ComboBox<String>();
		filterCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
		        + "-fx-background-radius: 10 10 10 10;"
		        + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");

		filterCombobox.setCellFactory(listView -> new ListCell<String>() {

			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (!empty && item != null) {
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				} else {
					setText(null);
					setStyle(null);
				}
			}
		});

		filterCombobox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				if (filterCombobox.getValue() != null) {
					setFilterName(filterCombobox.getValue());
				}

				reEvaluateErrorLabel(errorLabel);
			}
		});

		filterCombobox.getItems().addAll(obsFilters);

		reloadFilters();
		filterContainer.getChildren().add(filterCombobox);

		line.getChildren().add(filterContainer);

		return line;
	}


	/**
	 * Sends the current sourceName. The reply comes back through onObsListOfFiltersAvailableEvent.
	 */
	protected void requestFiltersForSource() {
		PubSub.get().post(new RequestObsFiltersOfSource(sourceName));
	}


	/**
	 * Clears and refills the latest filter combo box on the FX thread. It selects filterName even
	 * if the new list does not contain it.
	 */
	private void reloadFilters() {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				filterCombobox.getItems().clear();
				for (String filter : obsFilters) {
					filterCombobox.getItems().add(filter);
				}
				if (filterName != null) {
					filterCombobox.setValue(filterName);
				}
			}
		});

	}


	/**
	 * Every registered instance gets every filter list, and ignores those of another source.
	 */
	@Subscribe
	public void onObsListOfFiltersAvailableEvent(ObsListOfFiltersAvailableEvent event) {
		// Objects.equals treats two nulls as equal and does not throw when sourceName is null.
		if (!Objects.equals(sourceName, event.getSourceName())) {
			return;
		}
		// The list is copied first and then swapped in with one assignment, so readers never see
		// it half built.
		ArrayList<String> filters = new ArrayList<String>();
		for (String filter : event.getListOfFilters()) {
			filters.add(filter);
		}
		obsFilters = filters;
		reloadFilters();
	}

	@Override
	public boolean isValid() {
		// trim makes a blank name such as "  " count as missing.
		if (sourceName == null || sourceName.trim().isEmpty()) {
			return false;
		}
		if(filterName == null || filterName.trim().isEmpty()) {
			return false;
		}
		return super.isValid();
	}
	
	

	@Override
	public String getInvalidMessage() {
		// Checks run in the same order as isValid, so the message matches the first reason the
		// action is invalid.
		if (sourceName == null || sourceName.trim().isEmpty()) {
			return Messages.getString("BadAction.source_filter_visibility_no_source");
		}
		if(filterName == null || filterName.trim().isEmpty()) {
			return Messages.getString("BadAction.source_filter_visibility_no_filter_name");
		}
		return super.getInvalidMessage();
	}
	

}
