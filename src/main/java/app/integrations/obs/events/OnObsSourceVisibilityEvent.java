/*
 * Describes an event condition on whether an OBS source or scene is visible: a name plus a
 * visibility flag. Both fields persist as JSON under KEY_SOURCE_NAME and KEY_VISIBILITY with the
 * TYPE tag. They reload with fallbacks of "error" and hidden, and print as "<name> is visible" or
 * "invisible". getActionLayout builds an editing row whose two combo boxes write into those fields
 * through the setters. The action reports ON_STATE_CHANGE as its action type, is marked editable,
 * and unregisters from PubSub in cleanUp.
 */
package app.integrations.obs.events;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.utils.ColorUtil;
import app.utils.PubSub;

import java.awt.Color;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class OnObsSourceVisibilityEvent extends BaseAction
{
	private static final long	serialVersionUID	= -3813436234307417347L;

	public static final String	TYPE				= "ON_OBS_SOURCE_VISIBILITY";
	/**
	 * This text is used both as the first label of the row and inside the brackets of
	 * toDetailedString.
	 */
	public static final String	PRETTY_TYPE			= "When OBS source";

	public static final int		THEME_COLOR_INDEX	= 0;

	private static final String	KEY_SCENE_NAME		= "KEY_SCENE_NAME";
	private static final String	KEY_SOURCE_NAME		= "KEY_SOURCE_NAME";
	private static final String	KEY_VISIBILITY		= "KEY_VISIBILITY";

	/**
	 * Empty for a new instance; a load from JSON without the key sets "error" instead.
	 */
	private String				sourceName			= "";
	private boolean				isVisible			= false;

	/**
	 * Both combo boxes are recreated on each getActionLayout call, so these fields refer only to
	 * the latest row's controls.
	 */
	private ComboBox<String>	obsSourcesComboBox;
	private ComboBox<String>	valueCombobox;

	@Override
	public void cleanUp() {
		// Detaches this instance from the PubSub bus so it stops receiving posted messages once it
		// is cleaned up.
		PubSub.get().unregister(this);
	}

	@Override
	public void doAction()
	{
		// NA
	}

	@Override
	public String getActionType() {
		// Returns a string different from TYPE; toJson still writes TYPE under KEY_TYPE.
		return "ON_STATE_CHANGE";
	}

	@Override
	public String toJsonString()
	{
		return this.toJson().toString();
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject object = new JSONObject();
		object.put("KEY_TYPE", TYPE);
		object.put(KEY_SOURCE_NAME, this.sourceName);
		object.put(KEY_VISIBILITY, this.isVisible);
		return object;
	}

	@Override
	public void fromJsonString(String string)
	{
		JSONObject object = new JSONObject(string);
		// A missing key yields "error" and hidden instead of throwing, and both fields are
		// replaced on every load.
		this.sourceName = object.optString(OnObsSourceVisibilityEvent.KEY_SOURCE_NAME, "error");
		this.isVisible = object.optBoolean(OnObsSourceVisibilityEvent.KEY_VISIBILITY, false);
	}

	@Override
	public String toDetailedString()
	{
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("["); //$NON-NLS-1$
		stringBuilder.append(this.getTypeString());
		stringBuilder.append("] "); //$NON-NLS-1$
		stringBuilder.append(this.getUserDataString());
		return stringBuilder.toString();
	}

	@Override
	public String getTypeString()
	{
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString()
	{
		// Uses fixed English words, not the localised labels shown in the combo box. For example,
		// "Camera" with isVisible true gives "Camera is visible".
		return this.sourceName + " is " + (this.isVisible ? "visible" : "invisible");
	}

	@Override
	public Color getColorPrimary()
	{
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@Override
	public Color getColorPrimaryDark()
	{
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public boolean isEvent()
	{
		return true;
	}

	/**
	 * @return the sourceName
	 */
	public String getSourceName()
	{
		return this.sourceName;
	}

	/**
	 * @param sourceName the sourceName to set
	 */
	public void setSourceName(String sourceName)
	{
		this.sourceName = sourceName;
	}

	/**
	 * @return the isVisible
	 */
	public boolean isVisible()
	{
		return this.isVisible;
	}

	/**
	 * @param isVisible the isVisible to set
	 */
	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}

	@Override
	public HBox getActionLayout(final int radius, final int topMargin,
	        final int bottomMargin, final int overrideRadiusLeftTop,
	        final int overrideRadiusLeftBottom)
	{
		// Both colours are read from the theme slot THEME_COLOR_INDEX once and baked into style
		// strings, so the row reflects a theme change only after it is rebuilt.
		String color = ColorUtil.getHexStringFromColor(OnObsSourceVisibilityEvent.this.getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(OnObsSourceVisibilityEvent.this.getColorPrimaryDark());
		final HBox line = new HBox(0);

		final Label ifPrefix = new Label(OnObsSourceVisibilityEvent.this.getTypeString());
		// The top-left rounding pairs with the top-right rounding on switchContainer, so the row
		// reads as one bar rounded at its upper corners.
		ifPrefix.setStyle("-fx-background-color: " + color + ";"
		        + "-fx-background-radius: 10 0 0 0;"
		        + " -fx-pref-height: 36px;"
		        + "-fx-padding: 0 0 0 20;"
		        + "-fx-text-fill: #ffffff;");
		line.getChildren().add(ifPrefix);

		final StackPane sourceContainer = new StackPane();
		sourceContainer.setStyle("-fx-background-color: " + color + ";"
		        + "	-fx-pref-height: 36px;"
		        + "-fx-padding: 0 10 0 10;"
		        + "-fx-text-fill: #ffffff;");

		obsSourcesComboBox = new ComboBox<String>();
		obsSourcesComboBox.setStyle("-fx-background-color: " + colorSecond + ";"
		        + "-fx-background-radius: 10 10 10 10;"
		        + "-fx-border-width: 0px;"
		        + "-fx-text-fill: #ffffff;");
		// Popup cells take the dark colour. Empty cells are reset because JavaFX reuses ListCell
		// instances for different items.
		obsSourcesComboBox.setCellFactory((gridView) -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) 
			{
				super.updateItem(item, empty);
				if (empty || item == null)
				{
					setText(null);
					setStyle(null);
				} else 
				{
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				}
			}
		});
		obsSourcesComboBox.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// Stores the picked name in sourceName, whether it came from the source list or
				// the scene list.
				OnObsSourceVisibilityEvent.this.setSourceName(obsSourcesComboBox.getValue());
			}
		});

		// OBS sources, then scene names, go into one list, filled synchronously. Either kind can
		// be chosen and saved as sourceName, and a name present in both lists appears twice.
		obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsSources());
		obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsScenesStrings());

		// A stored name that is no longer in the lists is still shown, since a ComboBox accepts a
		// value outside its items.
		obsSourcesComboBox.setValue(this.sourceName);

		sourceContainer.getChildren().add(obsSourcesComboBox);			

		line.getChildren().add(sourceContainer);

		final Label sourcePrefix = new Label("becomes");
		sourcePrefix.setStyle("-fx-background-color: " + color + ";"
		        + "-fx-background-radius: 0 0 0 0;"
		        + " -fx-pref-height: 36px;"
		        + "-fx-padding: 0 0 0 0;"
		        + "-fx-text-fill: #ffffff;");
		line.getChildren().add(sourcePrefix);

		final StackPane switchContainer = new StackPane();
		switchContainer.setStyle("-fx-background-color: " + color + ";"
		        + "	-fx-pref-height: 36px;"
		        + "-fx-padding: 0 10 0 10;"
		        + "-fx-background-radius: 0 10 0 0;"
		        + "-fx-text-fill: #ffffff;");

		valueCombobox = new ComboBox<String>();
		valueCombobox.setStyle("-fx-background-color: " + colorSecond + ";"
		        + "-fx-background-radius: 10 10 10 10;"
		        + "-fx-border-width: 0px;"
		        + "-fx-text-fill: #ffffff;");
		valueCombobox.setCellFactory((gridView) -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) 
			{
				super.updateItem(item, empty);
				if (empty || item == null)
				{
					setText(null);
					setStyle(null);
				} else 
				{
					setText(item);
					setStyle("-fx-background-color: " + colorSecond + ";");
				}
			}
		});
		valueCombobox.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// Compares against the localised visible label; any other choice, including
				// hidden, stores false. The items, the initial value and this test must all use
				// the same Messages keys.
				OnObsSourceVisibilityEvent.this.setVisible(valueCombobox.getValue().equals(Messages.getString("General_visible")));
			}
		});

		// The value is set before the items are added, using the same localised labels the handler
		// compares against.
		valueCombobox.setValue(this.isVisible ? Messages.getString("General_visible") : Messages.getString("General_hidden"));

		valueCombobox.getItems().add(Messages.getString("General_visible"));
		valueCombobox.getItems().add(Messages.getString("General_hidden"));

		switchContainer.getChildren().add(valueCombobox);

		line.getChildren().add(switchContainer);

		// The same top and bottom margins go on all four children so they align vertically in the
		// HBox.
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourcePrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourceContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(switchContainer, new Insets(topMargin, 0, bottomMargin, 0));


		return line;
	}

}
