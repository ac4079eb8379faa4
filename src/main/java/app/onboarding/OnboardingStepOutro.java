package app.onboarding;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * The last onboarding step: everything is ready, how the mobile app connects, and how many
 * premade pages Start will create.
 */
public class OnboardingStepOutro extends VBox {

	public OnboardingStepOutro(OnboardingModel data) {
		Label lblTitle = new Label(Messages.getString("OnboardingStepOutro.title"));
		lblTitle.getStyleClass().add("WelcomeTitle");
		getChildren().add(lblTitle);
		VBox.setMargin(lblTitle, new Insets(20, 20, 20, 20));

		addText(Messages.getString("OnboardingStepOutro.main_body"));
		addText(Messages.getString("OnboardingStepOutro.connect_device"));
		addText(Messages.getString("OnboardingStepOutro.pages_to_create", String.valueOf(data.getSelectedPremadePages().size())));
	}

	private void addText(String text) {
		Label label = new Label(text);
		label.setWrapText(true);
		label.getStyleClass().add("StandardOnboardingText");
		getChildren().add(label);
		VBox.setMargin(label, new Insets(10, 20, 10, 20));
	}
}
