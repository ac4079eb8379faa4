/*
 * Lists the stored global events as tiles in a scrolling tile pane and lets the user add new ones
 * through the flow editor once an upgrade popup allows it. GlobalEventManager is the shared source
 * of events: saving adds to it, and every rebuild reads from it. The constructor registers with
 * PubSub, so removal messages posted elsewhere trigger a rebuild on the JavaFX thread. cleanup
 * must run to unregister, destroy each tile and drop the container.
 */
package app.mainscreen.views.globalevents;

import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.BaseMainScreenView;
import app.mainscreen.views.globalevents.msg.GlobalEventRemovedMsg;
import app.upgrades.UpgradePopup;
import app.upgrades.model.ProUpgradeModel;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

public class GlobalEventsScreen extends BaseMainScreenView {

	/**
	 * Cached manager instance that reloadEventViews reads; the save callback fetches the same
	 * singleton again through GlobalEventManager.get().
	 */
	private GlobalEventManager eventManager = GlobalEventManager.get();

	/**
	 * Set to null in cleanup, and the removal handler checks for null, so a message queued before
	 * cleanup does nothing afterwards.
	 */
	private TilePane eventContainer;
	
	private Label title;

	public GlobalEventsScreen() {
		// Because registration happens here, every instance needs cleanup called; otherwise the
		// bus keeps it and keeps delivering removal messages.
		PubSub.get().register(this);

		// --- Add page title label
		title = new Label(Messages.getString("MainStage.title_global_events")); //$NON-NLS-1$
		title.getStyleClass().add("MainScreenTitleText");
		getChildren().add(title);
		// The top margin is 40 instead of 10 while the free message is showing; updateVisuals
		// repeats this rule so the margin follows later changes.
		if (MainStage.ref.isFreeMessageShowing())
			VBox.setMargin(title, new Insets(40, 0, 20, 0));
		else
			VBox.setMargin(title, new Insets(10, 0, 20, 0));
		
		// --- Add "Add Event" button
		Button btnAddEvent = new Button(Messages.getString("GlobalEvent.btn_add_event")); //$NON-NLS-1$
		btnAddEvent.getStyleClass().add("StandardInframeButton");
		btnAddEvent.getStyleClass().add("FixedWidthInframeButton");
		btnAddEvent.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The editor opens only when showWarning returns RESULT_CONTINUE; any other result
				// leaves the screen unchanged.
				if (UpgradePopup.showWarning(2, ProUpgradeModel.getProUpgradeWarningInfo(ProUpgradeModel.getOptionIdForGlobalEvents())
							.setDetailedMessage(Messages.getString("ProUpgrade.msg_global_events_needs_pro")), true //$NON-NLS-1$
						, false) == UpgradePopup.RESULT_CONTINUE) {
					// A model is built only in onFlowSaved; onCanceled is empty, so cancelling
					// stores nothing.
					FlowEditorStage frame = new FlowEditorStage(null, 5, new FlowEditorStage.OnFlowEditListener() {
						@Override
						public void onFlowSaved(int id, String name, BaseAction event, ArrayList<BaseAction> flow, ActionInfo eventInfo, long cooldownTime, int queueIndex) {
							// New events start enabled, and the event info string is set only when
							// eventInfo is non-null, so otherwise it stays at the model's default.
							GlobalEventModel newEvent = new GlobalEventModel();
							newEvent.setFlow(flow);
							newEvent.setEvent(event);
							newEvent.setEnabled(true);
							newEvent.setId(id);
							newEvent.setName(name);
							if (eventInfo != null)
								newEvent.setEventInfoString(eventInfo.toString());
							newEvent.setCooldownTime(cooldownTime);
							newEvent.setQueueIndex(queueIndex);
							
							// The event is saved before updateVisuals, so the rebuild reads a list
							// that already contains it.
							GlobalEventManager.get().addAndSave(newEvent);
							updateVisuals();
						}

						@Override
						public void onCanceled() {}
					});
					frame.initOwner(MainStage.ref);
					frame.showScreenAware();
				}
			}
		});
		VBox.setMargin(btnAddEvent, new Insets(10, 10, 10, 10));
		this.getChildren().add(btnAddEvent);
		
		// --- Create event view items container
		ScrollPane eventsScrollContainer = new ScrollPane();
		eventsScrollContainer.setStyle("-fx-background-color: #2a2a2a;-fx-background: #2a2a2a;"); //$NON-NLS-1$
		VBox.setVgrow(eventsScrollContainer, Priority.ALWAYS);
		this.getChildren().add(eventsScrollContainer);
		eventContainer = new TilePane();
		eventContainer.setStyle("-fx-background-color: #2a2a2a;-fx-padding: 10px 10px 10px 10px;"); //$NON-NLS-1$
		// Setting pref, min and max to the same value fixes the width, so tiles wrap at it. For
		// example, a 1200 wide stage gives 796 here, while updateVisuals subtracts 444 and gives
		// 756 for the same stage.
		double width = (MainStage.ref.getWidth() - 404);
		eventContainer.setPrefWidth(width);
		eventContainer.setMinWidth(width);
		eventContainer.setMaxWidth(width);
		eventsScrollContainer.setContent(eventContainer);
		
		// --- Add all existing events
		reloadEventViews();
	}

	/**
	 * Reapplies the title margin and container width from the current main stage, then rebuilds
	 * every tile.
	 */
	@Override
	public void updateVisuals() {
		if (MainStage.ref.isFreeMessageShowing())
			VBox.setMargin(title, new Insets(40, 0, 20, 0));
		else
			VBox.setMargin(title, new Insets(10, 0, 20, 0));
		double width = (MainStage.ref.getWidth() - 444);
		eventContainer.setPrefWidth(width);
		eventContainer.setMinWidth(width);
		eventContainer.setMaxWidth(width);
		reloadEventViews();
	}
 	
	/**
	 * Clears the pane and creates a fresh GlobalEventView per model in the manager's order; a null
	 * list leaves the pane empty.
	 */
	private void reloadEventViews() {
		eventContainer.getChildren().clear();
		
		if (eventManager.getEvents() != null) {
			for(GlobalEventModel event : eventManager.getEvents()) {
				GlobalEventView view = GlobalEventView.createFromModel(event);
				TilePane.setMargin(view, new Insets(10, 10, 10, 10));
				eventContainer.getChildren().add(view);
			}
		}
	}

	@Subscribe
	public void onGlobalEventRemovedMsg(GlobalEventRemovedMsg msg) {
		// The subscriber runs on whichever thread posted the message, so the rebuild is deferred
		// to the JavaFX application thread because it changes scene nodes.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// --- Someone indicated a global events module has been removed, so make
				// --- sure to update this view properly.
				if (eventContainer != null)
					reloadEventViews();
			}
		});
	}
	
	/**
	 * Unregisters first so no new reloads are queued, calls destroyAndClean on each tile, then
	 * clears children and nulls the container so any already queued reload skips.
	 */
	@Override
	public void cleanup() {
		PubSub.get().unregister(this);
		
		for(Node eventView : eventContainer.getChildren()) {
			if (eventView instanceof GlobalEventView)
				((GlobalEventView)eventView).destroyAndClean();
		}
		this.getChildren().clear();
		eventContainer = null;
		super.cleanup();
	}
}
