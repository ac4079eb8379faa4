/*
 * Shows a dark side panel with a title, a wrapped description of global values and a bordered link
 * button that opens a tutorial page in the browser. cleanup removes these nodes before handing off
 * to the base view's cleanup.
 */
package app.mainscreen.views.customstates;

import app.frames.Messages;
import app.mainscreen.views.BaseMainScreenView;
import app.utils.JavaFXUtils;
import app.utils.Tools;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class CustomStateInfoView extends BaseMainScreenView {

    public CustomStateInfoView() {
        setStyle("-fx-background-color: #2a2a2a;");
        
        
        Label title = new Label(Messages.getString("MainStage.sub_title_values_info"));
        title.getStyleClass().add("titlePageSetting");
        title.getStyleClass().add("whiteLabel");
        getChildren().add(title);
        
        Label desc = new Label(Messages.getString("GlobalStates.description"));
        desc.setStyle("-fx-text-fill: white;");
        desc.setWrapText(true);
        // A fixed width together with wrapping makes the description break into lines instead of
        // widening the panel.
        JavaFXUtils.setNodeExactWidth(desc, 180);
        VBox.setMargin(desc, new Insets(10,10,20,10));
        getChildren().add(desc);
        
        Hyperlink link = new Hyperlink();
        // The inline style gives the hyperlink white text, padding and a rounded grey border so it
        // looks like a button.
        link.setStyle("\t-fx-text-fill: #ffffff;\t-fx-font-size: 12;\t-fx-padding: 4 10 4 10;"
                + "-fx-border-color: #5f5f5f;"
                + "-fx-border-size: 1px;"
                + "-fx-border-radius: 6px;");
        link.setText("Open Tutorial");
        // Clicking the link opens the tutorial address through Tools.openWebsite.
        link.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Tools.openWebsite("https://www.vendor.example/blog/post/tutorials/using-values.php");
            }
            
        });
        getChildren().add(link);
        VBox.setMargin(link, new Insets(0,0,0,10));
    }
    
    @Override
    public void cleanup() {
        // Removes the title, description and link before the base view's own cleanup runs.
        getChildren().clear();
        super.cleanup();
    }
}
