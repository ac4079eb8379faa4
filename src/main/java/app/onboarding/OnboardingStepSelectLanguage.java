/*
 * Builds the first onboarding page: a welcome title, two explanatory labels and seven language
 * cards in two centered rows. Each card is a button with a flag image above its name, plus a fixed
 * translation-coverage label. Clicking a card writes that card's language name into the shared
 * OnboardingModel, sets Messages.currentLocale to the locale LanguageUtil derives from that name,
 * and moves the ItemSelectionButtonSelected style class onto that card. While the page is built, a
 * card starts highlighted if the model already holds its code or name. The Dutch handler also asks
 * the owning OnboardingWizard to rerender once the locale is set.
 */
package app.onboarding;

import app.frames.Messages;
import app.utils.JavaFXUtils;
import app.utils.LanguageUtil;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * As a VBox, its children stack top to bottom in the order the constructor adds them: title, body,
 * prompt, first card row, second card row.
 */
public class OnboardingStepSelectLanguage extends VBox {
	/**
	 * The buttons are fields rather than locals because every click handler reads all seven,
	 * including buttons created later in the constructor; handlers only run on a click after
	 * construction ends, so all seven are set by then.
	 */
	private Button btnNl = null;
	private Button btnEn = null;
	private Button btnFr = null;
	private Button btnEs = null;
	private Button btnDe = null;
	private Button btnPt = null;
	private Button btnTr = null;
	
