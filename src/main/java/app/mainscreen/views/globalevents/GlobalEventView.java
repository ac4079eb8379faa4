/*
 * Builds a fixed-width card bound to one GlobalEventModel. The switch and the edit callback change
 * that model and persist it through GlobalEventManager.save. The delete button removes it through
 * GlobalEventManager.delete. After an edit the card refreshes its own labels in place; after a
 * delete it only posts GlobalEventRemovedMsg and leaves rebuilding the list to whoever receives
 * it.
 */
package app.mainscreen.views.globalevents;

import app.core.alert.MessageUtil;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.globalevents.msg.GlobalEventRemovedMsg;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Card showing one global event: its name with an on/off switch, its event and action count, and
 * Delete and Edit buttons.
 */
public class GlobalEventView extends VBox {

	/**
	 * The card and its header share this width, so the header spans the whole card.
	 */
	private static final int VIEW_WIDTH = 200;
	private static final int TITLE_HEIGHT = 40;
	/**
	 * updateEnabledVisuals picks between these from model.isEnabled.
	 */
	private static final String COLOR_ENABLED = "#4682d4";
	private static final String COLOR_DISABLED = "#5f5f5f";

	/**
	 * delete removes by identity and save writes the manager's list, because GlobalEventModel does
	 * not override equals. The card must therefore hold the same instance that
	 * GlobalEventManager.getEvents holds, or Delete and the switch have no lasting effect.
	 */
	private final GlobalEventModel model;
	/**
	 * The header, labels and switch are kept as fields so that updateEnabledVisuals and the edit
	 * callback can change them after construction.
	 */
	private HBox header;
	private Label title;
	private Button btnToggle;
	private Label eventValue;
	private Label actionCountValue;

	public static GlobalEventView createFromModel(GlobalEventModel model)
	{
		return new GlobalEventView(model);
	}

