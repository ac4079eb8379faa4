package app.frames;
import app.categories.logic.actions.ExecuteFlowTemplateAction;
import app.core.api.Api;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.ActionListItemInfo;
import app.core.objects.CategoryVisibilityState;
import app.core.utilities.MultiActionSelectManager;
import app.core.utilities.SnapShotBuilder;
import app.core.views.TPTextField;
import app.mainscreen.views.globalevents.GlobalEventModel;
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
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import javax.imageio.ImageIO;

public class FlowEditorStage extends TPStage
{

	private FlowEditorStage ref = this;
	private ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
	private TextField searchField;
	private ScrollPane flowScrollView;
	private VBox flowContainer;
	private VBox eventBox;
	private ArrayList<CategoryVisibilityState> catVisibilities = new ArrayList<CategoryVisibilityState>();
	private TreeView<ActionInfo> treeView;

	// 4 = flow template, any other value = global event
	private int showProfile = 5;

	// The flow of actions
	private ArrayList<BaseAction> flow = new ArrayList<BaseAction>();

	// Controls event flow template
	private TPTextField nameField;
	private TPTextField cooldownField;
	private ComboBox<String> queueIndexCombobox;
	private BaseAction chosenEvent;
	private ComboBox<ActionInfo> eventsComboBox;

	// The model object
	private Object model = null;

	// Titles
	private Label titleFlow;
	private Label titleData;
	private VBox eventContainer;

