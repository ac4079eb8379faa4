package app.onboarding;

import app.frames.Messages;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

/**
 * One onboarding step with a card for each premade page. A click on a card adds that page to the
 * model's selection or takes it out again. The first page picked becomes the main page and the
 * others follow it, in the order they were picked. The Windows tools and XSplit pages are offered
 * on Windows only.
 */
public class OnboardingStepPremadePages extends VBox {

	private static final String SELECTED = "ItemSelectionButtonSelected";

	public OnboardingStepPremadePages(OnboardingModel data) {
		Label lblTitle = new Label(Messages.getString("OnboardingStepPremadePages.title"));
		lblTitle.getStyleClass().add("WelcomeTitle");
		getChildren().add(lblTitle);
		VBox.setMargin(lblTitle, new Insets(20, 20, 20, 20));

		Label lblBody = new Label(Messages.getString("OnboardingStepPremadePages.main_body"));
		lblBody.setWrapText(true);
		lblBody.getStyleClass().add("StandardOnboardingText");
		getChildren().add(lblBody);
		VBox.setMargin(lblBody, new Insets(10, 20, 10, 20));

		FlowPane cards = new FlowPane(20, 20);
		cards.setAlignment(Pos.CENTER);
		cards.getChildren().add(createCard(data, "OBS Studio", OnboardingModel.PREMADE_PAGE_TYPE_OBS));
		cards.getChildren().add(createCard(data, "Streamlabs OBS", OnboardingModel.PREMADE_PAGE_TYPE_SLOBS));
		cards.getChildren().add(createCard(data, "Photoshop", OnboardingModel.PREMADE_PAGE_TYPE_PHOTOSHOP));
		if (OSUtils.isWindowsOs()) {
			cards.getChildren().add(createCard(data, Messages.getString("OnboardingStepPremadePages.windows_tools"), OnboardingModel.PREMADE_PAGE_TYPE_WINDOWS_TOOLS));
			cards.getChildren().add(createCard(data, "XSplit", OnboardingModel.PREMADE_PAGE_TYPE_XSPLIT));
		}
		cards.getChildren().add(createCard(data, "Aseprite", OnboardingModel.PREMADE_PAGE_TYPE_ASEPRITE));
		getChildren().add(cards);
		VBox.setMargin(cards, new Insets(10, 20, 10, 20));
	}

	/**
	 * The card starts marked when the page is already picked, as after going back a step.
	 */
	private static Button createCard(OnboardingModel data, String text, int pageType) {
		Button card = new Button(text);
		card.setWrapText(true);
		JavaFXUtils.setButtonSize(card, 140, 100);
		card.getStyleClass().add("ItemSelectionButton");
		if (data.getSelectedPremadePages().contains(pageType)) {
			card.getStyleClass().add(SELECTED);
		}

		card.setOnAction(event -> {
			if (data.getSelectedPremadePages().contains(pageType)) {
				data.removeSelectedPremadePage((Integer) pageType);
				card.getStyleClass().remove(SELECTED);
			} else {
				data.addSelectedPremadePages(pageType);
				card.getStyleClass().add(SELECTED);
			}
		});
		return card;
	}
}
