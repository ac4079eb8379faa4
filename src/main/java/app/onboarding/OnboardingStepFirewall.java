package app.onboarding;

import app.frames.Messages;
import app.utils.Tools;

import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * One onboarding step, shown on Windows only, explaining that the firewall must let Java through
 * so that devices can connect. It shows the program the firewall rule is for, a picture of the
 * rule and a link to the help page.
 */
public class OnboardingStepFirewall extends VBox {

	private static final String FAQ_URL = "https://support.example/faq.php?faqId=cannot-connect";

	public OnboardingStepFirewall(OnboardingModel data) {
		Label lblTitle = new Label(Messages.getString("OnboardingStepFirewall.title"));
		lblTitle.getStyleClass().add("WelcomeTitle");
		getChildren().add(lblTitle);
		VBox.setMargin(lblTitle, new Insets(20, 20, 20, 20));

		Label lblBody = new Label(Messages.getString("OnboardingStepFirewall.main_body"));
		lblBody.setWrapText(true);
		lblBody.getStyleClass().add("StandardOnboardingText");
		getChildren().add(lblBody);
		VBox.setMargin(lblBody, new Insets(10, 20, 10, 20));

		// The same program path that the firewall check at start looks for.
		Label lblProgram = new Label(System.getProperty("java.home") + "\\bin\\javaw.exe");
		lblProgram.setWrapText(true);
		lblProgram.getStyleClass().add("StandardOnboardingText");
		lblProgram.setStyle("-fx-font-weight: bold;");
		getChildren().add(lblProgram);
		VBox.setMargin(lblProgram, new Insets(10, 20, 10, 20));

		ImageView image = new ImageView(new Image(getClass().getResourceAsStream("/resources/firewall_entry.png")));
		image.setPreserveRatio(true);
		image.setFitWidth(540);
		getChildren().add(image);
		VBox.setMargin(image, new Insets(10, 20, 10, 20));

		Label lblHelp = new Label(Messages.getString("Firewall.prefix_link_text"));
		lblHelp.getStyleClass().add("StandardOnboardingText");
		Hyperlink link = new Hyperlink(Messages.getString("Firewall.link_text"));
		link.setOnAction(event -> Tools.openWebsite(FAQ_URL));
		getChildren().addAll(lblHelp, link);
		VBox.setMargin(lblHelp, new Insets(10, 20, 0, 20));
		VBox.setMargin(link, new Insets(0, 20, 10, 16));
	}
}