	private VBox getLeftControls()
	{
		VBox box = new VBox(0);
		box.prefHeight(java.lang.Double.MAX_VALUE);
		final Label title = new Label(Messages.getString("TouchButtonStage.add_actions_title"));
		title.getStyleClass().add("titleAddActions");
		title.getStyleClass().add("whiteLabel");
		title.setMinHeight(100);
		title.setMaxHeight(100);
		title.setPrefHeight(100);
		JavaFXUtils.setNodeExactWidth(title, 300);

		// Control bar
		BorderPane categoryControlsContainer = new BorderPane();
		JavaFXUtils.setNodeExactHeight(categoryControlsContainer, 32);
		categoryControlsContainer.setStyle("-fx-background-color:#444444;-fx-border-style: none none solid none; -fx-border-width: 0 0 1 0; -fx-border-color: #acacac;");
		searchField = new TextField();
		searchField.setPromptText(Messages.getString("TouchButtonStage.search_prompt"));
		searchField.setStyle("-fx-text-fill: #ffffff;" +
				"	-fx-border-width: 1px;" +
				"	-fx-border-color: #666666;" +
				"	-fx-background-color: #2a2a2a;" +
				"-fx-pref-height: 30px;" +
				"-fx-pref-width: 210px;");
		// The tree is filtered again on every text change.
		searchField.textProperty().addListener((observable, oldValue, newValue) -> {
			updateFilteredActionList(newValue);
		});
		Button selectCategoriesButton = new Button();
		selectCategoriesButton.getStyleClass().add("categorySelectionButton");
		selectCategoriesButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent arg0)
			{
				showSelectingCategoriesStage();
			}
		});
		categoryControlsContainer.setRight(selectCategoriesButton);
		categoryControlsContainer.setLeft(searchField);

		// Fills the tree with an empty filter, showing all actions, before treeView is added to
		// the box below.
		updateFilteredActionList("");

		box.getChildren().add(title);
		box.getChildren().add(categoryControlsContainer);
		box.getChildren().add(treeView);
		return box;
	}

	protected void showSelectingCategoriesStage()
	{
		// The stage receives catVisibilities so the category choices act on this editor's list.
		SelectingCategoriesStage stage = new SelectingCategoriesStage(this, catVisibilities);
		stage.initOwner(this);
		// Application modal, so the rest of the program stays blocked until categories are chosen;
		// it opens at the pointer.
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setX(MouseInfo.getPointerInfo().getLocation().x);
		stage.setY(MouseInfo.getPointerInfo().getLocation().y);
		stage.show();
	}

	@SuppressWarnings("restriction")
	private BorderPane getMiddelControls()
	{
		BorderPane box = new BorderPane();
		box.setStyle("-fx-background-color: #2a2a2a;");
		VBox top = new VBox();
		HBox buttonActions = new HBox();
		String title = Messages.getString("FlowEditorStage.title_flow_template_settings");

		// If we edit a global event
		if (showProfile != 4) title = Messages.getString("FlowEditorStage.title_global_event_settings");

		titleData = new Label(title);
		titleData.getStyleClass().add("MainScreenTitleText");
		buttonActions.getChildren().add(titleData);
		HBox.setMargin(titleData, new Insets(0, 0, 10, 0));
		Region spacer = new Region();
		buttonActions.getChildren().add(spacer);
		buttonActions.setPrefWidth(java.lang.Double.MAX_VALUE);
		top.getChildren().add(buttonActions);
		Button btnSnapShotClipboard = new Button("");
		btnSnapShotClipboard.getStyleClass().add("btnSnapshotToClipboard");
		btnSnapShotClipboard.setTooltip(new Tooltip(Messages.getString("Snapshot.to_clipboard")));
		btnSnapShotClipboard.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent arg0)
			{
				Tools.runCodeWaitCursor(ref.getScene(), new Runnable()
				{
					@Override
					public void run()
					{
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
		btnSnapShot.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle(Messages.getString("Snapshot.title_dialog_file_chooser"));
				fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(
						Messages.getString("Snapshot.file_snapshot_title"),
						"*.png"));
				// Defaults the file name to the current epoch milliseconds, e.g.
				// 1700000000000.png.
				fileChooser.setInitialFileName(new StringBuilder().append(new Date().getTime()).append(".png").toString());

				File exportPath = new File(Api.getExportedButtonsDir());
				// The export folder is used as the start folder only when it already exists.
				if (exportPath.exists())
				{
					fileChooser.setInitialDirectory(exportPath);
				}

				final File chosenFile = fileChooser.showSaveDialog(ref);

				// A cancelled dialog returns null and nothing is written.
				if (chosenFile == null) return;

				// Snapshot and encoding run under a wait cursor; a failed write is only printed
				// and the user gets no message.
				Tools.runCodeWaitCursor(ref.getScene(), new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							WritableImage snap = getSnapshotImage();
							ImageIO.write(SwingFXUtils.fromFXImage(snap, null), "png", chosenFile);
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				});
			}

		});
		buttonActions.getChildren().add(btnSnapShot);
		// The spacer takes the free width, pushing the snapshot buttons to the right edge.
		HBox.setHgrow(spacer, Priority.ALWAYS);
		HBox.setMargin(btnSnapShot, new Insets(0, 100, 0, 0));

		// Name
		HBox nameBox = new HBox();
		nameBox.setStyle("-fx-padding: 10 10 10 10");
		Label lblName = new Label(Messages.getString("FlowEditorStage.label_name"));
		lblName.setStyle("-fx-text-fill: white;");
		JavaFXUtils.setNodeExactWidth(lblName, 150);
		HBox.setMargin(lblName, new Insets(4, 20, 0, 10));
		nameField = new TPTextField();
		JavaFXUtils.setNodeExactWidth(nameField, 300);
		nameBox.getChildren().addAll(lblName, nameField);
		top.getChildren().add(nameBox);

		// Only show event elements when we edit an event (not a flow template)
		if (showProfile != 4)
		{
			// Event
			HBox eventChoooseBox = new HBox();
			eventChoooseBox.setStyle("-fx-padding: 0 10 10 10");
			Label lblEvent = new Label(Messages.getString("FlowEditorStage.label_event"));
			lblEvent.setStyle("-fx-text-fill: white;");
			JavaFXUtils.setNodeExactWidth(lblEvent, 150);
			HBox.setMargin(lblEvent, new Insets(4, 20, 0, 10));
			eventsComboBox = new ComboBox<ActionInfo>();
			eventsComboBox.getStyleClass().add("StandardComboBox");

			for (ActionInfo aInfo : getEvents())
				eventsComboBox.getItems().add(aInfo);

			eventsComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
				setEvent(newValue);
			});

			eventChoooseBox.getChildren().addAll(lblEvent, eventsComboBox);
			top.getChildren().add(eventChoooseBox);
			// Cooldown time
			HBox cooldownBox = new HBox();
			cooldownBox.setStyle("-fx-padding: 0 10 10 10");
			Label lblCooldown = new Label(Messages.getString("FlowEditorStage.label_cooldown_time"));
			lblCooldown.setStyle("-fx-text-fill: white;");
			JavaFXUtils.setNodeExactWidth(lblCooldown, 150);
			HBox.setMargin(lblCooldown, new Insets(4, 20, 0, 10));
			cooldownField = new TPTextField();
			Label lblMillis = new Label(Messages.getString("FlowEditorStage.label_cooldown_time_postfix_milliseconds"));
			lblMillis.setStyle("-fx-text-fill: white;");
			HBox.setMargin(lblMillis, new Insets(4, 0, 0, 10));

			cooldownBox.getChildren().addAll(lblCooldown, cooldownField, lblMillis);
			top.getChildren().add(cooldownBox);

			// Queue lane
			HBox queueBox = new HBox();
			queueBox.setStyle("-fx-padding: 0 10 10 10");
			Label lblQueue = new Label(Messages.getString("FlowEditorStage.label_queue_lane"));
			lblQueue.setStyle("-fx-text-fill: white;");
			JavaFXUtils.setNodeExactWidth(lblQueue, 150);
			HBox.setMargin(lblQueue, new Insets(4, 20, 0, 10));
			queueIndexCombobox = new ComboBox<String>();
			queueIndexCombobox.getStyleClass().add("StandardComboBox");
			queueIndexCombobox.getItems().add(Messages.getString("FlowEditorStage.option_not_queued"));
			JavaFXUtils.setNodeExactWidth(queueIndexCombobox, 150);

			// Choices are "not queued" followed by lanes "0" to "5".
			for (int i = 0; i < 6; i++)
			{
				queueIndexCombobox.getItems().add(new StringBuilder().append(i).toString());
			}

			queueBox.getChildren().addAll(lblQueue, queueIndexCombobox);
			// model is cast to GlobalEventModel only here in the global-event branch; with no
			// model the queue lane stays unselected.
			if (model != null)
			{
				int queueIndex = ((GlobalEventModel) model).getQueueIndex();
				// Queue index -1 means not queued; any other index is shown as its number.
				if (queueIndex == -1)
				{
					queueIndexCombobox.setValue(Messages.getString("FlowEditorStage.option_not_queued"));
				} else
				{
					queueIndexCombobox.setValue(new StringBuilder().append(queueIndex).toString());
				}
			}
			top.getChildren().add(queueBox);
			eventBox = new VBox();
			top.getChildren().add(eventBox);
		}
		titleFlow = new Label(Messages.getString("FlowEditorStage.title_flow_of_actions"));
		titleFlow.getStyleClass().add("MainScreenTitleText");
		top.getChildren().add(titleFlow);
		VBox.setMargin(titleFlow, new Insets(20, 0, 0, 0));
		box.setTop(top);
		VBox bottom = new VBox(10);
		flowScrollView = new ScrollPane();
		flowScrollView.getStyleClass().add("OnPressActionScrollPane");
		flowContainer = new VBox();
		flowContainer.getStyleClass().add("ActionListView");

		flowContainer.setOnMouseDragReleased(new EventHandler<MouseDragEvent>()
		{
			@Override
			public void handle(MouseDragEvent event)
			{
				// indexOf returns -1 when the drag did not start from a line of this container;
				// either way the rotation runs from that index to the last child, so a drop on
				// empty space sends the dragged line to the end.
				int indexOfDraggingNode = flowContainer.getChildren().indexOf(event.getGestureSource());
				rotateNodes(flowContainer, indexOfDraggingNode, flowContainer.getChildren().size() - 1, false, 1);
			}
		});
		flowScrollView.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent event)
			{
				// A click a line already handled arrives consumed and is ignored, so only clicks
				// on empty space open the menu, built with no action and index -1.
				if (event.isConsumed())
				{
					return;
				}
				if (event.getButton() == MouseButton.SECONDARY)
				{
					createActionContextMenu(null, -1, showProfile).show(ref.getScene().getWindow(), MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
					event.consume();
				}
			}
		});
		flowScrollView.setContent(flowContainer);
		VBox.setVgrow(flowScrollView, Priority.ALWAYS);
		bottom.getChildren().add(flowScrollView);
		box.setCenter(bottom);

		return box;
	}

	/**
	 * Builds a fresh action from the chosen ActionInfo, so settings made on the previous event are
	 * dropped and the old view is replaced.
	 */
	private void setEvent(ActionInfo eventInfo)
	{
		eventBox.getChildren().clear();
		chosenEvent = createAction(eventInfo.getActionWindowClass(), eventInfo.getArgs());
		ArrayList<BaseAction> action = new ArrayList<BaseAction>();
		action.add(chosenEvent);
		eventContainer = new VBox();
		createActionLineFromAction(eventContainer, action, 0, 0, false, new ArrayList<Integer>(), 0, 0, true);
		eventBox.getChildren().add(eventContainer);
		VBox.setMargin(eventContainer, new Insets(10, 0, 0, 20));
	}

	/**
	 * Unlike setEvent this keeps chosenEvent and only rebuilds its view; it does nothing in the
	 * flow-template layout, where eventBox is never created.
	 */
	private void reloadEvent()
	{
		if (eventBox == null) return;
		eventBox.getChildren().clear();
		ArrayList<BaseAction> action = new ArrayList<BaseAction>();
		action.add(chosenEvent);
		VBox container = new VBox();
		createActionLineFromAction(container, action, 0, 0, false, new ArrayList<Integer>(), 0, 0, true);
		eventBox.getChildren().add(container);
		VBox.setMargin(container, new Insets(10, 0, 0, 20));
	}

	/**
	 * Clears both the shared selection manager and each action's own flag, then redraws, so the
	 * two never disagree.
	 */
	private void clearSelection()
	{
		MultiActionSelectManager.getInstance().clearSelected();
		for (BaseAction action : flow)
		{
			action.setSelected(false);
		}
		updateVisuals();
	}

	@SuppressWarnings("restriction")
	private WritableImage getSnapshotImage()
	{
		SnapshotParameters sp = new SnapshotParameters();
		// Same colour as the editor background, so empty areas of the captured panes blend into
		// the image.
		sp.setFill(Color.web("#2a2a2a"));

		Image snapshotBanner = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_generic.png"));
		Image snapshotBannerClose = new Image(this.getClass().getResourceAsStream("/resources/snapshot_banner_close_generic_.png"));
		// The flow is captured as it is shown now, including any scrolled-out lines inside the
		// container.
		WritableImage flowImage = flowContainer.snapshot(sp, null);
		SnapShotBuilder builder = new SnapShotBuilder().addHeader(snapshotBanner);
		builder.addDescriptor("Name:", nameField.getText());
		// These fields exist only in the global-event layout; with showProfile 4 they stay unset
		// and must not be read.
		if (showProfile != 4)
		{
			builder.addDescriptor("Event:", eventsComboBox.getValue().toString());
			builder.addDescriptor("Cooldown time:", new StringBuilder().append(cooldownField.getText()).append("ms").toString());
			builder.addDescriptor("Queue Lane:", queueIndexCombobox.getValue());
		}
		builder.addImage(snapshotBannerClose, false);
		// eventBox is only created for global events, so flow templates get no event setup
		// section.
		if (eventBox != null)
		{
			WritableImage eventImage = eventBox.snapshot(sp, null);
			builder.addTitle("Event setup");
			builder.addImage(eventImage);
			builder.addSpace(35);
		}
		builder.addTitle("Flow");
		builder.addImage(flowImage, 10, 0);

		// Generate nested flows
		ArrayList<FlowTemplate> flows = new ArrayList<FlowTemplate>();
		// Only top-level ExecuteFlowTemplateAction entries start the nested-flow collection; their
		// sub flows are gathered into the same list, so one flow can appear more than once.
		for (BaseAction action : flow)
		{
			if (action instanceof ExecuteFlowTemplateAction)
			{
				FlowTemplate newFlow = TemplateManager.get().getFlowById(((ExecuteFlowTemplateAction) action).getFlowId());
				flows.add(newFlow);
				newFlow.getAllSubFlows(flows);
			}
		}

		if (flows.size() > 0)
		{
			builder.addTitle("Flows");
		}

		ArrayList<Integer> flowsRendered = new ArrayList<Integer>();
		for (FlowTemplate flow : flows)
		{
			// Each flow id is rendered once, in the order it was first found, even when several
			// actions or sub flows point to it.
			if (flowsRendered.contains(flow.getId())) continue;
			flowsRendered.add(flow.getId());
			builder.addSubTitle(flow.getName());
			// The entries in levels line up with flow.getFlow() by index, so levels.get(i)
			// describes action i.
			ArrayList<ActionListItemInfo> levels = calculateActionsInformation(flow.getFlow(), -1);
			for (int i = 0; i < flow.getFlow().size(); i++)
			{
				// Every action gets its own container, rendered off-screen into an image, so each
				// line becomes a separate block in the snapshot.
				final VBox line = new VBox();
				// Render lines one by one
				VBox container = line;
				createActionLineFromAction(container, flow.getFlow(), i, levels.get(i).getLevel(), levels.get(i).isStickToTop(), levels.get(i).getLevelTypes(), 0, levels.get(i).getErrorCode(), false);
				// Add image
				WritableImage actions = SnapShotBuilder.renderPaneInMemory(container);
				builder.addImage(actions, 20, 0);
			}
		}

		// Generate return image
		WritableImage snapShotImage = builder.getSnapShotImage();
		return snapShotImage;
	}
}
