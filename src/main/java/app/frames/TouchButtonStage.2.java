package app.frames;
import app.categories.logic.actions.ExecuteFlowTemplateAction;
import app.core.api.Api;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.ActionListItemInfo;
import app.core.objects.TouchObject;
import app.core.utilities.MultiActionSelectManager;
import app.core.utilities.SnapShotBuilder;
import app.core.views.TouchButton;
import app.mainscreen.views.templates.FlowTemplate;
import app.mainscreen.views.templates.TemplateManager;
import app.utils.JavaFXUtils;
import app.utils.Tools;
import java.awt.MouseInfo;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class TouchButtonStage extends Stage {

	private TouchButtonStage ref;
	private ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
	private TouchObject currentTemporaryTouchObject;

	private TouchButton preview;
	private TextField searchField;

	private TabPane actionsPane;
	private ScrollPane onPressScrollView;
	private ScrollPane onEventScrollView;
	private ScrollPane onHoldScrollView;

	private VBox onPressContainer;
	private VBox onEventContainer;
	private VBox onHoldContent;

	private HBox actionContainer;
	private HBox visualsContainer;

	{
		// Anonymous handlers use ref because this inside them refers to the handler, not the
		// stage.
		ref=this;
	}

	

	/**
	 * Creates the middle layout controls.
	 * @return Return middle layout controls.
	 */
	private BorderPane getMiddelControls(){
		BorderPane box = new BorderPane();

		// Previewer
		StackPane previewButtonContainer = new StackPane();
		JavaFXUtils.setNodeExactHeight(previewButtonContainer, 250);
		JavaFXUtils.setNodeExactWidth(previewButtonContainer, 250);

		// The 150x150 preview is centred in a fixed 250x250 area, with the snapshot buttons
		// overlaid at the top right.
		preview = new TouchButton();
		preview.setPrefSize(150, 150);
		JavaFXUtils.setNodeExactHeight(preview, 150);
		JavaFXUtils.setNodeExactWidth(preview, 150);
		previewButtonContainer.getChildren().add(preview);

		// Button bar for snapshots
		HBox buttonActions = new HBox();
		JavaFXUtils.setNodeExactWidth(buttonActions, 64);
		JavaFXUtils.setNodeExactHeight(buttonActions, 32);

		Button btnSnapShotClipboard = new Button("");
		btnSnapShotClipboard.getStyleClass().add("btnSnapshotToClipboard");
		btnSnapShotClipboard.setTooltip(new Tooltip(Messages.getString("Snapshot.to_clipboard")));
		btnSnapShotClipboard.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				Tools.runCodeWaitCursor(ref.getScene(), new Runnable() {
					
					@Override
					public void run() {
						WritableImage snap = getSnapshotImage();
						
						ClipboardContent cc = new ClipboardContent();
						cc.putImage(snap);
						
						Clipboard.getSystemClipboard().setContent(cc);
					}
				});
				
			}
		});
		buttonActions.getChildren().add(btnSnapShotClipboard);

		Button btnSnapShot = new Button("");
		btnSnapShot.getStyleClass().add("btnSnapshotToFile");
		btnSnapShot.setTooltip(new Tooltip(Messages.getString("Snapshot.to_file")));
		btnSnapShot.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
		        FileChooser fileChooser = new FileChooser();
		        
		        fileChooser.setTitle(Messages.getString("Snapshot.title_dialog_file_chooser"));
		        
		        fileChooser.getExtensionFilters().addAll(
	                    new FileChooser.ExtensionFilter(Messages.getString("Snapshot.file_snapshot_title"), "*.png"));
		        // The default name is the current time in epoch milliseconds plus ".png", so
		        // repeated exports do not suggest the same name.
		        fileChooser.setInitialFileName(new StringBuilder(String.valueOf(new Date().getTime())).append(".png").toString());
		        File exportPath = new File(Api.getExportedButtonsDir());
		        // The export directory is only preset when it exists. Otherwise the chooser uses
		        // its default directory.
		        if (exportPath.exists()) {
		        	fileChooser.setInitialDirectory(exportPath);	
		        }
		        
		        final File chosenFile = fileChooser.showSaveDialog(ref);
		        
		        // A null result means the dialog was cancelled, so nothing is written.
		        if (chosenFile == null)
		        	return;
		         
				Tools.runCodeWaitCursor(ref.getScene(), new Runnable() {
					
					@Override
					public void run() {
						try {
							WritableImage snap = getSnapshotImage();
							ImageIO.write(SwingFXUtils.fromFXImage(snap, null), "png", chosenFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		buttonActions.getChildren().add(btnSnapShot);
		
		StackPane.setAlignment(buttonActions, Pos.TOP_RIGHT);
		previewButtonContainer.getChildren().add(buttonActions);

		box.setTop(previewButtonContainer);

		BorderPane.setAlignment(previewButtonContainer, Pos.CENTER);

		// Buttons actions swap view
		VBox bottom = new VBox(10);

		actionsPane = new TabPane();


		final Tab tabActions = new Tab(Messages.getString("TouchButtons.on_press"));
		tabActions.setClosable(false);
		// Switching tabs clears the multi-selection so selected items from one list do not carry
		// over. It also re-applies the current search text.
		tabActions.setOnSelectionChanged(new EventHandler<Event>() {

			@Override
			public void handle(Event t) {
				if (tabActions.isSelected()) {
					clearSelection();
					updateFilteredActionList(searchField.getText());
				}	
			}
		});
		final Tab tabEvents = new Tab(Messages.getString("TouchButtons.on_event"));
		tabEvents.setClosable(false);
		tabEvents.setOnSelectionChanged(new EventHandler<Event>() {

			@Override
			public void handle(Event t) {
				if (tabEvents.isSelected()) {
					clearSelection();
					updateFilteredActionList(searchField.getText());
				}
			}
		});
		final Tab tabHold = new Tab(Messages.getString("TouchButtons.on_hold"));
		tabHold.setClosable(false);
		tabHold.setOnSelectionChanged(new EventHandler<Event>() {

			@Override
			public void handle(Event t) {
				if (tabHold.isSelected()) {
					clearSelection();
					updateFilteredActionList(searchField.getText());
				}
			}
		});
		
		actionsPane.getTabs().add(tabActions);
		actionsPane.getTabs().add(tabEvents);
		actionsPane.getTabs().add(tabHold);
		actionsPane.setPrefHeight(8000);
		actionsPane.getStyleClass().add("ActionsTabPane");

		// Buttons actions
		onPressScrollView = new ScrollPane();
		onPressScrollView.getStyleClass().add("OnPressActionScrollPane");
		
		onPressContainer = new VBox();
		onPressContainer.getStyleClass().add("ActionListView");
		// A drop on the container rather than on a line (for example, below the last line) moves
		// the dragged line to the last index, size - 1.
		onPressContainer.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {

			public void handle(MouseDragEvent event) {
				int indexOfDraggingNode = onPressContainer.getChildren().indexOf(event.getGestureSource());
				rotateNodes(onPressContainer, indexOfDraggingNode, onPressContainer.getChildren().size() - 1, false, 0);
			
			};
		});
		
		onPressScrollView.setOnMouseClicked(new EventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				// A click already consumed by a line is ignored. Otherwise a right click opens the
				// context menu with no action and index -1 for tab 0.
				if (event.isConsumed()) {
					return;
				}
				if (event.getButton() == MouseButton.SECONDARY) {
					createActionContextMenu(null, -1, 0).show(ref.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
					event.consume();
				}
			};
		});
		
		onPressScrollView.setContent(onPressContainer);
		
		tabActions.setContent(onPressScrollView);

		// Events actions
		onEventScrollView = new ScrollPane();
		onEventScrollView.getStyleClass().add("OnPressActionScrollPane");
		
		onEventContainer = new VBox();
		onEventContainer.getStyleClass().add("ActionListView");
		
		// Same as the on-press list, but with tab index 1, so the events list is reordered.
		onEventContainer.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {

			public void handle(MouseDragEvent event) {
				int indexOfDraggingNode = onEventContainer.getChildren().indexOf(event.getGestureSource());
				rotateNodes(onEventContainer, indexOfDraggingNode, onEventContainer.getChildren().size() - 1, false, 1);
			
			};
		});
		onEventScrollView.setOnMouseClicked(new EventHandler<MouseEvent>() {

			public void handle(MouseEvent event) {
				if (event.isConsumed()) {
					return;
				}
				if (event.getButton() == MouseButton.SECONDARY) {
					createActionContextMenu(null, -1, 1).show(ref.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
					event.consume();
				}
			};
		});
		
		onEventScrollView.setContent(onEventContainer);
		tabEvents.setContent(onEventScrollView);

		// Hold actions
		onHoldScrollView = new ScrollPane();
		onHoldScrollView.getStyleClass().add("OnPressActionScrollPane");
		onHoldContent = new VBox();
		onHoldContent.setStyle("-fx-background-color: #2a2a2a;");
		
		
		Label actionTitle = new Label(Messages.getString("TouchButtonStage.on_hold_action_title"));
		actionTitle.setStyle("-fx-text-fill: #ffffff;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
		actionContainer = new HBox();
		actionContainer.setStyle("-fx-border-color: #777777;-fx-border-width: 4px;-fx-border-style: dashed;-fx-border-radius: 10px;");
		actionContainer.setAlignment(Pos.CENTER);
		Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_on_hold_action"));
		noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
		actionContainer.getChildren().add(noActionLbl);
		
		Label visualsTitle = new Label(Messages.getString("TouchButtonStage.on_hold_visuals_title"));
		visualsTitle.setStyle("-fx-text-fill: #ffffff;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
		visualsContainer = new HBox();
		visualsContainer.setStyle("-fx-border-color: #777777;-fx-border-width: 4px;-fx-border-style: dashed;-fx-border-radius: 10px;");
		visualsContainer.setMaxWidth(550);
		visualsContainer.setAlignment(Pos.CENTER);
		Label noVisualsLbl = new Label(Messages.getString("TouchButtonStage.no_on_hold_visuals"));
		noVisualsLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
		visualsContainer.getChildren().add(noVisualsLbl);
		
		VBox.setMargin(actionTitle, new Insets(30, 20, 10, 20));
		VBox.setMargin(visualsTitle, new Insets(10, 20, 10, 20));
		VBox.setMargin(actionContainer, new Insets(20, 30, 20, 30));
		VBox.setMargin(visualsContainer, new Insets(20, 30, 20, 30));
		onHoldContent.getChildren().addAll(actionTitle, actionContainer, visualsTitle, visualsContainer);
		onHoldScrollView.setContent(onHoldContent);
		tabHold.setContent(onHoldScrollView);


		bottom.getChildren().add(actionsPane);
		box.setCenter(bottom);
		return box;
	}

	/**
	 * Clears the shared multi-selection and the selected flag on every action and event, then
	 * refreshes the visuals. With no current object, only the manager and the visuals are touched.
	 */
	protected void clearSelection() {
		MultiActionSelectManager.getInstance().clearSelected();
		
		if (currentTemporaryTouchObject != null) {
			for (BaseAction action : currentTemporaryTouchObject.getActions()) {
				action.setSelected(false);
			}
			for (BaseAction action : currentTemporaryTouchObject.getEvents()) {
				action.setSelected(false);
			}
		}
		
		updateVisuals();
	}

	
	/**
	 * Takes a snapshot image of a touch button
	 * @return Return a snapshot image
	 */
	private WritableImage getSnapshotImage() {
		// The events and on-hold lists are reloaded first so the snapshots show the current state
		// of the object.
		loadEventsInList(onEventContainer, currentTemporaryTouchObject.getEvents());
		loadOnholdInList();
		
		SnapshotParameters sp = new SnapshotParameters();
		// Same dark colour as the on-hold background, so transparent areas match the rest of the
		// image.
		sp.setFill(Color.web("#2a2a2a"));
		
		Image snapshotBanner = new Image(getClass().getResourceAsStream("/resources/snapshot_banner_generic.png"));
		Image snapshotBannerClose = new Image(getClass().getResourceAsStream("/resources/snapshot_banner_close_generic_.png"));		
		
		Image imagePreview = preview.snapshot(sp, null);
		WritableImage imageOnPress = onPressContainer.snapshot(sp, null);
		WritableImage imageOnEvent = onEventContainer.snapshot(sp, null);
		onHoldContent.snapshot(sp, null);
		
		SnapShotBuilder builder = new SnapShotBuilder().addHeader(snapshotBanner);
		builder.addButtonPreview(imagePreview, 367, 78);
		
		builder.addImage(snapshotBannerClose, false);
		if (currentTemporaryTouchObject.getActions().size() > 0) {
			builder.addTitle("On Press");
			builder.addImage(imageOnPress, 10, 0);
		}

		if (currentTemporaryTouchObject.getEvents().size() > 0) {
			builder.addTitle("On Event");
			builder.addImage(imageOnEvent, 10, 0);
		}
		
		
		if (currentTemporaryTouchObject.getHoldAction() != null || currentTemporaryTouchObject.getHoldChangeVisualAction() != null) {
			builder.addTitle("On Hold");
			

			if (currentTemporaryTouchObject.getHoldAction() != null) {
				Pane actionBody = null;
				// A hold action's own hold layout is used when it has one. Otherwise its normal
				// action layout is used.
				actionBody = currentTemporaryTouchObject.getHoldAction().getHoldLayout();
				if (actionBody == null) {
					actionBody = currentTemporaryTouchObject.getHoldAction().getActionLayout(10, 2, 2, 10, 10);
				}
				
				builder.addSubTitle("Action");
				WritableImage actions = SnapShotBuilder.renderPaneInMemory(actionBody);
				builder.addImage(actions, 20, 0);
				builder.addSpace(10);
			}
			
			if (currentTemporaryTouchObject.getHoldChangeVisualAction() != null) {
				Pane actionBody = currentTemporaryTouchObject.getHoldChangeVisualAction().getActionLayout(10, 10, 10, 10, 10);
				
				// The visuals layout gets a parent and a throwaway 800x800 scene before it is
				// snapshotted.
				VBox actionBox = new VBox();
				actionBox.getChildren().add(actionBody);
				new Scene(actionBox, 800, 800);
				
				WritableImage visuals = actionBody.snapshot(sp, null);
				
				builder.addSubTitle("Visuals Change");
				builder.addImage(visuals, 20, 0);
				builder.addSpace(10);
			}

			builder.addSpace(10);
		}
		
		// The same flow can be collected more than once, for example when two actions run it or
		// when it is also a sub-flow of another. Duplicates are skipped below by id.
		ArrayList<FlowTemplate> flows = new ArrayList<FlowTemplate>();
		
		for (BaseAction action : currentTemporaryTouchObject.getActions()) {
			if (action instanceof ExecuteFlowTemplateAction) {
				FlowTemplate newFlow = TemplateManager.get().getFlowById(((ExecuteFlowTemplateAction) action).getFlowId());
				flows.add(newFlow);
				newFlow.getAllSubFlows(flows);
			} 
		}
		
		
		for (BaseAction action : currentTemporaryTouchObject.getEvents()) {
			if (action instanceof ExecuteFlowTemplateAction) {
				FlowTemplate newFlow = TemplateManager.get().getFlowById(((ExecuteFlowTemplateAction) action).getFlowId());
				flows.add(newFlow);
				newFlow.getAllSubFlows(flows);
			} 
		}
		
		if (flows.size() > 0) {
			builder.addTitle("Flows");
		}
		
		ArrayList<Integer> flowsRendered = new ArrayList<Integer>();
		
		for (FlowTemplate flow : flows) {
			if (flowsRendered.contains(flow.getId())) {
				continue;
			}
			flowsRendered.add(flow.getId());
			builder.addSubTitle(flow.getName());
			
			// One level entry per flow item, indexed the same way as flow.getFlow().
			ArrayList<ActionListItemInfo> levels = calculateActionsInformation(flow.getFlow(), -1);
			
			for (int i = 0; i < flow.getFlow().size(); i++) {
				
				VBox line = new VBox();
				createActionLineFromAction(line, flow.getFlow(), i, levels.get(i).getLevel(), levels.get(i).isStickToTop(), levels.get(i).getLevelTypes(), 0, levels.get(i).getErrorCode());
				WritableImage actions = SnapShotBuilder.renderPaneInMemory(line);
				builder.addImage(actions, 20, 0);
			}
		}
	
		
		
		return builder.getSnapShotImage();
	}


	/**
	 * Moves one action in the tab's model list and its line node in the VBox, so child indexes in
	 * root must match indexes in the model list. Tab index 0 is the on-press actions and 1 is the
	 * events. It does nothing if either index is -1 (the node is not in root) or both are equal.
	 * The selection manager is updated before the move so selected positions follow the moved
	 * item.
	 */
	private void rotateNodes(VBox root, int indexOfDraggingNode, int indexOfDropTarget, boolean isFinalLocation, int tabIndex) {
		if (indexOfDraggingNode >= 0 && indexOfDropTarget >= 0) {
			if (indexOfDraggingNode == indexOfDropTarget) {
				return;
			}
	
			MultiActionSelectManager.getInstance().changeSelected(indexOfDraggingNode, indexOfDropTarget);
		
			BaseAction action = null;
			ArrayList<ActionListItemInfo> levels = null;
			
			if (tabIndex == 1) {
				action = currentTemporaryTouchObject.getEvents().remove(indexOfDraggingNode);
				currentTemporaryTouchObject.getEvents().add(indexOfDropTarget, action);
				// Levels are recalculated after the move, so levels.get(i) describes whatever now
				// sits at position i.
				levels = calculateActionsInformation(currentTemporaryTouchObject.getEvents(), 2);
			} else if (tabIndex == 0 ) {
				action = currentTemporaryTouchObject.getActions().remove(indexOfDraggingNode);
				currentTemporaryTouchObject.getActions().add(indexOfDropTarget, action);
				levels = calculateActionsInformation(currentTemporaryTouchObject.getActions(), 1);
			}
		
			// The dragged line is re-rendered for its new index and level before it is moved. In
			// the VBox it is still at its old index.
			Node node = root.getChildren().get(indexOfDraggingNode);
			redoActionLevelRendering((VBox)node, levels.get(indexOfDropTarget), indexOfDropTarget, action, tabIndex);
		
			
			root.getChildren().remove(indexOfDraggingNode);
			root.getChildren().add(indexOfDropTarget, node);

			// For events, the line that now sits at the old index also gets re-rendered with its
			// own action and level. For example, after moving 1 to 3, the action that was at 2 is
			// now at 1.
			if (tabIndex == 1) {
				Node lastPlaceNode = root.getChildren().get(indexOfDraggingNode);
				BaseAction oldAction =  (BaseAction)currentTemporaryTouchObject.getEvents().get(indexOfDraggingNode);
				redoActionLevelRendering((VBox)lastPlaceNode, levels.get(indexOfDraggingNode), indexOfDraggingNode, oldAction, tabIndex);
				root.getChildren().remove(indexOfDraggingNode);
				root.getChildren().add(indexOfDraggingNode, lastPlaceNode);
			}
			
		}
	}

	/**
	 * Redraws a line in place for the action at index in the tab's current list. The last-item
	 * flag is computed from that list's size.
	 */
	private void redoActionLevelRendering(VBox node, ActionListItemInfo info, int index, BaseAction action, int tabIndex) {
		boolean islastItem = false;
		ArrayList<BaseAction> list = null;
		if (tabIndex == 1) {
			islastItem = index == currentTemporaryTouchObject.getEvents().size() - 1;
			list = currentTemporaryTouchObject.getEvents();
		} else if (tabIndex == 0 ) {
			islastItem = index == currentTemporaryTouchObject.getActions().size() - 1;
			list = currentTemporaryTouchObject.getActions();
		}
		createActionLineFromAction(node, list, index, info.getLevel(), islastItem, info.getLevelTypes(), tabIndex, info.getErrorCode());
	
	}
	
	private void addWithDragging(VBox root, VBox line, int tabIndex) {
		addWithDragging(root, line, -1, tabIndex);
	}

	private void addWithDragging(VBox root, VBox box, int index, int tabIndex) {

		// Dragging and dropping
		box.setOnDragDetected(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// A full press-drag-release gesture is needed for MouseDragEvents to reach the
				// other lines and the container.
				box.startFullDrag();
			}
		});

		// Lines reorder live while the pointer passes over them. Each entry moves the dragged line
		// to this line's current index.
		box.setOnMouseDragEntered(new EventHandler<MouseDragEvent>() {

			public void handle(MouseDragEvent event) {
			
				int indexOfDraggingNode = root.getChildren().indexOf(event.getGestureSource());
				int indexOfDropTarget = root.getChildren().indexOf(box);
				
				rotateNodes(root, indexOfDraggingNode, indexOfDropTarget, false, tabIndex);
			};
		});

		// Releasing on a line moves the dragged line there and then reloads both lists. Consuming
		// the event keeps the container's own drag-released handler from moving the line to the
		// end.
		box.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {

			public void handle(MouseDragEvent event) {
				box.setStyle("");
				int indexOfDraggingNode = root.getChildren().indexOf(event.getGestureSource());
				int indexOfDropTarget = root.getChildren().indexOf(box);
				rotateNodes(root, indexOfDraggingNode, indexOfDropTarget, true, tabIndex);
				event.consume();
				reloadActionsAndEvents();
				
			};
		});

		// Finally, add the node to the root
		if (index == -1) {
			root.getChildren().add(box);
		} else {
			root.getChildren().add(index, box);
		}

	}

	

}