	public GlobalEventView(GlobalEventModel model)
	{
		this.model = model;

		JavaFXUtils.setNodeExactWidth(this, VIEW_WIDTH);
		this.setStyle("-fx-background-radius: 10 10 10 10");

		header = new HBox();
		JavaFXUtils.setNodeExactWidth(header, VIEW_WIDTH);
		header.setPrefHeight(TITLE_HEIGHT);
		header.setAlignment(Pos.CENTER_LEFT);

		title = new Label(model.getName());
		title.setStyle("-fx-padding: 5 10 5 10;");
		// The title takes 120 and the switch 76, which is 196 of the 200-pixel header.
		JavaFXUtils.setNodeExactWidth(title, 120);
		JavaFXUtils.setNodeExactHeight(title, TITLE_HEIGHT);
		// Long names wrap inside the fixed 40-pixel height rather than widening the card.
		title.setWrapText(true);
		title.setAlignment(Pos.CENTER_LEFT);
		header.getChildren().add(title);

		// The switch shows what a click does: an enabled event offers to disable it.
		btnToggle = new Button();
		btnToggle.getStyleClass().add("GlobalEventViewToggle");
		JavaFXUtils.setNodeExactWidth(btnToggle, 76);
		btnToggle.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// The switch saves directly; unlike GlobalEventManager.toggleEvent, it neither
				// logs nor posts GlobalEventRemovedMsg.
				model.setEnabled(!model.isEnabled());
				GlobalEventManager.get().save();
				updateEnabledVisuals();
			}
		});
		header.getChildren().add(btnToggle);
		this.getChildren().add(header);
		// This call needs header and btnToggle to be assigned already, which is why it comes after
		// both are built.
		updateEnabledVisuals();

		VBox summary = new VBox();
		summary.setStyle("-fx-background-color: #444444; -fx-padding: 0 0 0 10");

		Label eventDesc = new Label(Messages.getString("FlowEditorStage.label_event"));
		eventDesc.getStyleClass().add("GlobalEventView_item_desc");
		summary.getChildren().add(eventDesc);

		eventValue = new Label(getEventText());
		eventValue.getStyleClass().add("GlobalEventView_item_value");
		eventValue.setWrapText(true);
		summary.getChildren().add(eventValue);

		Label actionCountDesc = new Label(Messages.getString("GlobalEventView.summary_desc_action_size"));
		actionCountDesc.getStyleClass().add("GlobalEventView_item_desc");
		summary.getChildren().add(actionCountDesc);

		// This shows the flow size at construction; the edit callback updates it afterwards.
		actionCountValue = new Label("" + model.getFlow().size());
		actionCountValue.getStyleClass().add("GlobalEventView_item_value");
		summary.getChildren().add(actionCountValue);

		this.getChildren().add(summary);

		HBox buttonContainer = new HBox();
		buttonContainer.setStyle("-fx-background-color: transparent;");

		Button btnRemove = new Button(Messages.getString("GlobalEventView.btn_delete"));
		JavaFXUtils.setNodeExactWidth(btnRemove, 100);
		JavaFXUtils.setNodeExactHeight(btnRemove, 28);
		btnRemove.getStyleClass().add("GlobalEventView_redbutton");
		btnRemove.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				if (MessageUtil.showYesNoMessage(Messages.getString("GlobalEventView.msg_sure_to_delete_this_event")))
				{
					GlobalEventManager.get().delete(model);
					// The message is posted after the delete, so a receiver that rereads getEvents
					// no longer finds this event.
					PubSub.get().post(new GlobalEventRemovedMsg());
				}
			}
		});
		buttonContainer.getChildren().add(btnRemove);

		Button btnEdit = new Button(Messages.getString("GlobalEventView.btn_edit"));
		JavaFXUtils.setNodeExactWidth(btnEdit, 100);
		JavaFXUtils.setNodeExactHeight(btnEdit, 28);
		btnEdit.getStyleClass().add("GlobalEventView_button");
		btnEdit.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// The editor works on this card's model, whose flow it changes in place; the id
				// stays the same.
				FlowEditorStage flowEditor = new FlowEditorStage(model, 5, new FlowEditorStage.OnFlowEditListener()
				{
					@Override
					public void onFlowSaved(int id, String name, BaseAction chosenEvent, ArrayList<BaseAction> flow, ActionInfo eventInfo, long cooldownTime, int queueIndex)
					{
						model.setFlow(flow);
						model.setEvent(chosenEvent);
						model.setName(name);
						// A null eventInfo keeps the previous event text instead of clearing it.
						if (eventInfo != null)
							model.setEventInfoString(eventInfo.toString());
						model.setCooldownTime(cooldownTime);
						model.setQueueIndex(queueIndex);

						// save runs after every setter so the file gets the complete new state.
						GlobalEventManager.get().save();

						if (title != null) title.setText(model.getName());
						if (eventValue != null) eventValue.setText(getEventText());
						if (actionCountValue != null) actionCountValue.setText("" + model.getFlow().size());
					}

					@Override
					public void onCanceled()
					{
					}
				});
				// Owned by the main window, so the editor opens over it.
				flowEditor.initOwner(MainStage.ref);
				flowEditor.showScreenAware();
			}
		});
		buttonContainer.getChildren().add(btnEdit);

		this.getChildren().add(buttonContainer);
	}

	private String getEventText()
	{
		// The event's detailed text is preferred. The stored info string is the fallback when no
		// event object is set, for example when the stored JSON had no event key.
		if (model.getEvent() != null)
			return model.getEvent().toDetailedString();
		if (model.getEventInfoString() != null)
			return model.getEventInfoString();
		// An empty string keeps the label blank rather than passing null.
		return "";
	}

	private void updateEnabledVisuals()
	{
		header.setStyle("-fx-background-color: " + (model.isEnabled() ? COLOR_ENABLED : COLOR_DISABLED) + ";"
				+ "-fx-background-radius: 10 10 0 0;");
		btnToggle.setText(Messages.getString(model.isEnabled() ? "General_disable" : "General_enable"));
	}

	/**
	 * Drops the card's contents when the screen rebuilds or closes.
	 */
	public void destroyAndClean()
	{
		this.getChildren().clear();
	}
}
