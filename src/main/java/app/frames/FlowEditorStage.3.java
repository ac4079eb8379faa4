package app.frames;
import app.categories.fileio.actions.EndIfFileAction;
import app.categories.fileio.actions.IfFileAction;
import app.categories.input.actions.HoldKeyPressAction;
import app.categories.input.actions.HoldKeyPressEndAction;
import app.categories.logic.actions.LogicElseAction;
import app.categories.logic.actions.LogicEndIfAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.actions.LogicRepeatAmountAction;
import app.categories.logic.actions.LogicRepeatAmountEndAction;
import app.categories.logic.events.AutoUpdaterEvent;
import app.core.alert.MessageUtil;
import app.core.api.ApiUtils;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.core.objects.ActionListItemInfo;
import app.core.themes.ThemeUtil;
import app.core.utilities.MultiActionSelectManager;
import app.integrations.obs.events.OnObsCPUToTextEvent;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.integrations.obs.msg.RequestObsProfilesEvent;
import app.integrations.obs.msg.RequestObsSceneCollectionsEvent;
import app.integrations.obs.msg.RequestObsScenesEvent;
import app.integrations.obs.msg.RequestObsSourcesEvent;
import app.integrations.obs.msg.RequestObsTransitionsEvent;
import app.utils.ColorUtil;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.PubSub;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class FlowEditorStage extends TPStage {
    private VBox flowContainer;
    private String[] pages;
    private int showProfile = 5;
    private ArrayList<BaseAction> flow = new ArrayList<BaseAction>();

    /**
     * Moves one action from the dragged index to the drop index in both the flow list and the
     * VBox, so child i always shows flow[i]. An index of -1 (the node is not a child of this root)
     * or equal indexes change nothing.
     */
    private void rotateNodes(VBox root, int indexOfDraggingNode,
            int indexOfDropTarget, boolean isFinalLocation, int tabIndex) {
        if (indexOfDraggingNode < 0) {
            return;
        }
        if (indexOfDropTarget < 0) {
            return;
        }
        if (indexOfDraggingNode == indexOfDropTarget) {
            return;
        }
        MultiActionSelectManager.getInstance().changeSelected(indexOfDraggingNode, indexOfDropTarget);
        BaseAction action = null;
        ArrayList<ActionListItemInfo> levels = null;
        action = flow.remove(indexOfDraggingNode);
        flow.add(indexOfDropTarget, action);
        // Levels are recomputed after the move so that the entry at the drop index describes the
        // action in its new position.
        levels = calculateActionsInformation(flow, 1);
        // The node is fetched before any removal, because removing it shifts later indexes.
        Node node = root.getChildren().get(indexOfDraggingNode);
        // The same VBox is re-rendered in place, so its drag handlers and its double-click filter
        // stay attached.
        redoActionLevelRendering((VBox) node, levels.get(indexOfDropTarget), indexOfDropTarget, action, tabIndex);
        // Remove-then-insert mirrors flow.remove/flow.add. For example, moving 0 to 2 in [A,B,C]
        // gives [B,C,A] in both lists.
        root.getChildren().remove(indexOfDraggingNode);
        root.getChildren().add(indexOfDropTarget, node);

    }

    private void redoActionLevelRendering(VBox node, ActionListItemInfo info, int index, BaseAction action, int tabIndex) {
        boolean islastItem = false;
        ArrayList<BaseAction> list = null;
        islastItem = index == flow.size() - 1;
        list = flow;
        createActionLineFromAction(node, list, index, info.getLevel(), islastItem, info.getLevelTypes(), tabIndex, info.getErrorCode(), false);
    }

    private void addWithDragging(VBox root, VBox line, int tabIndex) {
        addWithDragging(root, line, -1, tabIndex);
    }

    private void addWithDragging(VBox root, final VBox box, int index, int tabIndex) {
        box.setOnDragDetected(new EventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                box.startFullDrag();
            }
        });

        box.setOnMouseDragEntered(new EventHandler<MouseDragEvent>() {
            public void handle(MouseDragEvent event) {
                // This fires for every row the drag passes over, so the list reorders live. The
                // source index is looked up again each time because the node has already moved.
                int indexOfDraggingNode = root.getChildren().indexOf(event.getGestureSource());
                int indexOfDropTarget = root.getChildren().indexOf(box);
                rotateNodes(root, indexOfDraggingNode, indexOfDropTarget, false, tabIndex);
            }
        });

        box.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {
            public void handle(MouseDragEvent event) {
                box.setStyle("");
                int indexOfDraggingNode = root.getChildren().indexOf(event.getGestureSource());
                int indexOfDropTarget = root.getChildren().indexOf(box);
                // By release the node usually sits on the target already, so equal indexes make
                // this a no-op.
                rotateNodes(root, indexOfDraggingNode, indexOfDropTarget, true, tabIndex);

                event.consume();
                // Every line is rebuilt because click handlers capture their index at creation,
                // and those indexes are stale after a move.
                reloadActionsAndEvents();
            }
        });
        // -1 appends the row at the end.
        if (index == -1) {
            root.getChildren().add(box);
        } else {
            root.getChildren().add(index, box);
        }
    }

    private void updateVisuals() {
        reloadActionsAndEvents();
    }

    public void reloadActionsAndEvents() {
        reloadEvent();
        if (flowContainer != null) {
            // Lines are rebuilt only when showProfile is 4 or 5; it starts at 5.
            if ((showProfile == 5 || showProfile == 4)) {
                loadActionsInFlow(flowContainer, flow);
            }
        }
        // The OBS requests and the page refresh are queued on the FX thread and run after this
        // method returns.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                PubSub.get().post(new RequestObsScenesEvent());
                PubSub.get().post(new RequestObsSourcesEvent());
                PubSub.get().post(new RequestObsTransitionsEvent());
                PubSub.get().post(new RequestObsSceneCollectionsEvent());
                PubSub.get().post(new RequestObsProfilesEvent());
                pages = ApiUtils.getPagesArray();
                // Case-insensitive order, so "alpha" sorts before "Beta".
                Arrays.sort(pages, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
            }
        });
    }

    private void loadActionsInFlow(VBox parentList, ArrayList<BaseAction> actions) {
        parentList.getChildren().clear();
        ArrayList<ActionListItemInfo> levels = calculateActionsInformation(actions, 2);
        for (int i = 0; i < actions.size(); i++) {
            VBox line = new VBox();
            createActionLineFromAction(line, actions, i, levels.get(i).getLevel(), i == actions.size() - 1, levels.get(i).getLevelTypes(), 1,
                    levels.get(i).getErrorCode(), false);
            addWithDragging(parentList, line, 1);
        }
        // An empty flow shows a dashed placeholder instead of any lines.
        if (actions.size() < 1) {
            Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_actions_added"));
            noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
            noActionLbl.setWrapText(true);
            HBox.setMargin(noActionLbl, new Insets(20, 20, 20, 20));
            HBox noActionsIndicator = new HBox();
            noActionsIndicator.getChildren().add(noActionLbl);
            noActionsIndicator
                    .setStyle("-fx-border-color: #777777;-fx-border-width: 4px;-fx-border-style: dashed;-fx-border-radius: 10px;-fx-pref-height: 100px;");
            noActionsIndicator.setAlignment(Pos.CENTER);

            parentList.getChildren().add(noActionsIndicator);
            VBox.setMargin(noActionsIndicator, new Insets(30, 20, 20, 20));

        }

    }

    private FlowEditorStage ref = this;

    private ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();

    private VBox createActionLineFromAction(VBox lineContainer, ArrayList<BaseAction> actions, int index, int level, boolean isLastAction,
            ArrayList<Integer> levels, int tabIndex, int errorCode, boolean isRound) {
        int actionMarginBelow = 0;
        BaseAction action = actions.get(index);
        // A null action returns a new detached VBox and leaves lineContainer untouched.
        if (action == null) {
            return new VBox();
        }
        BaseAction previousAction = null;
        if (index > 0) {
            previousAction = actions.get(index - 1);
        }
        // Codes 10, 11 and 30 cast without checking, so the code must match the action type or a
        // ClassCastException is thrown. Code 0 clears the error on those three types, and any
        // other code changes nothing.
        switch (errorCode) {
            case 0:
                if (action instanceof LogicElseAction) {
                    ((LogicElseAction) action).setErrorCode(0);
                } else if (action instanceof LogicIfAction) {
                    ((LogicIfAction) action).setErrorCode(0);
                } else if (action instanceof HoldKeyPressAction) {
                    ((HoldKeyPressAction) action).setErrorCode(0);
                }
                break;
            case 10:
                ((LogicElseAction) action).setErrorCode(10);
                break;
            case 11:
                ((LogicIfAction) action).setErrorCode(11);
                break;
            case 30:
                ((HoldKeyPressAction) action).setErrorCode(30);
                break;
        }
        action.setLevel(level);
        // Clearing makes a re-render replace the row's content instead of stacking a second copy.
        lineContainer.getChildren().clear();
        // setOnMouseClicked replaces the previous handler, so re-rendering does not duplicate it.
        lineContainer.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getButton() == MouseButton.SECONDARY) {
                    createActionContextMenu(action, index, tabIndex).show(ref.getScene().getWindow(), event.getScreenX(),
                            event.getScreenY());
                    event.consume();
                } else if (event.getButton() == MouseButton.PRIMARY) {
                    boolean isCtrlDown = event.isControlDown();
                    // On macOS the Command (meta) key takes the place of Ctrl.
                    if (OSUtils.isMacOs()) {
                        isCtrlDown = event.isMetaDown();
                    }
                    if (isCtrlDown) {
                        action.setSelected(!action.isSelected());
                        MultiActionSelectManager.getInstance().updateSelected(index, action, tabIndex);
                        event.consume();
                        // Every row is rebuilt so the selection border appears or disappears.
                        updateVisuals();
                    }
                }
            }
        });
        // The double-click filter is registered only once per container
        if (lineContainer.getId() == null) {
            lineContainer.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                public void handle(MouseEvent event) {
                    boolean isCtrlDown = event.isControlDown();
                    if (OSUtils.isMacOs()) {
                        isCtrlDown = event.isMetaDown();
                    }
                    // A double-click opens the editor only without the modifier; a modified click
                    // toggles selection instead.
                    if (event.getClickCount() > 1 && !isCtrlDown) {
                        EditActionFactory.show(action, ref);
                    }
                }
            });
            // The filter is added, not replaced, so this id is the marker that stops repeated
            // renders from stacking filters.
            lineContainer.setId("eventSet");
        }
        // These action types, and the action that follows an OnSourceOutputToIconEvent, get 20px
        // of space below.
        if (action instanceof OnObsCPUToTextEvent || action instanceof AutoUpdaterEvent || previousAction instanceof OnSourceOutputToIconEvent) {
            actionMarginBelow = 20;
        }
        Hyperlink errorLabel = new Hyperlink();
        errorLabel.getStyleClass().add("ActionErrorIndicator");
        errorLabel.setBorder(Border.EMPTY);
        errorLabel.setPadding(new Insets(4, 0, 4, 0));
        errorLabel.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (errorCode == 11) {
                    int result = MessageUtil.showFixOrOKMessage(action.getInvalidMessage());
                    // For error 11, a result of 10 appends a LogicEndIfAction and rebuilds the
                    // list. Any other result only closes the message.
                    if (result == 10) {
                        System.err.println("Trying to auto fix issue");
                        createAndAddAction(LogicEndIfAction.class, null);
                        reloadActionsAndEvents();
                    }
                } else {
                    MessageUtil.showInfoMessage(Messages.getString("Action.msg_title_action_not_correct"), action.getInvalidMessage());
                }
            }
        });
        // Invalid actions get a 50x36 clickable indicator. Valid ones keep it in the row at width
        // 0, so it takes no space.
        if (!action.isValid()) {
            JavaFXUtils.setNodeExactWidth(errorLabel, 50);
            JavaFXUtils.setNodeExactHeight(errorLabel, 36);
        } else {
            JavaFXUtils.setNodeExactWidth(errorLabel, 0);
        }
        int overrideRadius = 0;
        // Blank or whitespace-only user data gives a radius of 10; otherwise the radius is 0.
        if (action.getUserDataString() == null || action.getUserDataString().trim().isEmpty()) {
            overrideRadius = 10;
        }
        int overrideRadiusLeftTop = 10;
        int overrideRadiusLeftBottom = 10;
        int topMargin = 2;
        int bottomMargin = 2;
        // Block openers square the bottom-left corner and drop the bottom margin so they join the
        // next line. Closers square the top-left corner and take 4px below. Else does both.
        if (action instanceof LogicIfAction) {
            overrideRadiusLeftBottom = 0;
            bottomMargin = 0;
        } else if (action instanceof IfFileAction) {
            overrideRadiusLeftBottom = 0;
            bottomMargin = 0;
        } else if (action instanceof LogicRepeatAmountAction) {
            overrideRadiusLeftBottom = 0;
            bottomMargin = 0;
        } else if (action instanceof HoldKeyPressAction) {
            overrideRadiusLeftBottom = 0;
            bottomMargin = 0;
        } else if (action instanceof LogicElseAction) {
            overrideRadiusLeftBottom = 0;
            overrideRadiusLeftTop = 0;
            topMargin = 0;
            bottomMargin = 0;
        } else if (action instanceof LogicEndIfAction) {
            overrideRadiusLeftTop = 0;
            bottomMargin = 4;
            topMargin = 0;
        } else if (action instanceof EndIfFileAction) {
            overrideRadiusLeftTop = 0;
            bottomMargin = 4;
            topMargin = 0;
        } else if (action instanceof LogicRepeatAmountEndAction) {
            overrideRadiusLeftTop = 0;
            bottomMargin = 4;
            topMargin = 0;
        } else if (action instanceof HoldKeyPressEndAction) {
            overrideRadiusLeftTop = 0;
            bottomMargin = 4;
            topMargin = 0;
        } else if (action.isEvent()) {
            bottomMargin = 0;
        }
        Pane line = action.getActionLayout(overrideRadius, topMargin, bottomMargin, overrideRadiusLeftTop, overrideRadiusLeftBottom, errorLabel,
                levels.size());
        // The text is appended to the existing style so it overrides earlier radii. The pane needs
        // at least one child.
        if (isRound) {
            String style = line.getChildren().get(0).getStyle();
            style += "-fx-background-radius: 10 0 0 10;";
            line.getChildren().get(0).setStyle(style);
            style = line.getChildren().get(line.getChildren().size() - 1).getStyle();
            style += "-fx-background-radius: 0 10 10 0;";
            line.getChildren().get(line.getChildren().size() - 1).setStyle(style);
        }
        HBox parentIndicator = new HBox(0);
        parentIndicator.getChildren().clear();
        // One 20px strip is added per nesting entry, each with a 2px gap, so two levels indent by
        // 44px. Strip heights follow the row height.
        if (levels != null) {
            String color = "";
            for (int type : levels) {
                Label part = new Label("");
                part.setPrefWidth(20);
                part.setMaxWidth(20);
                part.setMinWidth(20);
                color = ColorUtil.getHexStringFromColor(ThemeUtil.currentTheme.getPrimaryColor(type));
                part.setStyle("-fx-background-color: " + color + ";");
                parentIndicator.getChildren().add(part);
                HBox.setMargin(part, new Insets(0, 2, 0, 0));
                part.minHeightProperty().bind(lineContainer.heightProperty());
                part.maxHeightProperty().bind(lineContainer.heightProperty());
                part.prefHeightProperty().bind(lineContainer.heightProperty());
            }
        }
        HBox container = new HBox(0);
        if (action.isSelected()) {
            // This replaces any inline style the pane had, rather than adding to it.
            line.setStyle("-fx-border-width: 3px;"
                    + "-fx-border-radius: 10px;"
                    + "\t-fx-border-color: #ffffff;");
        }
        // Order within the row is indent strips, then the error indicator, then the action body.
        container.getChildren().addAll(parentIndicator, errorLabel, line);
        lineContainer.getChildren().add(container);
        VBox.setMargin(container, new Insets(0, 0, actionMarginBelow, 0));
        return lineContainer;
    }
}