	/**
	 * Builds the whole page at once; data is used only by the handlers and the pre-selection
	 * checks, and parent only by the Dutch handler. Label texts are fetched from Messages here,
	 * once, so a later locale change does not update these labels by itself.
	 */
	public OnboardingStepSelectLanguage( OnboardingModel data, OnboardingWizard parent ) {
		// 'welcome' text
		Label lblWelcome = new Label( Messages.getString("OnboardingStepSelectLanguage.welcome"));
		// Style classes added here only change the look if the scene's stylesheet defines them.
		lblWelcome.getStyleClass().add("WelcomeTitle");
		getChildren().add( lblWelcome );
		// Insets run top, right, bottom, left, so the title gets 20 px on every side inside this
		// VBox.
		VBox.setMargin( lblWelcome, new Insets(20, 20, 20, 20));
		
		// body text
		Label lblBody = new Label( Messages.getString("OnboardingStepSelectLanguage.welcome_body"));
		// Wrapping lets the body text break across lines instead of being cut off with an
		// ellipsis, the Label default, when it is wider than the page.
		lblBody.setWrapText(true);
		lblBody.getStyleClass().add("StandardOnboardingText");
		getChildren().add( lblBody );
		VBox.setMargin( lblBody, new Insets(10, 20, 10, 20));
		
		// 'please' select language
		Label lblSelectLanguage = new Label( Messages.getString("OnboardingStepSelectLanguage.select_language"));
		lblSelectLanguage.setWrapText(true);
		lblSelectLanguage.getStyleClass().add("StandardOnboardingText");
		getChildren().add( lblSelectLanguage );
		VBox.setMargin( lblSelectLanguage, new Insets(10, 20, 10, 20));
		
		// Select your language box
		HBox languageButtonsBox = new HBox(40.0);
		// The row was created with 40 px spacing between neighbouring cards; CENTER keeps the four
		// cards centered when the page is wider than they are.
		languageButtonsBox.setAlignment(Pos.CENTER);
		
		// first row
		
		// nederlands card
		VBox dutchBox = new VBox(10);
		
		// The same literal appears again in the handler as the stored value and in the
		// pre-selection check; all three must change together for a stored choice to highlight
		// this card on rebuild.
		btnNl = new Button("Nederlands");
		JavaFXUtils.setButtonSize(btnNl, 100, 100);
		btnNl.getStyleClass().add("ItemSelectionButton");
		
		// actual graphic
		ImageView icon = new ImageView(  
				  new Image( this.getClass().getResourceAsStream("/resources/flags/high/NL.png") )  
				);  
		// The leading slash loads the flag from the classpath root; with preserveRatio left at its
		// default of false, both fit values stretch the image to exactly 56 by 56 px.
		icon.setFitWidth(56);
		icon.setFitHeight(56);
		btnNl.setGraphic(icon);
		// TOP places the flag graphic above the button text.
		btnNl.setContentDisplay(ContentDisplay.TOP); 
		
		// action handler
		btnNl.setOnAction(new EventHandler<ActionEvent>() {
		    // Order matters here: the model is written first because the locale on the next step
		    // is derived from the value just stored, and the rerender follows the locale change.
		    @Override public void handle(ActionEvent event) {
		    	data.setSelectedLanguage( "Nederlands" );
		    	
		    	// update locale
		    	Messages.currentLocale = LanguageUtil.getLocaleFromString( data.getSelectedLanguage() );
		    	
		    	// rerender
		    	parent.rerender();
		    	
		    	// add class marker
		    	btnFr.getStyleClass().remove("ItemSelectionButtonSelected");
		    	// Removing a class a button does not have changes nothing, so the six removes work
		    	// whatever card was selected before this click.
		    	btnNl.getStyleClass().add("ItemSelectionButtonSelected");
		    	btnEn.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnEs.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnDe.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnPt.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnTr.getStyleClass().remove("ItemSelectionButtonSelected");
		    }});
		
		// Pre-selection happens when the stored value equals "nl-NL" or "Nederlands", ignoring case. A null
		// model or null language leaves the button unmarked.
		if( data != null && data.getSelectedLanguage() != null && ( data.getSelectedLanguage().equalsIgnoreCase("nl-NL") || data.getSelectedLanguage().equalsIgnoreCase("Nederlands") ) ) 
			btnNl.getStyleClass().add("ItemSelectionButtonSelected");

		// The button goes in first so it sits above the coverage label in this column with 10 px
		// spacing.
		dutchBox.getChildren().add( btnNl );
		
		// The coverage text is a fixed English string rather than a Messages lookup, so it reads
		// the same in every locale.
		Label dutchTranslation = new Label("100% translated");
		dutchTranslation.getStyleClass().add("StandardSubLanguageText");
		dutchBox.getChildren().add( dutchTranslation );
		// A 17 px left margin shifts the label right within the card column; the English card uses
		// 13 px instead.
		VBox.setMargin( dutchTranslation, new Insets(0, 0, 0, 17));
		
		// english card
		VBox englishBox = new VBox(10);
		
		btnEn = new Button("English");
		JavaFXUtils.setButtonSize(btnEn, 100, 100);
		btnEn.getStyleClass().add("ItemSelectionButton");
		
		// actual graphic
		ImageView iconEn = new ImageView(  
				  new Image( this.getClass().getResourceAsStream("/resources/flags/high/EN.png") )  
				);  
		iconEn.setFitWidth(56);
		iconEn.setFitHeight(56);
		btnEn.setGraphic(iconEn);
		btnEn.setContentDisplay(ContentDisplay.TOP); 
		
		// action handler
		btnEn.setOnAction(new EventHandler<ActionEvent>() {
		    @Override public void handle(ActionEvent event) {
		    	data.setSelectedLanguage( "English" );
		    	
		    	// update locale
		    	Messages.currentLocale = LanguageUtil.getLocaleFromString( data.getSelectedLanguage() );
		    	
		    	// add class marker
		    	btnFr.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnNl.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnEs.getStyleClass().remove("ItemSelectionButtonSelected");
		    	// The selected class moves to this card; where the add sits among the removes has
		    	// no effect, since each call targets a different button.
		    	btnEn.getStyleClass().add("ItemSelectionButtonSelected");
		    	btnDe.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnPt.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnTr.getStyleClass().remove("ItemSelectionButtonSelected");
		    }});
		
		// This matches "en-EN" or the "English" stored by the handler, compared ignoring case.
		if( data != null && data.getSelectedLanguage() != null && ( data.getSelectedLanguage().equalsIgnoreCase("en-EN") || data.getSelectedLanguage().equalsIgnoreCase("English") ) ) 
			btnEn.getStyleClass().add("ItemSelectionButtonSelected");
		
		englishBox.getChildren().add( btnEn );
		
		Label englishTranslation = new Label("100% translated");
		englishTranslation.getStyleClass().add("StandardSubLanguageText");
		englishBox.getChildren().add( englishTranslation );
		VBox.setMargin( englishTranslation, new Insets(0, 0, 0, 13));
		
		// french card
		VBox frenchBox = new VBox(10);
		
		// Francais is spelled without the cedilla in the button, the stored value and the
		// pre-selection check, so a stored value written with the cedilla would not match this
		// card.
		btnFr = new Button("Francais");
		JavaFXUtils.setButtonSize(btnFr, 100, 100);
		btnFr.getStyleClass().add("ItemSelectionButton");
		
		// actual graphic
		ImageView iconFr = new ImageView(  
				  new Image( this.getClass().getResourceAsStream("/resources/flags/high/FR.png") )  
				);  
		iconFr.setFitWidth(56);
		iconFr.setFitHeight(56);
		btnFr.setGraphic(iconFr);
		btnFr.setContentDisplay(ContentDisplay.TOP); 
		
		// action handler
		btnFr.setOnAction(new EventHandler<ActionEvent>() {
		    @Override public void handle(ActionEvent event) {
		    	data.setSelectedLanguage( "Francais" );
		    	
		    	// update locale
		    	Messages.currentLocale = LanguageUtil.getLocaleFromString( data.getSelectedLanguage() );
		    	
		    	// add class marker
		    	btnNl.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnFr.getStyleClass().add("ItemSelectionButtonSelected");
		    	btnEn.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnEs.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnDe.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnPt.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnTr.getStyleClass().remove("ItemSelectionButtonSelected");
		    }});
		
		// Compared ignoring case, so a stored FRANCAIS or fr-fr highlights this card, while a bare
		// FR does not.
		if( data != null && data.getSelectedLanguage() != null && ( data.getSelectedLanguage().equalsIgnoreCase("fr-FR") || data.getSelectedLanguage().equalsIgnoreCase("Francais") ) ) 
			btnFr.getStyleClass().add("ItemSelectionButtonSelected");
		
		frenchBox.getChildren().add( btnFr );
		
		Label frenchTranslation = new Label("100% translated");
		frenchTranslation.getStyleClass().add("StandardSubLanguageText");
		frenchBox.getChildren().add( frenchTranslation );
		VBox.setMargin( frenchTranslation, new Insets(0, 0, 0, 17));
		
		// spanish card
		VBox spanishBox = new VBox(10);
		
		btnEs = new Button("Espanol");
		JavaFXUtils.setButtonSize(btnEs, 100, 100);
		btnEs.getStyleClass().add("ItemSelectionButton");
		
		// actual graphic
		ImageView iconEs = new ImageView(  
				  new Image( this.getClass().getResourceAsStream("/resources/flags/high/ES.png") )  
				);  
		iconEs.setFitWidth(56);
		iconEs.setFitHeight(56);
		btnEs.setGraphic(iconEs);
		btnEs.setContentDisplay(ContentDisplay.TOP); 
		
		// action handler
		btnEs.setOnAction(new EventHandler<ActionEvent>() {
		    @Override public void handle(ActionEvent event) {
		    	data.setSelectedLanguage( "Espanol" );

		    	// update locale
		    	Messages.currentLocale = LanguageUtil.getLocaleFromString( data.getSelectedLanguage() );

		    	// add class marker
		    	btnNl.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnEs.getStyleClass().add("ItemSelectionButtonSelected");
		    	btnEn.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnFr.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnDe.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnPt.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnTr.getStyleClass().remove("ItemSelectionButtonSelected");
		    }});
		
		if( data != null && data.getSelectedLanguage() != null && ( data.getSelectedLanguage().equalsIgnoreCase("es-ES") || data.getSelectedLanguage().equalsIgnoreCase("Espanol") ) ) 
			btnEs.getStyleClass().add("ItemSelectionButtonSelected");
		
		spanishBox.getChildren().add( btnEs );
		
		Label spanishTranslation = new Label("90% translated");
		spanishTranslation.getStyleClass().add("StandardSubLanguageText");
		spanishBox.getChildren().add( spanishTranslation );
		VBox.setMargin( spanishTranslation, new Insets(0, 0, 0, 17));
		
		// Cards join the row in this order, so the screen reads Dutch, English, Spanish, French
		// even though French was built before Spanish.
		languageButtonsBox.getChildren().addAll( dutchBox, englishBox, spanishBox, frenchBox );
		
		// add to layout, margin top
		getChildren().add(languageButtonsBox);
		// The 50 px top margin separates the first card row from the prompt text above it.
		VBox.setMargin(languageButtonsBox, new Insets(50,20,20,20));
		
		// second row
		HBox languageSecondButtonsBox = new HBox(40.0);
		// Same spacing and centering as the first row, so the three cards here sit centered under
		// the four above.
		languageSecondButtonsBox.setAlignment(Pos.CENTER);
		
		// de card
		VBox germanBox = new VBox(10);
		
		btnDe = new Button("Deutsch");
		JavaFXUtils.setButtonSize(btnDe, 100, 100);
		btnDe.getStyleClass().add("ItemSelectionButton");
		
		// actual graphic
		ImageView iconDe = new ImageView(  
				  new Image( this.getClass().getResourceAsStream("/resources/flags/high/DE.png") )  
				);  
		iconDe.setFitWidth(56);
		iconDe.setFitHeight(56);
		btnDe.setGraphic(iconDe);
		btnDe.setContentDisplay(ContentDisplay.TOP); 
		
		// action handler
		btnDe.setOnAction(new EventHandler<ActionEvent>() {
		    @Override public void handle(ActionEvent event) {
		    	data.setSelectedLanguage( "Deutsch" );

		    	// update locale
		    	Messages.currentLocale = LanguageUtil.getLocaleFromString( data.getSelectedLanguage() );

		    	// add class marker
		    	btnNl.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnDe.getStyleClass().add("ItemSelectionButtonSelected");
		    	btnEn.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnFr.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnEs.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnPt.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnTr.getStyleClass().remove("ItemSelectionButtonSelected");
		    }});
		
		// Each card is highlighted at build time when the model holds its own code (nl-NL,
		// en-EN, fr-FR, es-ES, de-DE, pt-PT, tr-TR) or its button name. Any other value leaves all seven unmarked.
		if( data != null && data.getSelectedLanguage() != null && ( data.getSelectedLanguage().equalsIgnoreCase("de-DE") || data.getSelectedLanguage().equalsIgnoreCase("Deutsch") ) ) 
			btnDe.getStyleClass().add("ItemSelectionButtonSelected");
		
		germanBox.getChildren().add( btnDe );
		
		Label germanTranslation = new Label("100% translated");
		germanTranslation.getStyleClass().add("StandardSubLanguageText");
		germanBox.getChildren().add( germanTranslation );
		VBox.setMargin( germanTranslation, new Insets(0, 0, 0, 17));
		
		// Unlike the first row, which receives its four cards in one call, each card here is
		// appended as soon as it is finished.
		languageSecondButtonsBox.getChildren().addAll( germanBox );
		
		// pt card
		VBox portugeseBox = new VBox(10);
		
		// This card stores the English word Portuguese, and the pre-selection check accepts that
		// or pt-PT.
		btnPt = new Button("Portuguese");
		JavaFXUtils.setButtonSize(btnPt, 100, 100);
		btnPt.getStyleClass().add("ItemSelectionButton");
		
		// actual graphic
		ImageView iconPt = new ImageView(  
				  new Image( this.getClass().getResourceAsStream("/resources/flags/high/PT.png") )  
				);  
		iconPt.setFitWidth(56);
		iconPt.setFitHeight(56);
		btnPt.setGraphic(iconPt);
		btnPt.setContentDisplay(ContentDisplay.TOP); 
		
		// action handler
		btnPt.setOnAction(new EventHandler<ActionEvent>() {
		    @Override public void handle(ActionEvent event) {
		    	data.setSelectedLanguage( "Portuguese" );

		    	// update locale
		    	Messages.currentLocale = LanguageUtil.getLocaleFromString( data.getSelectedLanguage() );

		    	// add class marker
		    	btnNl.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnDe.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnPt.getStyleClass().add("ItemSelectionButtonSelected");
		    	btnEn.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnFr.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnEs.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnTr.getStyleClass().remove("ItemSelectionButtonSelected");
		    }});
		
		// A stored pt-pt still matches through the case-insensitive compare; pt-BR matches neither
		// string and leaves the card unmarked.
		if( data != null && data.getSelectedLanguage() != null && ( data.getSelectedLanguage().equalsIgnoreCase("pt-PT") || data.getSelectedLanguage().equalsIgnoreCase("Portuguese") ) ) 
			btnPt.getStyleClass().add("ItemSelectionButtonSelected");
		
		portugeseBox.getChildren().add( btnPt );
		
		Label portugeseTranslation = new Label("76% translated");
		portugeseTranslation.getStyleClass().add("StandardSubLanguageText");
		portugeseBox.getChildren().add( portugeseTranslation );
		VBox.setMargin( portugeseTranslation, new Insets(0, 0, 0, 17));
		
		languageSecondButtonsBox.getChildren().addAll( portugeseBox );
		
		// tr card
		VBox turkishBox = new VBox(10);
		
		// Turkish is likewise stored under its English name.
		btnTr = new Button("Turkish");
		JavaFXUtils.setButtonSize(btnTr, 100, 100);
		btnTr.getStyleClass().add("ItemSelectionButton");
		
		// actual graphic
		ImageView iconTr = new ImageView(  
				  new Image( this.getClass().getResourceAsStream("/resources/flags/high/TR.png") )  
				);  
		iconTr.setFitWidth(56);
		iconTr.setFitHeight(56);
		btnTr.setGraphic(iconTr);
		btnTr.setContentDisplay(ContentDisplay.TOP); 
		
		// action handler
		btnTr.setOnAction(new EventHandler<ActionEvent>() {
		    @Override public void handle(ActionEvent event) {
		    	data.setSelectedLanguage( "Turkish" );

		    	// update locale
		    	Messages.currentLocale = LanguageUtil.getLocaleFromString( data.getSelectedLanguage() );

		    	// add class marker
		    	btnNl.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnDe.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnTr.getStyleClass().add("ItemSelectionButtonSelected");
		    	btnEn.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnFr.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnEs.getStyleClass().remove("ItemSelectionButtonSelected");
		    	btnPt.getStyleClass().remove("ItemSelectionButtonSelected");
		    }});
		
		if( data != null && data.getSelectedLanguage() != null && ( data.getSelectedLanguage().equalsIgnoreCase("tr-TR") || data.getSelectedLanguage().equalsIgnoreCase("Turkish") ) ) 
			btnTr.getStyleClass().add("ItemSelectionButtonSelected");
		
		turkishBox.getChildren().add( btnTr );
		
		Label turkishTranslation = new Label("92% translated");
		turkishTranslation.getStyleClass().add("StandardSubLanguageText");
		turkishBox.getChildren().add( turkishTranslation );
		VBox.setMargin( turkishTranslation, new Insets(0, 0, 0, 17));
		// Turkish is the last card, making three in the second row.
		languageSecondButtonsBox.getChildren().addAll( turkishBox );
		
		// add 2nd row
		getChildren().add( languageSecondButtonsBox );
		// Zero insets on every side leave the second row directly beneath the first row's 20 px
		// bottom margin.
		VBox.setMargin( languageSecondButtonsBox, new Insets(0,0,0,0) );
	}
}
