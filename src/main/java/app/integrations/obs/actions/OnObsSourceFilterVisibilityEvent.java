/*
 * Describes an event trigger for when an OBS filter on a source is switched on or off. It holds a
 * source name, filter name and wanted visibility, saves and loads them as JSON, and builds an
 * editable JavaFX row of three combo boxes. The instance registers on the PubSub bus when built
 * and leaves it in cleanUp. Choosing a source posts a RequestObsFiltersOfSource; the matching
 * ObsListOfFiltersAvailableEvent refills obsFilters on the FX thread, which then rebuilds the
 * filter box. isSameAsState matches a state id built from the source and filter names and compares
 * the visibility.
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class OnObsSourceFilterVisibilityEvent extends BaseAction{

	private static final long serialVersionUID = 2134792112975434249L;
	public static final String TYPE="OBS_SOURCE_FILTER_EVENT";
	private static final String PRETTY_TYPE="When OBS Filter";
	public static final int THEME_COLOR_INDEX=0;
	/**
	 * These keys name the saved JSON fields, so renaming any of them stops fromJsonString from
	 * reading values written earlier.
	 */
	private static final String KEY_FILTER_VALUE = "KEY_FILTER";
	private static final String KEY_SOURCE_VALUE = "KEY_SOURCE_VALUE";
	private static final String KEY_VISIBILITY_VALUE = "KEY_VISIBILITY";
	/**
	 * These defaults stay in place when the JSON has no matching key.
	 */
	private String filterName="";
	private String sourceName="";
	private boolean visibility = true;
	
	private ArrayList<String> obsSources = new ArrayList<String>();
	/**
	 * Changed only inside Platform.runLater, in the bus handler, and read by reloadFilters on that
	 * same FX thread.
	 */
	private ArrayList<String> obsFilters = new ArrayList<String>();
	
	private ComboBox<String> obsSourcesComboBox;
	/**
	 * Created here so the field is not null before getActionLayout runs; each layout build
	 * replaces it with a new box.
	 */
	private ComboBox<String> filterCombobox = new ComboBox<String>();
	private ComboBox<String> visibilityCombobox = new ComboBox<String>();
	
	
	/**
	 * Registering makes onObsListOfFiltersAvailableEvent receive bus posts; the bus holds this
	 * instance until cleanUp unregisters it.
	 */
	public OnObsSourceFilterVisibilityEvent() {
		PubSub.get().register(this);	
	}
	
	@Override
	public void cleanUp() {
		PubSub.get().unregister(this);
	}

	@Override
	public void doAction() {
		//not executable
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
		// A missing key leaves the current value, and a value of the wrong JSON type makes
		// getString or getBoolean throw.
		JSONObject jsonObject = new JSONObject(jsonString);
		if(jsonObject.has(KEY_FILTER_VALUE)) {
			this.filterName = jsonObject.getString(KEY_FILTER_VALUE);
		}
		if(jsonObject.has(KEY_SOURCE_VALUE)) {
			this.sourceName = jsonObject.getString(KEY_SOURCE_VALUE);
		}
		if(jsonObject.has(KEY_VISIBILITY_VALUE)) {
			this.visibility = jsonObject.getBoolean(KEY_VISIBILITY_VALUE);
		}
	}

	@Override
	public String toDetailedString() {
		return "["+getTypeString()+"] "+getUserDataString();
	}

	public void setFilterName(String filterName) {
		// A null from an empty combo box is ignored, so the previous filter name stays.
		if(filterName!=null) {
			this.filterName = filterName;
		}
	}

	/**
	 * Accepts null, unlike setFilterName; the callers in getActionLayout check for null or empty
	 * before requesting filters.
	 */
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
		return "Scene:      Source: "+sourceName;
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
	public boolean isEvent() {
		return true;
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop,
			int overrideRadiusLeftBottom) {
		
		final String color = ColorUtil.getHexStringFromColor(getColorPrimary());
		final String colorSecond = ColorUtil.getHexStringFromColor(getColorPrimaryDark());
		
		HBox line = new HBox(0);
		
		//IF + Type
		Label ifPrefix = new Label(getTypeString());
		ifPrefix.setStyle("-fx-background-color: "+color+";"+
				"-fx-background-radius: 10 0 0 0;"+
								" -fx-pref-height: 36px;"+
								"-fx-padding: 0 0 0 20;"+
								"-fx-text-fill: #ffffff;");

		
		line.getChildren().add(ifPrefix);
		
		//Source container
		StackPane sourceContainer = new StackPane();
		sourceContainer.setStyle("-fx-background-color: "+color+";"+
								"	-fx-pref-height: 36px;"+
								"-fx-padding: 0 10 0 10;"+
								"-fx-text-fill: #ffffff;");
		//List of OBS sources
					
		obsSourcesComboBox = new ComboBox<>();
		obsSourcesComboBox.setStyle("-fx-background-color: "+colorSecond+";"+
								"-fx-background-radius: 10 10 10 10;"+
								"-fx-border-width: 0px;"+
								"-fx-text-fill: #ffffff;");
		// JavaFX reuses list cells, so empty cells must clear their text and style or they would
		// show an earlier item.
		obsSourcesComboBox.setCellFactory(listView -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if(!empty&&item!=null) {
					setText(item);
					setStyle("-fx-background-color: "+colorSecond+";");
				}else {
					setText(null);
					setStyle(null);
				}
			}
		});

		//Observe selection change
		obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// A new source means the old filter no longer applies: filters are requested for
				// the new source and both the box and the field are cleared.
				setSourceName(obsSourcesComboBox.getValue());
				requestFiltersForSource();
				filterCombobox.setValue("");
				filterName="";
			}		
		});
		
		// Items are added later on the FX thread from the sources held by DataStore.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsSources());
			}
		});
		// setValue fires the onAction handler when the value changes, and that handler clears
		// filterName; saving and restoring it keeps the loaded filter from being wiped.
		String savedFilterName = filterName;
		obsSourcesComboBox.setValue(sourceName);
		filterName = savedFilterName;
		
	
		sourceContainer.getChildren().add(obsSourcesComboBox);
		// Filters are only requested once a source is set, so an empty row posts no request.
		if(sourceName!=null&&!sourceName.isEmpty()) {
			requestFiltersForSource();
		}
		line.getChildren().add(sourceContainer);
		
		//Filter conatiner
		StackPane filterContainer = new StackPane();
		filterContainer.setStyle("-fx-background-color: "+color+";"+
								"	-fx-pref-height: 36px;"+
								"-fx-padding: 0 10 0 10;"+
								"-fx-background-radius: 0 0 0 0;"+
								"-fx-text-fill: #ffffff;");
		//List of obs filters
		
		filterCombobox = new ComboBox<>();
		filterCombobox.setStyle("-fx-background-color: "+colorSecond+";"+
								"-fx-background-radius: 10 10 10 10;"+
								"-fx-border-width: 0px;"+
								"-fx-text-fill: #ffffff;");
		filterCombobox.setCellFactory(listView -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if(!empty&&item!=null) {
					setText(item);
					setStyle("-fx-background-color: "+colorSecond+";");
				}else {
					setText(null);
					setStyle(null);
				}
			}
		});

		//Observe selection change
		filterCombobox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setFilterName(filterCombobox.getValue());
			}		
		});
		
		// Seeds the box with any filters already cached and the saved choice; reloadFilters
		// repeats this on the FX thread.
		filterCombobox.getItems().addAll(obsFilters);
		filterCombobox.setValue(filterName);
		
		 
		reloadFilters();
		filterContainer.getChildren().add(filterCombobox);
		if(sourceName!=null&&!sourceName.isEmpty()) {
			requestFiltersForSource();
		}
		line.getChildren().add(filterContainer);
		
		
		Label sourcePrefix = new Label("becomes turned");
		sourcePrefix.setStyle(	"-fx-background-color: "+color+";"+
								"-fx-background-radius: 0 0 0 0;"+
								" -fx-pref-height: 36px;"+
								"-fx-padding: 0 0 0 0;"+
								"-fx-text-fill: #ffffff;");
		line.getChildren().add(sourcePrefix);
		
		//Switch visibility state
		StackPane switchContainer = new StackPane();
		switchContainer.setStyle("-fx-background-color: "+color+";"+
								"	-fx-pref-height: 36px;"+
								"-fx-padding: 0 10 0 10;"+
								"-fx-background-radius: 0 10 0 0;"+
								"-fx-text-fill: #ffffff;");
					
		visibilityCombobox = new ComboBox<>();
		visibilityCombobox.setStyle("-fx-background-color: "+colorSecond+";"+
								"-fx-background-radius: 10 10 10 10;"+
								"-fx-border-width: 0px;"+
								"-fx-text-fill: #ffffff;");
		visibilityCombobox.setCellFactory(listView -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if(!empty&&item!=null) {
					setText(item);
					setStyle("-fx-background-color: "+colorSecond+";");
				}else {
					setText(null);
					setStyle(null);
				}
			}
		});

		//Observe selection change
		visibilityCombobox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Only the exact text "On" gives true; "Off" or any other text gives false.
				setVisibility(visibilityCombobox.getValue().equals("On"));
			}		
		});
		
		
		// Setting the value fires the handler above, which reads the same "On" or "Off" back, so
		// visibility is unchanged.
		visibilityCombobox.setValue(visibility?"On":"Off");
		visibilityCombobox.getItems().add("On");
		visibilityCombobox.getItems().add("Off");
		
		switchContainer.getChildren().add(visibilityCombobox);
		line.getChildren().add(switchContainer);
		
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourcePrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(filterContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourceContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(switchContainer, new Insets(topMargin, 0, bottomMargin, 0));
		return line;
	}
	/**
	 * The reply is expected as an ObsListOfFiltersAvailableEvent carrying the same source name,
	 * which the handler below checks.
	 */
	protected void requestFiltersForSource() {
		PubSub.get().post(new RequestObsFiltersOfSource(sourceName));
		
	}
	
	/**
	 * Replaces every item with the current obsFilters and sets the stored filterName again so the
	 * saved choice still shows after the reload.
	 */
	private void reloadFilters() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				filterCombobox.getItems().clear();
				filterCombobox.getItems().addAll(obsFilters);
				if(filterName!=null) {
					filterCombobox.setValue(filterName);
				}
				
			}
		});
		
	}

	@Subscribe
	public void onObsListOfFiltersAvailableEvent(ObsListOfFiltersAvailableEvent event) {
		// Bus events can arrive off the FX thread. obsFilters is only changed on the FX thread,
		// the same thread that reads it in reloadFilters. A list for another source is ignored.
		if (!Objects.equals(sourceName, event.getSourceName())) {
			return;
		}
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// The list is replaced, not merged, so filters left over from an earlier reply are
				// dropped; the order and any duplicates follow the event.
				obsFilters.clear();
				for(String filter : event.getListOfFilters()) {
					obsFilters.add(filter);
				}
				// Called from inside a runLater, so the refresh is queued once more and runs after
				// this copy is done.
				reloadFilters();
			}
		});
		
	}
	
	/**
	 * The id must equal the state prefix followed by sourceName and filterName, ignoring case:
	 * source "Cam" and filter "Blur" match the prefix plus "CamBlur". stringValue "Visible" in any
	 * case means on and any other text means off; true comes back only when that agrees with
	 * visibility. A null stringValue throws once the id matches.
	 */
	public boolean isSameAsState(String id, String stringValue) {
		if((States.STATE_OBS_FILTER_SOURCE_VISIBILITY.id+sourceName+filterName).equalsIgnoreCase(id)) {
			boolean checkValue = stringValue.equalsIgnoreCase("Visible");
			if((checkValue&&this.visibility)||(!checkValue&&!this.visibility)) {
				return true;
			}
		}
		return false;		
	}

}
