/*
 * Runs a six-step first-start setup wizard in an undecorated window and then opens the main stage.
 * A single step counter drives refreshStep, which swaps the centre view and the bottom buttons,
 * and every step view is built on one shared OnboardingModel. The Next and Previous handlers move
 * the counter, skipping step 4 on macOS, and Next is refused on step 1 until a language is chosen.
 * Skip and Finish both launch the main stage and close the wizard, but only Finish calls process()
 * on the collected data first.
 */
package app.onboarding;

import app.core.alert.MessageUtil;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.utils.FontUtils;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class OnboardingWizard extends Stage {

	/**
	 * Lets the anonymous handlers below move and close this window without qualifying the outer
	 * instance.
	 */
	private OnboardingWizard							ref						= this;
	/**
	 * Scene coordinates of the last mouse press on the title bar, used to keep the grab point
	 * under the cursor while dragging.
	 */
	private double										xOffset					= 0;
	private double										yOffset					= 0;
	
	BorderPane root = new BorderPane();
	HBox buttonContainer = new HBox();
	
	private Button 										btnLeft					= null;
	private Button 										btnRight				= null;
	private Button 										btnSkip 				= null;
	private Button 										btnNext					= null;
	private Button 										btnPrevious 			= null;
	private Button 										btnFinish				= null;
	
	
	/**
	 * Current wizard step, from 1 to 6; refreshStep treats any other value by only clearing the
	 * buttons.
	 */
	private int step = 1;
	/**
	 * The step views for steps 1 to 6 are all built on this one model, so choices survive moving
	 * back and forth.
	 */
	private OnboardingModel data = new OnboardingModel();
	
	public OnboardingWizard() {
		initStyle(StageStyle.UNDECORATED);
		FontUtils.setup(this);
		
		StackPane stageContainer = new StackPane();
		
		JavaFXUtils.applyBaseStyling(stageContainer, this);
		stageContainer.getStylesheets().add("frames.css");
		stageContainer.getStylesheets().add("onboarding.css");
		
		stageContainer.getStyleClass().add("baseStage");

		// Must run before refreshStep, because it creates the buttons that refreshStep puts into
		// the container.
		root.setBottom(addActionBottomControls());
		
		
		
		
		
		//add title bar
		BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("OnboardingWizard.Title"), new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent event) {

			// Closing the wizard from its title bar ends the whole application instead of going on
			// to the main stage.
			Platform.exit();
			System.exit(0);
			}
		});
		
		setDraggable(titleBar);
		
		root.setTop(titleBar);
		
		stageContainer.getChildren().add(root);
		
		 Scene scene = new Scene(stageContainer , 600, 720);
		setScene(scene);
		
		// refresh to show the current step
		refreshStep();
	}
	
	private void refreshStep()
	{
		System.out.println("Processing Onboarding step: "+step);
		
		// The container is cleared on each refresh, so each step shows only its own pair of
		// buttons.
		buttonContainer.getChildren().clear();
		
		if(step == 1) {
			buttonContainer.getChildren().add(btnSkip);
			buttonContainer.getChildren().add(btnNext);
			// Only the language step is given this wizard as well as the model.
			root.setCenter(new OnboardingStepSelectLanguage(data, this));
		}
		else if(step == 2) {
			buttonContainer.getChildren().add(btnPrevious);
			buttonContainer.getChildren().add(btnNext);
			root.setCenter(new OnboardingStepPremadePages(data));
		}
		else if (step == 3) {
			buttonContainer.getChildren().add(btnPrevious);
			buttonContainer.getChildren().add(btnNext);
			root.setCenter(new OnboardingStepAdditionalOptions(data));
		}
		else if (step == 4) {
			buttonContainer.getChildren().add(btnPrevious);
			buttonContainer.getChildren().add(btnNext);
			root.setCenter(new OnboardingStepFirewall(data));
		}
		else if (step == 5) {
			buttonContainer.getChildren().add(btnPrevious);
			buttonContainer.getChildren().add(btnNext);
			root.setCenter(new OnboardingStepNavigation(data));
		}
		else if(step == 6) {
			buttonContainer.getChildren().add(btnPrevious);
			buttonContainer.getChildren().add(btnFinish);
			root.setCenter(new OnboardingStepOutro(data));
		}
		
		// Re-applied on each refresh so that both visible buttons stretch evenly across the bottom
		// bar.
		HBox.setHgrow(btnSkip, Priority.ALWAYS);
		HBox.setHgrow(btnNext, Priority.ALWAYS);
		HBox.setHgrow(btnPrevious, Priority.ALWAYS);
		HBox.setHgrow(btnFinish, Priority.ALWAYS);
		
		// For Debug:
		data.print();
	}
	
	public void setDraggable(BorderPane root)
	{

        //for window dragging
		root.setOnMousePressed(new EventHandler<MouseEvent>() {
	          @Override public void handle(MouseEvent event) {
	       
	        	  // Stores where inside the scene the press happened; for example a press at
	        	  // sceneX 40 followed by a drag to screenX 500 places the window at x 460.
	        	  xOffset = event.getSceneX();
	        	  yOffset = event.getSceneY();
	          		

	          }
		});
		
		//move around here
		root.setOnMouseDragged(new EventHandler<MouseEvent>() {
	        @Override public void handle(MouseEvent event) {
	        	
	            ref.setX(event.getScreenX() - xOffset);
	            ref.setY(event.getScreenY() - yOffset);
	            
	        }
	    });
		
	}
	public HBox addActionBottomControls()
	{
		
		buttonContainer.setAlignment(Pos.BOTTOM_RIGHT);
		
		 // These two placeholder buttons are removed by the refreshStep call at the end of the
		 // constructor, before the window is shown.
		 btnLeft = new Button("Error");
		// The large preferred width together with Hgrow ALWAYS makes the buttons split the bar's
		// width equally.
		btnLeft.setPrefWidth(2500);
		btnLeft.getStyleClass().add("secundaryButton");

		 btnRight = new Button("Error");
		btnRight.setPrefWidth(2500);
		btnRight.getStyleClass().add("primaryButton");
			
		 btnNext = new Button(Messages.getString("General_next"));
		btnNext.setPrefWidth(2500);
		btnNext.getStyleClass().add("primaryButton");
		btnNext.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				
				if(canGoToNextStep())
				{
					step++;
					// The firewall step is skipped on macOS: from step 3, Next goes to 4 and is
					// bumped to 5.
					if(OSUtils.isMacOs() && step == 4) {
						step = 5;
					}
					refreshStep();
				}else {
					MessageUtil.showInfoMessage(Messages.getString("OnboardingWizard.not_selected_language_message"));
				}
			}
		});
		
			 btnPrevious = new Button(Messages.getString("General_previous"));
			btnPrevious.setPrefWidth(2500);
			btnPrevious.getStyleClass().add("secundaryButton");
			btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
				
				@Override
				public void handle(ActionEvent event) {
					
					step--;
					
					// Mirrors the macOS skip on the way back: from step 5, Previous goes to 4 and
					// drops to 3.
					if(OSUtils.isMacOs() && step == 4) {
						step = 3;
					}
					
					refreshStep();
				}
			});
		
			 btnSkip = new Button(Messages.getString("General_skip"));
			btnSkip.setPrefWidth(2500);
			btnSkip.getStyleClass().add("secundaryButton");
			btnSkip.setOnAction(new EventHandler<ActionEvent>() {
				
				@Override
				public void handle(ActionEvent event) {
					
					// Close wizard, start the app.
					startApp();
					ref.close();
				}
			});
		
			  btnFinish = new Button(Messages.getString("General_start"));
			btnFinish.setPrefWidth(2500);
			btnFinish.getStyleClass().add("primaryButton");
			btnFinish.setOnAction(new EventHandler<ActionEvent>() {
				
				@Override
				public void handle(ActionEvent event) {
					
					
					
					// Process the collected information.
					data.process();
					
					// Close wizard, start the app.
					startApp();
					ref.close();
				}
			});
			
		buttonContainer.getChildren().add(btnLeft);
		buttonContainer.getChildren().add(btnRight);
		
		HBox.setHgrow(btnLeft, Priority.ALWAYS);
		HBox.setHgrow(btnRight, Priority.ALWAYS);
		
		
		return buttonContainer;
	}
	
	/**
	 * Only step 1 is gated, requiring a non-null, non-empty selected language; every other step
	 * may always advance.
	 */
	protected boolean canGoToNextStep() {

		if(data == null)
			return false;

		if(step == 1 && (data.getSelectedLanguage() == null || data.getSelectedLanguage().isEmpty()))
			return false;
		
		return true;
	}

	/**
	 * Start the app
	 */
	private void startApp()
	{
		// Clears the first-start flag so later launches can skip the wizard.
		Pref.get().setFirstTimeStart(false);

		MainStage mainStage = new MainStage();
		
		// On macOS the modality is reset to NONE and the window made undecorated; both calls come
		// before show().
		mainStage.initModality(Modality.APPLICATION_MODAL);
		if (OSUtils.isMacOs()) {
			mainStage.initModality(Modality.NONE);			
			mainStage.initStyle(StageStyle.UNDECORATED);
		}
		
		mainStage.show();
		mainStage.updateVisuals(false);
	}

	/**
	 * Force rerender
	 */
	public void rerender()
	{
		root.autosize();
	}
	
}
