/*
 * Builds the wizard step where the user sets two OnboardingModel flags: auto-connecting OBS and
 * adding back-to-main buttons on new pages. Each checkbox writes its state into the model as soon
 * as it is toggled. Each checkbox starts from the model's current value, so returning to this step
 * shows earlier choices.
 */
package app.onboarding;

import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class OnboardingStepAdditionalOptions extends VBox{
	private CheckBox cbAlwaysConnectObs = null;
	private CheckBox cbAlwaysCreateBackToMainButtonOnNewPage = null;

	/**
	 * The same model instance is shared with the rest of the wizard; this step only reads and
	 * writes its two boolean flags.
	 */
	public OnboardingStepAdditionalOptions(OnboardingModel data) {
		Label lblWelcome = new Label(Messages.getString("OnboardingStepAdditionalOptions.automate_more"));
		lblWelcome.getStyleClass().add("WelcomeTitle");
		this.getChildren().add(lblWelcome);
		VBox.setMargin(lblWelcome , new Insets(20,20,20,20));
		
		Label lblBody = new Label(Messages.getString("OnboardingStepAdditionalOptions.main_body"));
		lblBody.setWrapText(true);
		lblBody.getStyleClass().add("StandardOnboardingText");
		this.getChildren().add(lblBody);
		VBox.setMargin(lblBody , new Insets(10,20,10,20));
		
		Label lblSelect = new Label(Messages.getString("OnboardingStepAdditionalOptions.your_options"));
		lblSelect.setWrapText(true);
		lblSelect.getStyleClass().add("StandardOnboardingText");
		this.getChildren().add(lblSelect);
		VBox.setMargin(lblSelect , new Insets(10,20,10,20));
		
		cbAlwaysConnectObs = new CheckBox(Messages.getString("OnboardingStepAdditionalOptions.checkbox_always_connect_obs")); 
		cbAlwaysConnectObs.setWrapText(true);
		
		// Copies the checkbox state into the model on every toggle, so no separate save step is
		// needed when leaving the page.
		cbAlwaysConnectObs.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				data.setAlwaysConnectObs(cbAlwaysConnectObs.isSelected());
				
			}
		});
		
		this.getChildren().add(cbAlwaysConnectObs);
		// setSelected does not fire onAction, so restoring the saved state here does not write
		// back to the model.
		if (data.isAlwaysConnectObs()) {
			cbAlwaysConnectObs.setSelected(true);
		}
		

		cbAlwaysCreateBackToMainButtonOnNewPage = new CheckBox(Messages.getString("OnboardingStepAdditionalOptions.checkbox_create_button_back_to_main")); 
		cbAlwaysCreateBackToMainButtonOnNewPage.setWrapText(true);
		
		cbAlwaysCreateBackToMainButtonOnNewPage.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				data.setAlwaysCreateBackToMainButtonOnNewPage(cbAlwaysCreateBackToMainButtonOnNewPage.isSelected());
				
			}
		});
		
		this.getChildren().add(cbAlwaysCreateBackToMainButtonOnNewPage);
		if (data.isAlwaysCreateBackToMainButtonOnNewPage()) {
			cbAlwaysCreateBackToMainButtonOnNewPage.setSelected(true);
		}
		
		// The larger left inset indents the checkboxes under the text labels, which use 20.
		VBox.setMargin(cbAlwaysConnectObs , new Insets(10,20,10,40));
		VBox.setMargin(cbAlwaysCreateBackToMainButtonOnNewPage , new Insets(10,20,10,40));
	}

}
