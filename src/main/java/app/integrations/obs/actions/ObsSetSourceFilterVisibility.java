/*
 * An action that posts a request to show or hide one named filter on one named source, holding the
 * source name, filter name and wanted visibility that it saves to and loads from JSON. It builds
 * two editor rows: the normal row lets the user pick source, filter and On/Off, and the hold row
 * picks only source and filter, because a button press posts visible and a release posts hidden.
 * Picking a source posts a request for that source's filters, and the list that comes back on the
 * bus is copied into obsFilters and then into the filter box on the JavaFX thread. Each instance
 * registers with PubSub when built and stays subscribed until cleanUp is called.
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

public class ObsSetSourceFilterVisibility extends BaseAction {

	private static final long serialVersionUID = 2134824012975434859L;
	/**
	 * Written under "KEY_TYPE" by toJson, so changing it changes how stored actions of this kind
	 * are recognised.
	 */
	public static final String TYPE = "OBS_SET_SOURCE_FILTER_ACTION";

	private static final String PRETTY_TYPE = "OBS Turn Filter";
	/**
	 * One index picks both the primary and the dark theme colour used for all the row backgrounds.
	 */
	public static final int THEME_COLOR_INDEX = 9;
	
	/**
	 * These key strings are what saved JSON holds, so renaming a value here stops older saved
	 * actions from loading their fields.
	 */
	private static final String KEY_FILTER_VALUE = "KEY_FILTER";
	private static final String KEY_SOURCE_VALUE = "KEY_SOURCE_VALUE";
	private static final String KEY_VISIBILITY_VALUE = "KEY_VISIBILITY";

	/**
	 * Empty defaults leave a new action invalid until a source and filter are chosen; visibility
	 * starts as true, shown as "On".
	 */
	private String filterName = "";
	private String sourceName = "";
	private boolean visibility = true;

	/**
	 * Last filter list received for the current sourceName; written by the bus handler and read by
	 * reloadFilters.
	 */
	private ArrayList<String> obsFilters = new ArrayList<>();

	/**
	 * These combo box fields are replaced each time a layout is built, so they point at the row
	 * built most recently.
	 */
	private ComboBox<String> obsSourcesComboBox;
	private ComboBox<String> filterCombobox = new ComboBox<String>();
	private ComboBox<String> visibilityCombobox = new ComboBox<String>();
	
	public ObsSetSourceFilterVisibility() {
		// Registration is what lets onObsListOfFiltersAvailableEvent receive filter lists; cleanUp
		// must undo it or the instance keeps getting events.
		PubSub.get().register(this);
	}

	@Override
	public void cleanUp() {
		PubSub.get().unregister(this);
	}

	@Override
	public void doAction() {
		// Posting is deferred to the JavaFX thread, and the three fields are read when the
		// runnable runs, not when doAction is called.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				PubSub.get().post(new RequestSetFilterVisibility(sourceName, filterName, visibility));
			}
		});
	}

	@Override
	public void doButtonDown() {
		// Hold mode ignores the visibility field: press always posts true and release always posts
		// false, straight from the calling thread.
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
		// Keys that are missing keep the current field values, while a key holding the wrong JSON
		// type makes the org.json getter throw.
		JSONObject jsonObject = new JSONObject(jsonString);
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
		// For source "Cam" this gives "[OBS Turn Filter] Scene:      Source: Cam", the fixed
		// blanks coming from getUserDataString.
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
		return "Scene: " + "    " + " Source: " + sourceName;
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

	/**
	 * Builds a row of prefix label, source box, filter label, filter box and On/Off box; only the
	 * first label takes the caller's left corner radii, and the last container rounds the right
	 * end.
	 */
	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin,
								int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {

		String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());

		HBox line = new HBox(0);

		// OBS PREFIX ------------------------------------------------
		Label ifPrefix = new Label(Messages.getString("ObsSetSourceFilterVisibility.prefix"));
		// The left corners use the override radii so the row can join a neighbouring shape; all
		// other corners stay square.
		ifPrefix.setStyle("-fx-background-color: " + color + ";" +
				"-fx-background-radius: " + overrideRadiusLeftTop + " 0 0 " + overrideRadiusLeftBottom + ";" +
				" -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);

		// Source ------------------------------------------------
		StackPane sourceContainer = new StackPane();
		sourceContainer.setStyle("-fx-background-color: " + color + ";"
				+ "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-text-fill: #ffffff;");

		obsSourcesComboBox = new ComboBox<>();
		obsSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";"
				+ "-fx-background-radius: 10 10 10 10;"		
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;");
		
		// Cells are reused, so an empty cell must clear both text and style or it keeps a stale
		// item's look.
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

		// A new pick stores the source, asks for its filters and re-checks the error label against
		// the changed fields.
		obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				setSourceName(obsSourcesComboBox.getValue());
				requestFiltersForSource();
				reEvaluateErrorLabel(errorLabel);
			}
		});

		// Items are loaded later on the JavaFX thread; if none exist and no source is saved, the
		// not-connected message is shown as the value through setValueWithoutAction so no source
		// is stored.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				
				obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsSources());
				
				if (obsSourcesComboBox.getItems().size() < 1) {
					
					if (Tools.isNullOrEmpty(sourceName)) {
						JavaFXUtils.setValueWithoutAction(obsSourcesComboBox, Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
					}
				}
			}
		});
		
		// The saved source is shown at once, before the deferred item load, since a ComboBox may
		// display a value that is not yet in its items.
		obsSourcesComboBox.setValue(sourceName);
		sourceContainer.getChildren().add(obsSourcesComboBox);

		// A saved source asks for its filters right away so the filter box can be filled without
		// the user picking again.
		if (sourceName != null && !sourceName.isEmpty()) {
			requestFiltersForSource();
		}

		line.getChildren().add(sourceContainer);

		// Filter PREFIX ------------------------------------------------
		Label filterPrefix = new Label(Messages.getString("ObsSetSourceFilterVisibility.filter_prefix"));
		filterPrefix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: 0 0 0 0;"
				+ " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		line.getChildren().add(filterPrefix);

		// Filter ------------------------------------------------
		StackPane filterContainer = new StackPane();
		filterContainer.setStyle("-fx-background-color: " + color + ";"
				+ "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");

		filterCombobox = new ComboBox<>();

		filterCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;");
		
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
				// A null value is ignored so that an emptied box does not wipe the stored filter
				// name; the error label is re-checked either way.
				if (filterCombobox.getValue() != null) {
					setFilterName(filterCombobox.getValue());
				}
				reEvaluateErrorLabel(errorLabel);
			}
		});

		// The current list is shown now, and reloadFilters later replaces it and reselects
		// filterName once the JavaFX thread runs.
		filterCombobox.getItems().addAll(obsFilters);
		reloadFilters();


		filterContainer.getChildren().add(filterCombobox);

		line.getChildren().add(filterContainer);

		// Switch POSTFIX -----------------------------------------------
		StackPane switchContainer = new StackPane();

		switchContainer.setStyle("-fx-background-color: " + color + ";"
				+ "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 10 10 0;"
				+ "-fx-text-fill: #ffffff;");

		visibilityCombobox = new ComboBox<>();

		visibilityCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;");
		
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

		visibilityCombobox.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Only the exact text "On" gives true; any other value gives false.
				setVisibility(visibilityCombobox.getValue().equals("On"));
			}
		});

		// Shows the stored visibility, for example false shows "Off".
		visibilityCombobox.setValue(visibility ? "On" : "Off");

		visibilityCombobox.getItems().add("On");
		visibilityCombobox.getItems().add("Off");

		switchContainer.getChildren().add(visibilityCombobox);

		line.getChildren().add(switchContainer);

		// Aligning everything
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		// Every segment gets the same top and bottom margin so all five line up at one height.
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

		// OBS PREFIX ------------------------------------------------
		Label ifPrefix = new Label(Messages.getString("ObsSetSourceFilterVisibility.hold_prefix"));
		ifPrefix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: 10 0 0 10;"
				+ " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 20;"
				+ "-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);

		// Source ------------------------------------------------
		StackPane sourceContainer = new StackPane();

		sourceContainer.setStyle("-fx-background-color: " + color + ";"
				+ "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-text-fill: #ffffff;");

		obsSourcesComboBox = new ComboBox<>();

		obsSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;");
		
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

		// Unlike the action row, an empty source list shows no not-connected placeholder here.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsSources());
			}
		});

		obsSourcesComboBox.setValue(sourceName);
		sourceContainer.getChildren().add(obsSourcesComboBox);

		// Filters for a saved source are requested at build time, as in the action row.
		if (sourceName != null && !sourceName.isEmpty()) {
			requestFiltersForSource();
		}

		line.getChildren().add(sourceContainer);

		// Filter PREFIX ------------------------------------------------
		Label filterPrefix = new Label(Messages.getString("ObsSetSourceFilterVisibility.filter_prefix"));
		filterPrefix.setStyle("-fx-background-color: " + color + ";"
				+ "-fx-background-radius: 0 0 0 0;"
				+ " -fx-pref-height: 36px;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-text-fill: #ffffff;");
		line.getChildren().add(filterPrefix);

		// Filter ------------------------------------------------
		StackPane filterContainer = new StackPane();

		filterContainer.setStyle("-fx-background-color: " + color + ";"
				+ "	-fx-pref-height: 36px;"
				+ "-fx-padding: 0 10 0 10;"
				+ "-fx-background-radius: 0 10 10 0;"
				+ "-fx-text-fill: #ffffff;");

		filterCombobox = new ComboBox<>();

		filterCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
				+ "-fx-background-radius: 10 10 10 10;"
				+ "-fx-border-width: 0px;"
				+ "-fx-text-fill: #ffffff;");
		
		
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
	 * The request carries sourceName as read when the runnable runs, so a later change before then
	 * is what gets sent.
	 */
	protected void requestFiltersForSource() {
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				PubSub.get().post(new RequestObsFiltersOfSource(sourceName));
			}
		});
	}

	/**
	 * Runs on the JavaFX thread because it changes a control; it rebuilds the items from
	 * obsFilters and then reselects filterName, which works on whichever filter box the field
	 * points to at that moment.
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

	@Subscribe
	public void onObsListOfFiltersAvailableEvent(ObsListOfFiltersAvailableEvent event) {
		// Every registered instance receives this event; only the one whose source it is replaces
		// its list. The handler only touches plain fields and defers the combo box work to
		// reloadFilters, so it does not depend on the posting thread.
		if (!Objects.equals(sourceName, event.getSourceName())) {
			return;
		}
		// Clearing first makes the list match the latest event exactly; for example
		// ["Blur","Blur"] replacing ["Crop"] leaves two "Blur" entries, since duplicates are kept.
		obsFilters.clear();

		for (String filter : event.getListOfFilters()) {
			obsFilters.add(filter);
		}

		reloadFilters();
	}

	@Override
	public boolean isValid() {
		// Whitespace-only names count as empty, so "  " is invalid; the base check runs only after
		// both names pass.
		if (sourceName == null || sourceName.trim().isEmpty()) {
			return false;
		}
		if (filterName == null || filterName.trim().isEmpty()) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		// Checks run in the same order as isValid, so the message names the first field that
		// failed there, source before filter.
		if (sourceName == null || sourceName.trim().isEmpty()) {
			return Messages.getString("BadAction.source_filter_visibility_no_source");
		}
		if (filterName == null || filterName.trim().isEmpty()) {
			return Messages.getString("BadAction.source_filter_visibility_no_filter_name");
		}
		return super.getInvalidMessage();
	}
}
