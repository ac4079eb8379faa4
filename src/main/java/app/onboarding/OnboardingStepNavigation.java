package app.onboarding;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * One onboarding step that explains how the device moves between pages: the main page it starts
 * on, buttons that go to another page and, when chosen in the options step, the button back to the
 * main page on every new page.
 */
public class OnboardingStepNavigation extends VBox {

	public OnboardingStepNavigation(OnboardingModel data) {
		Label lblTitle = new Label(Messages.getString("OnboardingStepNavigation.title"));
		lblTitle.getStyleClass().add("WelcomeTitle");
		getChildren().add(lblTitle);
		VBox.setMargin(lblTitle, new Insets(20, 20, 20, 20));

		addText(Messages.getString("OnboardingStepNavigation.main_page"));
		addText(Messages.getString("OnboardingStepNavigation.go_to_page"));
		if (data.isAlwaysCreateBackToMainButtonOnNewPage()) {
			addText(Messages.getString("OnboardingStepNavigation.back_button"));
		}
	}

	private void addText(String text) {
		Label label = new Label(text);
		label.setWrapText(true);
		label.getStyleClass().add("StandardOnboardingText");
		getChildren().add(label);
		VBox.setMargin(label, new Insets(10, 20, 10, 20));
	}
}
