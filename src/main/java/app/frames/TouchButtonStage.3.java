package app.frames;

import app.utils.ImagePool;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TouchButtonStage extends Stage {

	private VBox buttonSettingsContainer;
	private VBox buttonGraphicsUpgradeContainer;
	private Button menuButtonSettings;
	private Button menuGraphicUpgrade;
	
	private VBox getRightControls() {
		VBox mainContainer = new VBox(0);
		mainContainer.setStyle("-fx-background-color: #444444;");
		mainContainer.setPrefWidth(250);

		Label title = new Label(Messages.getString("TouchButtonStage.button_settings"));
		title.getStyleClass().add("titleAddActions");
		title.getStyleClass().add("whiteLabel");
		
		// Equal min, pref and max pin the title at 100 pixels.
		title.setPrefHeight(100);
		title.setMaxHeight(100);
		title.setMinHeight(100);
		mainContainer.getChildren().add(title);
		
		menuButtonSettings = addPagePropertyTitle(mainContainer, Messages.getString("TouchButtonStage.Label_button_settings"),1);
		// The settings section starts open, so its arrow starts pointing up while the other header
		// keeps its default down arrow.
		menuButtonSettings.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_up.png"), 16, 16)));
		
		mainContainer.getChildren().add(getButtonSettings());
		
		menuGraphicUpgrade = addPagePropertyTitle(mainContainer, Messages.getString("TouchButtonStage.Label_button_graphics_upgrades"),2);
		
		mainContainer.getChildren().add(getButtonGraphicsUpgradeSettins());
		
		return mainContainer;
	}
	
	private Node getButtonGraphicsUpgradeSettins() {
		buttonGraphicsUpgradeContainer = new VBox(10);
		
		// hidden section takes no layout space
		buttonGraphicsUpgradeContainer.managedProperty().bind(buttonGraphicsUpgradeContainer.visibleProperty());
		// Lets this section take spare vertical height in the panel when it is shown.
		VBox.setVgrow(buttonGraphicsUpgradeContainer, Priority.ALWAYS);
		
		buttonGraphicsUpgradeContainer.setStyle("-fx-background-color: #444444;");
		buttonGraphicsUpgradeContainer.setPrefWidth(226);
		buttonGraphicsUpgradeContainer.setPadding(new Insets(0,0,30,0));
		// Starts collapsed; only the type 2 header opens it.
		buttonGraphicsUpgradeContainer.setVisible(false);
		addGraphicsUpgradeOptions(buttonGraphicsUpgradeContainer);
		return buttonGraphicsUpgradeContainer;
	}

	/**
	 * Appends a collapsible section header to the container and returns it. Its arrow starts
	 * pointing down.
	 */
	private Button addPagePropertyTitle(VBox container, String title, final int type) {
		Button pagePropertyTitle = new Button(title);
		pagePropertyTitle.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_down.png"), 16, 16)));
		pagePropertyTitle.setContentDisplay(ContentDisplay.RIGHT);
		pagePropertyTitle.getStyleClass().add("TouchButtonMenuItem");
		
		// type 1 opens the button settings, type 2 the graphics upgrades
		pagePropertyTitle.setOnAction(new EventHandler<ActionEvent>() {

			// Reads both containers and both header fields, so it must not fire before
			// getRightControls has built both sections.
			@Override
			public void handle(ActionEvent event) {
				// Exactly one section is shown per click; clicking the open header keeps it open
				// rather than collapsing it. Any type other than 1 or 2 hides both sections.
				buttonSettingsContainer.setVisible(type == 1);
				buttonGraphicsUpgradeContainer.setVisible(type == 2);
				
				if(type == 1) {
					menuButtonSettings.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_up.png"), 16, 16)));
				} else {
					menuButtonSettings.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_down.png"), 16, 16)));
				}
				
				if(type == 2) {
					menuGraphicUpgrade.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_up.png"), 16, 16)));
				} else {
					menuGraphicUpgrade.setGraphic(new ImageView(ImagePool.get().getImage(("arrow_down.png"), 16, 16)));
				}
			}
		});

		container.getChildren().add(pagePropertyTitle);
		return pagePropertyTitle;
	}
}
