/*
 * Describes an event condition on an OBS source's mute state: a source name plus whether it is
 * muted. Both fields persist as JSON under KEY_SOURCE_NAME and KEY_MUTE_STATE with the TYPE tag.
 * They read back as "<source> is <muted label>" in the detailed string. getActionLayout builds an
 * editing row whose two combo boxes write straight into those fields through the setters, so the
 * row and the stored JSON share one state. Running the action does nothing.
 */
package app.integrations.obs.events;

import app.core.api.DataStore;
import app.core.api.actions.BaseAction;
import app.core.states.States;
import app.core.themes.ThemeUtil;
import app.utils.ColorUtil;

import java.awt.Color;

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

public class OnObsSourceMutedEvent extends BaseAction
{
	private static final long	serialVersionUID	= -3813436210107417347L;

	public static final String	TYPE				= "ON_OBS_SOURCE_MUTED";										// $NON-NLS-1$
	/**
	 * This text is used both as the first label of the editing row and inside the brackets of
	 * toDetailedString.
	 */
	public static final String	PRETTY_TYPE			= "When OBS source";											// $NON-NLS-1$

	public static final int		THEME_COLOR_INDEX	= 0;

	private static final String	KEY_SOURCE_NAME		= "KEY_SOURCE_NAME";											// $NON-NLS-1$
	private static final String	KEY_MUTE_STATE		= "KEY_MUTE_STATE";											// $NON-NLS-1$

	/**
	 * Empty for a new instance; a load from JSON without the key sets "error" instead.
	 */
	private String				sourceName			= "";
	private boolean				isMuted				= false;

	/**
	 * Both combo boxes are recreated on each getActionLayout call, so these fields refer only to
	 * the controls of the most recently built row.
	 */
	private ComboBox<String>	obsSourcesComboBox;
	private ComboBox<String>	valueCombobox;

	@Override
	public void doAction()
	{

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
		object.put(KEY_MUTE_STATE, this.isMuted);
		return object;
	}

	@Override
	public void fromJsonString(String string)
	{
		JSONObject object = new JSONObject(string);
		// optString and optBoolean turn a missing key into "error" and unmuted instead of
		// throwing, and both fields are replaced on every load.
		this.sourceName = object.optString(OnObsSourceMutedEvent.KEY_SOURCE_NAME, "error");
		this.isMuted = object.optBoolean(OnObsSourceMutedEvent.KEY_MUTE_STATE, false);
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
		// Uses the same States labels as the value combo box. For example, source "Mic" with
		// isMuted true gives "Mic is " followed by States.VALUE_MUTED.
		return this.sourceName + " is " + (this.isMuted ? States.VALUE_MUTED : States.VALUE_UNMUTED);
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
		return false;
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
	public boolean isMuted()
	{
		return this.isMuted;
	}

	/**
	 * @param isVisible the isVisible to set
	 */
	public void setMuted(boolean isVisible)
	{
		this.isMuted = isVisible;
	}

	@Override
	public HBox getActionLayout(final int radius, final int topMargin,
	        final int bottomMargin, final int overrideRadiusLeftTop,
	        final int overrideRadiusLeftBottom)
	{
		// Both colours are read from the current theme slot THEME_COLOR_INDEX once and baked into
		// style strings. A theme change only shows after the row is rebuilt.
		String color = ColorUtil.getHexStringFromColor(OnObsSourceMutedEvent.this.getColorPrimary());
		String colorSecond = ColorUtil.getHexStringFromColor(OnObsSourceMutedEvent.this.getColorPrimaryDark());
		final HBox line = new HBox(0);

		final Label ifPrefix = new Label(OnObsSourceMutedEvent.this.getTypeString());
		// The top-left rounding here pairs with the top-right rounding on switchContainer, so the
		// four pieces form one bar rounded at its upper corners.
		ifPrefix.setStyle("-fx-background-color: " + color + ";" //$NON-NLS-1$ //$NON-NLS-2$
		        + "-fx-background-radius: 10 0 0 0;" //$NON-NLS-1$
		        + " -fx-pref-height: 36px;" //$NON-NLS-1$
		        + "-fx-padding: 0 0 0 20;" //$NON-NLS-1$
		        + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$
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
		// Popup cells take the dark colour. Empty cells reset text and style because JavaFX reuses
		// ListCell instances for different items.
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
				// Writes the picked name straight into sourceName, which is what toJson persists
				// next.
				OnObsSourceMutedEvent.this.setSourceName(obsSourcesComboBox.getValue());
			}
		});

		// The source list is filled on a later JavaFX pulse, after setValue below has run. The
		// stored name is still shown meanwhile because a ComboBox accepts a value that is not
		// among its items.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				obsSourcesComboBox.getItems().addAll(DataStore.getInstance().getObsSources());
			}
		});

		obsSourcesComboBox.setValue(this.sourceName);

		sourceContainer.getChildren().add(obsSourcesComboBox);			

		line.getChildren().add(sourceContainer);

		final Label sourcePrefix = new Label("becomes"); //$NON-NLS-1$
		sourcePrefix.setStyle("-fx-background-color: " + color + ";" //$NON-NLS-1$ //$NON-NLS-2$
		        + "-fx-background-radius: 0 0 0 0;" //$NON-NLS-1$
		        + " -fx-pref-height: 36px;" //$NON-NLS-1$
		        + "-fx-padding: 0 0 0 0;" //$NON-NLS-1$
		        + "-fx-text-fill: #ffffff;"); //$NON-NLS-1$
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
				// Any choice other than the muted label sets isMuted to false, including the
				// unmuted one.
				OnObsSourceMutedEvent.this.setMuted(valueCombobox.getValue().equals(States.VALUE_MUTED));
			}
		});

		// The value is set before the two items are added. Both come from States, so the equals
		// test in the handler matches them exactly.
		valueCombobox.setValue(this.isMuted ? States.VALUE_MUTED : States.VALUE_UNMUTED);

		valueCombobox.getItems().add((States.VALUE_MUTED));
		valueCombobox.getItems().add((States.VALUE_UNMUTED));

		switchContainer.getChildren().add(valueCombobox);

		line.getChildren().add(switchContainer);

		// The same top and bottom margins go on all four children so they line up vertically in
		// the HBox.
		HBox.setMargin(ifPrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourcePrefix, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(sourceContainer, new Insets(topMargin, 0, bottomMargin, 0));
		HBox.setMargin(switchContainer, new Insets(topMargin, 0, bottomMargin, 0));


		return line;
	}

}
