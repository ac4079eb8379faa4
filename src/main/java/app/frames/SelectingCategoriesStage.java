/*
 * Shows an undecorated, draggable 300 by 400 window listing the given categories, each with a
 * checkbox tied to the property returned by isVisibleProperty on its CategoryVisibilityState. When
 * the title-bar handler fires, it posts UpdateCategoryListEvent, asks the calling stage to refresh
 * its category list if it is a TouchButtonStage or FlowEditorStage, and then closes the window.
 */
package app.frames;

import app.core.localevents.UpdateCategoryListEvent;
import app.core.objects.CategoryVisibilityState;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

public class SelectingCategoriesStage extends Stage {

    /**
     * Self reference for the anonymous handlers, where `this` would mean the handler.
     */
    private SelectingCategoriesStage ref = this;
    /**
     * The list whose items are shown; the ListView holds the same objects.
     */
    private ArrayList<CategoryVisibilityState> catVisibilities;
    private double xOffset = 0;
    private double yOffset = 0;

    public SelectingCategoriesStage(Stage callerStage, ArrayList<CategoryVisibilityState> catVisibilities) {
        this.catVisibilities = catVisibilities;
        createStage(callerStage);
    }

    private void createStage(Stage callerStage) {
        initStyle(StageStyle.UNDECORATED);

        StackPane stageContainer = new StackPane();
        JavaFXUtils.applyBaseStyling(stageContainer, this);

        BorderPane root = new BorderPane();

        // The handler passed to the title bar publishes the update event before refreshing the
        // caller, and closes the window last.
        BorderPane titleBar = JavaFXUtils.addTitleBar(this,Messages.getString("CategorySelection.title"), new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                //Update the list...
                PubSub.get().post(new UpdateCategoryListEvent());

                if (callerStage instanceof TouchButtonStage) {
                    ((TouchButtonStage) callerStage).updateCategoryList();
                } else if (callerStage instanceof FlowEditorStage) {
                    ((FlowEditorStage) callerStage).updateCategoryList();
                }
                ref.close();
            }
        });
        setDraggable(titleBar);

        root.setTop(titleBar);
        root.setCenter(getMainView());

        stageContainer.getChildren().add(root);

        setTitle("Hide Categories");

        final Scene scene = new Scene(stageContainer, 300, 400);

        setScene(scene);
    }

    private Node getMainView() {
        VBox vbox = new VBox();

        ListView<CategoryVisibilityState> listView = new ListView<>();
        listView.getItems().addAll(catVisibilities);

        // Standard checkbox cells, each bound to the item's visibility property.
        Callback<ListView<CategoryVisibilityState>, ListCell<CategoryVisibilityState>> defaultCellFactory =
            CheckBoxListCell.forListView(new Callback<CategoryVisibilityState, ObservableValue<Boolean>>() {
                @Override
                public ObservableValue<Boolean> call(CategoryVisibilityState item) {
                    return item.isVisibleProperty();
                }
            });

        // Wraps the standard factory so every cell it makes also gets a dark grey background.
        listView.setCellFactory(lv -> {
            ListCell<CategoryVisibilityState> cell = defaultCellFactory.call(lv);
            cell.setStyle("-fx-background-color: #3e3e3e;");
            return cell;
        });

        // A very large preferred height lets the list take all the vertical space the window
        // offers.
        listView.setPrefHeight(5000);
        vbox.getChildren().add(listView);

        return vbox;
    }

    /**
     * Pressing records the pointer position inside the scene, and dragging moves the window so
     * that point stays under the pointer; pressed at scene (40, 10) and dragged to screen (500,
     * 300), the window moves to (460, 290).
     */
    public void setDraggable(BorderPane root) {
        root.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });

        root.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ref.setX(event.getScreenX() - xOffset);
                ref.setY(event.getScreenY() - yOffset);
            }
        });
    }
}
