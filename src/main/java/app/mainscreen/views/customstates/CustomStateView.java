/*
 * Shows one custom state as a card built from JavaFX nodes. It has a header in the state's color
 * with its pretty name, the state's current value read from StateAwarenessManager, and buttons to
 * delete, edit and recolor the state. The constructor builds either the tile or the row layout
 * based on listStyle. It also registers with PubSub, so onStateAwareChangeEvent can refresh the
 * value label and play a glow whenever an event's id matches this state. Deleting removes the
 * state through CustomStateManager and posts GlobalStateRemovedMsg so the owning screen rebuilds.
 * clear() must be called when the view is discarded so it stops receiving events.
 */
package app.mainscreen.views.customstates;

import app.core.alert.MessageUtil;
import app.core.states.StateAwareChangeEvent;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.customstates.msg.GlobalStateRemovedMsg;
import app.mainscreen.views.customstates.stages.AddCustomStateStage;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.awt.MouseInfo;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.util.Duration;

public class CustomStateView
	extends VBox
{
	/**
	 * Tile width in pixels; the header, the title label and the palette button in tile mode are
	 * all sized from it.
	 */
	private static final int VIEW_WIDTH = 200;
	/**
	 * Height in pixels of the tile header, its title label and its palette button.
	 */
	private static final int TITLE_HEIGHT = 40;

	private HBox header;
	private Label title;
	private Label stateDefaultValue;
	private Label stateId;
	private Label stateCurrentValue;
	private CustomState state = null;
	/**
	 * Decides which corner radius setColor applies when it restyles the header, so it must match
	 * the layout that was built.
	 */
	private int listStyle = CustomStatesScreen.LIST_TYPE_TILES;
	/**
	 * Total row width used only by the row layout to split space between the header, the value
	 * label and the buttons.
	 */
	private double maxWidth = 100;

	public CustomStateView(CustomState state, int listStyle, double width)
	{
		this.state = state;
		this.listStyle = listStyle;
		this.maxWidth = width;
		// Registration happens before the layout is built, but change events are applied through
		// Platform.runLater, so the labels exist by the time an update runs.
		PubSub.get().register(this);

		switch(listStyle)
		{
			case CustomStatesScreen.LIST_TYPE_TILES :
				setupAsTile();
			break;
			case CustomStatesScreen.LIST_TYPE_LIST :
				setupAsListItem();
			break;
			// Any other style value builds no children, so header, title and stateCurrentValue
			// stay null.
			default:
			break;
		}
	}

	private void setupAsListItem()
	{
		setStyle("-fx-background-radius: 10 10 10 10;");
		double btnSize = 32;
		double widthValuePrefix = 130;
		// Header takes 30% of the row; for maxWidth 900 that is 270.
		double widthHeader = maxWidth * 0.3;
		// The value label gets what is left after three 32px buttons, the header and 130px for the
		// caption: 900 - 96 - 270 - 130 = 404.
		double widthSummary = maxWidth - (btnSize*3) - widthHeader - widthValuePrefix;

		HBox listBox = new HBox();
		getChildren().add(listBox);
		listBox.setStyle("-fx-background-color: #444444; -fx-background-radius: 10 10 10 10;");

		this.header = new HBox();
		JavaFXUtils.setNodeExactWidth(this.header, (int) widthHeader);
		this.header.setStyle("-fx-background-color: "+state.getColor()+";" +
				"-fx-background-radius: 10 0 0 10;");
		this.title = new Label(state.getPrettyName());
		this.title.setStyle("-fx-padding: 5 10 5 10;-fx-font-size: 14px;");
		this.title.setWrapText(true);
		this.header.getChildren().add(title);
		this.title.setAlignment(Pos.CENTER_LEFT);
		listBox.getChildren().add(this.header);

		Label currentValDesc = new Label(Messages.getString("CustomStateView.summary_current_value"));
		currentValDesc.getStyleClass().add("GlobalEventView_item_desc");
		listBox.getChildren().add(currentValDesc);

		// Falls back to an empty string when StateAwarenessManager has no state with this id;
		// otherwise the stored value is cast to String.
		String stateValue = "";
		if (StateAwarenessManager.getInstance().getStateById(this.state.getId()) != null)
			stateValue = (String) StateAwarenessManager.getInstance().getStateById(this.state.getId()).get();
		this.stateCurrentValue = new Label(stateValue);
		this.stateCurrentValue.getStyleClass().add("GlobalEventView_item_value_big");
		this.stateCurrentValue.setWrapText(true);
			JavaFXUtils.setNodeExactWidth(this.stateCurrentValue, (int) widthSummary);
		listBox.getChildren().add(this.stateCurrentValue);

		HBox buttonContainer = new HBox();
		buttonContainer.setStyle("-fx-background-color: transparent;");


		Button btnRemove = new Button();
		btnRemove.getStyleClass().add("GlobalEventView_redbutton_list");
		JavaFXUtils.setNodeExactWidth(btnRemove, (int) btnSize);
		btnRemove.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The state is removed only if the user confirms in the yes/no dialog.
				if (MessageUtil.showYesNoMessage(Messages.getString("AddCustomStateStage.delete_are_you_sure")))
				{
					CustomStateManager.getInstance().removeStateById(state.getId());
					// The screen rebuilds all views when it receives this message, which
					// unregisters and discards this view.
					PubSub.get().post(new GlobalStateRemovedMsg());
				}
			}
		});
		listBox.getChildren().add(btnRemove);

		Button btnEdit = new Button();
		btnEdit.getStyleClass().add("GlobalEventView_button_list");
		JavaFXUtils.setNodeExactWidth(btnEdit, (int) btnSize);
		btnEdit.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The edit dialog gets the state through setData before show; on success only
				// labels that were created are refreshed, and both layouts create only the title.
				AddCustomStateStage wnd = new AddCustomStateStage(null, new AddCustomStateStage.OnResultListener() {

					@Override
					public void onSuccess(CustomState state) {
						if (stateId != null)
							stateId.setText(state.getId());
						if (stateDefaultValue!=null)
							stateDefaultValue.setText(state.getDefaultValue());
						if (title!=null)
							title.setText(state.getPrettyName());
					}

					@Override
					public void onCanceled() {
					}
				});
				// Owner and modality must be set before show(), because a JavaFX stage rejects
				// these calls once it has been shown.
				wnd.initOwner(MainStage.ref);
				wnd.initModality(Modality.APPLICATION_MODAL);
				wnd.setData(state);
				wnd.show();
			}
		});
		listBox.getChildren().add(btnEdit);

		Button btnChangeColor = new Button();
		ImageView iv = new ImageView(CustomStateManager.getInstance().getPaletteImage());
		iv.setOpacity(0.8);
		btnChangeColor.setGraphic(iv);
		btnChangeColor.getStyleClass().add("GlobalEventViewToggle");
		JavaFXUtils.setNodeExactWidth(btnChangeColor, (int) btnSize);
		btnChangeColor.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ContextMenu menu = new ContextMenu();
				// colorNames and colorValues are read at the same index, so each name shown in the
				// menu selects the value at its position.
				for (int i=0; i<CustomStateManager.colorNames.length; i++) {
					final int index = i;
					MenuItem item = new MenuItem(CustomStateManager.colorNames[index]);
					item.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							setColor(CustomStateManager.colorValues[index]);
						}
					});
					menu.getItems().add(item);
				}
	            // The menu opens at the mouse pointer, using AWT screen coordinates for the
	            // current pointer position.
	            menu.show(MainStage.ref.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x , MouseInfo.getPointerInfo().getLocation().y);
			}
		});
		listBox.getChildren().add(btnChangeColor);
	}

	private void setupAsTile()
	{
		// Tiles have a fixed width so the TilePane lays them out in an even grid.
		JavaFXUtils.setNodeExactWidth(this, VIEW_WIDTH);
		setStyle("-fx-background-radius: 10 10 0 0;");

		this.header = new HBox();
		JavaFXUtils.setNodeExactWidth(this.header, VIEW_WIDTH);
		this.header.setPrefHeight(TITLE_HEIGHT);
		this.header.setStyle("-fx-background-color: "+state.getColor()+";" +
				"-fx-background-radius: 10 10 0 0;");
		this.title = new Label(state.getPrettyName());
		this.title.setStyle("-fx-padding: 5 10 5 10;-fx-font-size: 14px;");
		// The title gets 200 - 8 - 24 = 168px, which leaves 32px in the header for the palette
		// button beside it.
		JavaFXUtils.setNodeExactWidth(title, VIEW_WIDTH - 8 - 24);
		JavaFXUtils.setNodeExactHeight(title, TITLE_HEIGHT);
		this.title.setWrapText(true);
		this.header.getChildren().add(title);
		this.title.setAlignment(Pos.CENTER_LEFT);

		Button btnChangeColor = new Button();
		ImageView iv = new ImageView(CustomStateManager.getInstance().getPaletteImage());
		iv.setOpacity(0.8);
		btnChangeColor.setGraphic(iv);
		btnChangeColor.getStyleClass().add("GlobalEventViewToggle");
		JavaFXUtils.setNodeExactWidth(btnChangeColor, 32);
		JavaFXUtils.setNodeExactHeight(btnChangeColor, TITLE_HEIGHT);
		btnChangeColor.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ContextMenu menu = new ContextMenu();
				for (int i=0; i<CustomStateManager.colorNames.length; i++) {
					final int index = i;
					MenuItem item = new MenuItem(CustomStateManager.colorNames[index]);
					item.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							setColor(CustomStateManager.colorValues[index]);
						}
					});
					menu.getItems().add(item);
				}
	            menu.show(MainStage.ref.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x , MouseInfo.getPointerInfo().getLocation().y);
			}
		});
		this.header.getChildren().add(btnChangeColor);

		getChildren().add(this.header);

		VBox summary = new VBox();
		summary.setStyle("-fx-background-color: #444444");


		Label currentValDesc = new Label(Messages.getString("CustomStateView.summary_current_value"));
		currentValDesc.getStyleClass().add("GlobalEventView_item_desc");
		summary.getChildren().add(currentValDesc);

		// Same lookup as in the row layout: an empty value when the state is unknown to
		// StateAwarenessManager.
		String stateValue = "";
		if (StateAwarenessManager.getInstance().getStateById(this.state.getId()) != null)
			stateValue = (String) StateAwarenessManager.getInstance().getStateById(this.state.getId()).get();
		this.stateCurrentValue = new Label(stateValue);
		this.stateCurrentValue.getStyleClass().add("GlobalEventView_item_value_big");
		this.stateCurrentValue.setWrapText(true);
		summary.getChildren().add(this.stateCurrentValue);

		getChildren().add(summary);

		HBox buttonContainer = new HBox();
		buttonContainer.setStyle("-fx-background-color: transparent;");


		Button btnRemove = new Button(Messages.getString("GlobalEventView.btn_delete"));
		JavaFXUtils.setNodeExactWidth(btnRemove, 100);
		JavaFXUtils.setNodeExactHeight(btnRemove, 28);
		btnRemove.getStyleClass().add("GlobalEventView_redbutton");
		btnRemove.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Same confirm, remove and notify sequence as the row layout's delete button.
				if (MessageUtil.showYesNoMessage(Messages.getString("AddCustomStateStage.delete_are_you_sure")))
				{
					CustomStateManager.getInstance().removeStateById(state.getId());
					PubSub.get().post(new GlobalStateRemovedMsg());
				}
			}
		});
		buttonContainer.getChildren().add(btnRemove);

		Button btnEdit = new Button(Messages.getString("GlobalEventView.btn_edit"));
		JavaFXUtils.setNodeExactWidth(btnEdit, 100);
		JavaFXUtils.setNodeExactHeight(btnEdit, 28);
		btnEdit.getStyleClass().add("GlobalEventView_button");
		btnEdit.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				AddCustomStateStage wnd = new AddCustomStateStage(null, new AddCustomStateStage.OnResultListener() {

					@Override
					public void onSuccess(CustomState state) {
						if (stateId != null)
							stateId.setText(state.getId());
						if (stateDefaultValue!=null)
							stateDefaultValue.setText(state.getDefaultValue());
						if (title!=null)
							title.setText(state.getPrettyName());
					}

					@Override
					public void onCanceled() {
					}
				});
				wnd.initOwner(MainStage.ref);
				wnd.initModality(Modality.APPLICATION_MODAL);
				wnd.setData(state);
				wnd.show();
			}
		});
		buttonContainer.getChildren().add(btnEdit);

		getChildren().add(buttonContainer);
	}

	/**
	 * Sets the color of the state
	 */
	private void setColor(String color) {
		// Updates the model, persists the color through CustomStateManager, then restyles the
		// header on the FX thread; rows round only the left corners and tiles only the top ones.
		if (this.state != null) {
			this.state.setColor(color);
			CustomStateManager.getInstance().updateColorAndSave(this.state.getId(), this.state.getColor());
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					System.out.println("Color: "+state.getColor());
					if (listStyle == CustomStatesScreen.LIST_TYPE_LIST) {
						header.setStyle("-fx-background-color: "+state.getColor()+";" +
								"-fx-background-radius: 10 0 0 10;");
					}
					else {
						header.setStyle("-fx-background-color: "+state.getColor()+";" +
								"-fx-background-radius: 10 10 0 0;");
					}
				}
			});
		}
	}

	@Subscribe
	public void onStateAwareChangeEvent(StateAwareChangeEvent msg)
	{
		// Ids are compared without regard to case, and events for other states are ignored.
		if (this.state.getId().equalsIgnoreCase(msg.getId()))
		{
			// The label update and animation are handed to Platform.runLater because node changes
			// must happen on the FX application thread.
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					stateCurrentValue.setText(msg.getStringValue());
					startTriggeredAnimation(Color.WHITE);
				}
			});
		}
	}

	/**
	 * Plays a glow that fades out: the DropShadow starts at 50px in width and height, both shrink
	 * to 0 over one second with ease-in-out, and at the end the effect is removed.
	 */
	private void startTriggeredAnimation(Color color)
	{
		int depth = 50;
		DropShadow borderGlow= new DropShadow();
		borderGlow.setOffsetY(0f);
		borderGlow.setOffsetX(0f);
		borderGlow.setColor(color);
		borderGlow.setWidth(depth);
		borderGlow.setHeight(depth);

		setEffect(borderGlow);

		Timeline timeline = new Timeline();
		KeyValue kv = new KeyValue(borderGlow.heightProperty(), 0, Interpolator.EASE_BOTH);// new KeyValue (target, end value, interpolator)
		KeyFrame kf = new KeyFrame(Duration.millis(1000), kv);// new KeyFrame (duration, keyvalues...)

		timeline.getKeyFrames().add(kf);

		KeyValue kv2 = new KeyValue(borderGlow.widthProperty(), 0, Interpolator.EASE_BOTH);
		// This frame shares the 1000ms time of the first one, so its handler clears the effect
		// exactly when both sizes reach 0.
		KeyFrame kf2 = new KeyFrame(Duration.millis(1000), new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				setEffect(null);
			}
		}, kv2);

		timeline.getKeyFrames().add(kf2);

		timeline.play();
	}

	/**
	 * Unregisters from PubSub; without this, a view removed from the scene would still receive
	 * change events and stay referenced.
	 */
	public void clear()
	{
		PubSub.get().unregister(this);
	}

}
