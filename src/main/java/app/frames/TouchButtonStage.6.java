package app.frames;
import app.core.api.ApiUtils;
import app.core.objects.ActionListItemInfo;
import app.core.objects.TouchObject;
import app.integrations.obs.msg.RequestObsProfilesEvent;
import app.integrations.obs.msg.RequestObsSceneCollectionsEvent;
import app.integrations.obs.msg.RequestObsScenesEvent;
import app.integrations.obs.msg.RequestObsSourcesEvent;
import app.integrations.obs.msg.RequestObsTransitionsEvent;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeApi;
import app.upgrades.msg.SaveGraphicsUpgradeSettingsMessage;
import app.utils.ColorUtil;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TouchButtonStage extends Stage  {
	/**
	 * Anonymous handlers below use ref to reach the stage because inside them "this" is the
	 * handler object.
	 */
	private TouchButtonStage ref = this;
	private TouchObject currentTemporaryTouchObject;

	private BaseUpgradeModel currentUpgrade;
	private String currentIconPath = "";
	private TextArea editTitle;
	private TextField buttonIdTextfield;
	private ColorPicker colorPickerBackground;
	private ColorPicker colorPickerBackgroundGradient;
	private ColorPicker colorPickerText;
	private CheckBox cbIconStretched, cbBackgroundTransparent, cbRoundedCorners, cbUseTextShadow;
	private ComboBox<String> comboTheme, comboTextSize, guPack, fontSelectionComboBox;
	private Button
			btnTextAlignTop, btnTextAlignMiddle, btnTextAlignBottom,
			btnTextAlignLeft, btnTextAlignCenter, btnTextAlignRight;
	private Button btnBgDirectionVertical, btnBgDirectionHorizontal, btnBgDirectionDiagonal;
	private TabPane actionsPane;
	private VBox onPressContainer ;
	private VBox onEventContainer;
	private VBox onHoldContent;
	private VBox graphicsUpgradeOptionsContainer;
	private HBox actionContainer;
	private HBox visualsContainer;
	private Spinner<Integer>buttonSpanColumns,buttonSpanRows;
	private String[] pages;

	/**
	 * Pushes every field of the current touch object into the editor controls. It returns at once
	 * when no object is set.
	 */
	private void updateVisuals()
	{
		if(this.currentTemporaryTouchObject == null)
			return;
		
		currentIconPath = currentTemporaryTouchObject.getImagePath();
		editTitle.setText(currentTemporaryTouchObject.getTitle());		
		
		buttonIdTextfield.setText(currentTemporaryTouchObject.getId()+"");
		
		fontSelectionComboBox.setValue(currentTemporaryTouchObject.getFontFamily());
		
		comboTheme.setValue(currentTemporaryTouchObject.isInitialBooleanState() ? "On" : "Off");
			
		if(this.colorPickerBackground!=null)
			this.colorPickerBackground.setValue(ColorUtil.convertAwtColorToJavaFXColor(this.currentTemporaryTouchObject.getBackgroundColor()));

		// When the object has no end color, the gradient picker keeps whatever value it showed
		// before.
		if(this.colorPickerBackgroundGradient!=null)
			if(this.currentTemporaryTouchObject.getBackgroundEndColor()!=null)
				this.colorPickerBackgroundGradient.setValue(ColorUtil.convertAwtColorToJavaFXColor(this.currentTemporaryTouchObject.getBackgroundEndColor()));
		if(this.colorPickerText!=null)
			this.colorPickerText.setValue(ColorUtil.convertAwtColorToJavaFXColor(this.currentTemporaryTouchObject.getTextColor()));
		
				
		this.reloadActionsAndEvents();
		
		cbBackgroundTransparent.setSelected(this.currentTemporaryTouchObject.isBackgroundTransparent());
		cbRoundedCorners.setSelected(this.currentTemporaryTouchObject.hasRoundedCorners());
		cbIconStretched.setSelected(this.currentTemporaryTouchObject.isIconStretched());
		cbUseTextShadow.setSelected(this.currentTemporaryTouchObject.useTextShadow());	
		
		// Set correct alignment
		switch(this.currentTemporaryTouchObject.getTextPosition())
		{
			// Text position 1, 2 and 3 select the top, middle and bottom buttons. Any other value
			// leaves all three buttons unchanged.
			case 1:
			{
				// The swap only runs when the target button still has its unselected class. If it
				// already carries its Selected class, the whole case is skipped and the other two
				// buttons keep whatever classes they have. The while loops are needed because a
				// style class list can hold the same name more than once and remove drops only the
				// first copy.
				if(this.btnTextAlignTop.getStyleClass().contains("btnTextAlignTop"))
				{
					while(this.btnTextAlignTop.getStyleClass().contains("btnTextAlignTop"))
						this.btnTextAlignTop.getStyleClass().remove("btnTextAlignTop");
					this.btnTextAlignTop.getStyleClass().add("btnTextAlignTopSelected");
					
					while(this.btnTextAlignMiddle.getStyleClass().contains("btnTextAlignMiddleSelected"))
						this.btnTextAlignMiddle.getStyleClass().remove("btnTextAlignMiddleSelected");
					this.btnTextAlignMiddle.getStyleClass().add("btnTextAlignMiddle");
					
					while(this.btnTextAlignBottom.getStyleClass().contains("btnTextAlignBottomSelected"))
						this.btnTextAlignBottom.getStyleClass().remove("btnTextAlignBottomSelected");
					this.btnTextAlignBottom.getStyleClass().add("btnTextAlignBottom");
				}
				break;
			}
			
			case 2:
			{
				if(this.btnTextAlignMiddle.getStyleClass().contains("btnTextAlignMiddle"))
				{
					while(this.btnTextAlignMiddle.getStyleClass().contains("btnTextAlignMiddle"))
						this.btnTextAlignMiddle.getStyleClass().remove("btnTextAlignMiddle");
					this.btnTextAlignMiddle.getStyleClass().add("btnTextAlignMiddleSelected");
					
					while(this.btnTextAlignTop.getStyleClass().contains("btnTextAlignTopSelected"))
						this.btnTextAlignTop.getStyleClass().remove("btnTextAlignTopSelected");
					this.btnTextAlignTop.getStyleClass().add("btnTextAlignTop");
					
					while(this.btnTextAlignBottom.getStyleClass().contains("btnTextAlignBottomSelected"))
						this.btnTextAlignBottom.getStyleClass().remove("btnTextAlignBottomSelected");
					this.btnTextAlignBottom.getStyleClass().add("btnTextAlignBottom");
				}
				
				break;
			}
			
			case 3:
			{
				if(this.btnTextAlignBottom.getStyleClass().contains("btnTextAlignBottom"))
				{
					while(this.btnTextAlignTop.getStyleClass().contains("btnTextAlignTopSelected"))
						this.btnTextAlignTop.getStyleClass().remove("btnTextAlignTopSelected");
					this.btnTextAlignTop.getStyleClass().add("btnTextAlignTop");
					
					while(this.btnTextAlignMiddle.getStyleClass().contains("btnTextAlignMiddleSelected"))
						this.btnTextAlignMiddle.getStyleClass().remove("btnTextAlignMiddleSelected");
					this.btnTextAlignMiddle.getStyleClass().add("btnTextAlignMiddle");
					
					while(this.btnTextAlignBottom.getStyleClass().contains("btnTextAlignBottom"))
						this.btnTextAlignBottom.getStyleClass().remove("btnTextAlignBottom");
					this.btnTextAlignBottom.getStyleClass().add("btnTextAlignBottomSelected");
				}
				
				break;
			}
		}
		
		
		// Text alignment uses 4, 5 and 6 for left, center and right, so it never overlaps the
		// position codes. Any other value leaves the buttons unchanged.
		switch(this.currentTemporaryTouchObject.getTextAlignment())
		{
			case 4:
			{
				if(this.btnTextAlignLeft.getStyleClass().contains("btnTextAlignLeft"))
				{
					while(this.btnTextAlignLeft.getStyleClass().contains("btnTextAlignLeft"))
						this.btnTextAlignLeft.getStyleClass().remove("btnTextAlignLeft");
					this.btnTextAlignLeft.getStyleClass().add("btnTextAlignLeftSelected");
					
					while(this.btnTextAlignCenter.getStyleClass().contains("btnTextAlignCenterSelected"))
						this.btnTextAlignCenter.getStyleClass().remove("btnTextAlignCenterSelected");
					this.btnTextAlignCenter.getStyleClass().add("btnTextAlignCenter");
					
					while(this.btnTextAlignRight.getStyleClass().contains("btnTextAlignRightSelected"))
						this.btnTextAlignRight.getStyleClass().remove("btnTextAlignRightSelected");
					this.btnTextAlignRight.getStyleClass().add("btnTextAlignRight");
				}
				
				break;
			}
			
			case 5:
			{
				if(this.btnTextAlignCenter.getStyleClass().contains("btnTextAlignCenter"))
				{
					while(this.btnTextAlignLeft.getStyleClass().contains("btnTextAlignLeftSelected"))
						this.btnTextAlignLeft.getStyleClass().remove("btnTextAlignLeftSelected");
					this.btnTextAlignLeft.getStyleClass().add("btnTextAlignLeft");					
					
					while(this.btnTextAlignCenter.getStyleClass().contains("btnTextAlignCenter"))
						this.btnTextAlignCenter.getStyleClass().remove("btnTextAlignCenter");
					this.btnTextAlignCenter.getStyleClass().add("btnTextAlignCenterSelected");
					
					while(this.btnTextAlignRight.getStyleClass().contains("btnTextAlignRightSelected"))
						this.btnTextAlignRight.getStyleClass().remove("btnTextAlignRightSelected");
					this.btnTextAlignRight.getStyleClass().add("btnTextAlignRight");
				}
				
				break;
			}
			
			case 6:
			{
				if(this.btnTextAlignRight.getStyleClass().contains("btnTextAlignRight"))
				{
					while(this.btnTextAlignLeft.getStyleClass().contains("btnTextAlignLeftSelected"))
						this.btnTextAlignLeft.getStyleClass().remove("btnTextAlignLeftSelected");
					this.btnTextAlignLeft.getStyleClass().add("btnTextAlignLeft");
					
					while(this.btnTextAlignCenter.getStyleClass().contains("btnTextAlignCenterSelected"))
						this.btnTextAlignCenter.getStyleClass().remove("btnTextAlignCenterSelected");
					this.btnTextAlignCenter.getStyleClass().add("btnTextAlignCenter");
					
					while(this.btnTextAlignRight.getStyleClass().contains("btnTextAlignRight"))
						this.btnTextAlignRight.getStyleClass().remove("btnTextAlignRight");
					this.btnTextAlignRight.getStyleClass().add("btnTextAlignRightSelected");
				}
				
				break;
			}
		}
		
		// Set correct background direction
		switch(this.currentTemporaryTouchObject.getBackgroundDirection())
		{
			// Background direction 1, 2 and 3 select vertical, horizontal and diagonal, using the
			// same guarded swap as the text buttons.
			case 1:
			{
				// Set vertical
				if(this.btnBgDirectionVertical.getStyleClass().contains("btnBgDirectionVertical"))
				{
					while(this.btnBgDirectionVertical.getStyleClass().contains("btnBgDirectionVertical"))
						this.btnBgDirectionVertical.getStyleClass().remove("btnBgDirectionVertical");
					this.btnBgDirectionVertical.getStyleClass().add("btnBgDirectionVerticalSelected");
					
					// HORI
					while(this.btnBgDirectionHorizontal.getStyleClass().contains("btnBgDirectionHorizontalSelected"))
						this.btnBgDirectionHorizontal.getStyleClass().remove("btnBgDirectionHorizontalSelected");
					this.btnBgDirectionHorizontal.getStyleClass().add("btnBgDirectionHorizontal");
					
					// DIAG
					while(this.btnBgDirectionDiagonal.getStyleClass().contains("btnBgDirectionDiagonalSelected"))
						this.btnBgDirectionDiagonal.getStyleClass().remove("btnBgDirectionDiagonalSelected");
					this.btnBgDirectionDiagonal.getStyleClass().add("btnBgDirectionDiagonal");
				}
				
				break;
			}
			
			case 2:
			{
				// Set horizontal
				if(this.btnBgDirectionHorizontal.getStyleClass().contains("btnBgDirectionHorizontal"))
				{
					// VERT 
					while(this.btnBgDirectionVertical.getStyleClass().contains("btnBgDirectionVerticalSelected"))
						this.btnBgDirectionVertical.getStyleClass().remove("btnBgDirectionVerticalSelected");
					this.btnBgDirectionVertical.getStyleClass().add("btnBgDirectionVertical");
					
					// HORI
					while(this.btnBgDirectionHorizontal.getStyleClass().contains("btnBgDirectionHorizontal"))
						this.btnBgDirectionHorizontal.getStyleClass().remove("btnBgDirectionHorizontal");
					this.btnBgDirectionHorizontal.getStyleClass().add("btnBgDirectionHorizontalSelected");
					
					// DIAG
					while(this.btnBgDirectionDiagonal.getStyleClass().contains("btnBgDirectionDiagonalSelected"))
						this.btnBgDirectionDiagonal.getStyleClass().remove("btnBgDirectionDiagonalSelected");
					this.btnBgDirectionDiagonal.getStyleClass().add("btnBgDirectionDiagonal");
				}
				
				break;
			}
			
			
			case 3:
			{
				// Set diagonal 
				if(this.btnBgDirectionDiagonal.getStyleClass().contains("btnBgDirectionDiagonal"))
				{
					// VERT 
					while(this.btnBgDirectionVertical.getStyleClass().contains("btnBgDirectionVerticalSelected"))
						this.btnBgDirectionVertical.getStyleClass().remove("btnBgDirectionVerticalSelected");
					this.btnBgDirectionVertical.getStyleClass().add("btnBgDirectionVertical");
					
					// HORI
					while(this.btnBgDirectionHorizontal.getStyleClass().contains("btnBgDirectionHorizontalSelected"))
						this.btnBgDirectionHorizontal.getStyleClass().remove("btnBgDirectionHorizontalSelected");
					this.btnBgDirectionHorizontal.getStyleClass().add("btnBgDirectionHorizontal");
					
					// DIAG
					while(this.btnBgDirectionDiagonal.getStyleClass().contains("btnBgDirectionDiagonal"))
						this.btnBgDirectionDiagonal.getStyleClass().remove("btnBgDirectionDiagonal");
					this.btnBgDirectionDiagonal.getStyleClass().add("btnBgDirectionDiagonalSelected");
				}
				
				break;
			}
		}
		
		this.buttonSpanColumns.getValueFactory().setValue(this.currentTemporaryTouchObject.getSpanColumns());
		this.buttonSpanRows.getValueFactory().setValue(this.currentTemporaryTouchObject.getSpanRows());
		
		// Set size
		int txtSize = this.currentTemporaryTouchObject.getTextSize();
		// A text size of -1 is shown as "Auto". Any other size is shown as its number, so 14
		// becomes "14".
		if(txtSize == -1)
			this.comboTextSize.setValue("Auto");
		else
			this.comboTextSize.setValue(txtSize+"");

		
		if(this.currentTemporaryTouchObject!=null)
		{
			int id = this.currentTemporaryTouchObject.getGraphicsUpgradeId();
			// With an id of -1, neither currentUpgrade nor the options container is touched, and
			// both keep what the previous call left.
			if(id!=-1)
			{
				// The upgrade model is fetched, and the pack combo set, only when the id differs
				// from the loaded one. Otherwise the same model instance is reused.
				if(currentUpgrade == null || currentUpgrade.getId()!=id)
				{
					currentUpgrade = UpgradeApi.getUpgradeModel(id);
					guPack.setValue(currentUpgrade.getTitle());
				}
					
				// Clearing first stops the settings controls from piling up, because they are
				// rebuilt on every call. loadData runs before updateVisuals so the rebuilt
				// controls show the object's stored data.
				this.graphicsUpgradeOptionsContainer.getChildren().clear();
				this.currentUpgrade.createSettingsVisuals(graphicsUpgradeOptionsContainer, 1);
				this.currentUpgrade.loadData(this.currentTemporaryTouchObject.getGraphicsUpgradeData());
				this.currentUpgrade.updateVisuals();
			}
		}		
	}

	@Subscribe
	public void onSaveGraphicsUpgradeSettingsMessage(SaveGraphicsUpgradeSettingsMessage msg)
	{
		// Updating upgrade settings
		if(this.currentTemporaryTouchObject!=null && this.currentUpgrade!=null)
		{
			// Stores the upgrade's settings as its JSON string on the touch object, then refreshes
			// the preview. Nothing happens when either the object or the upgrade is unset.
			this.currentTemporaryTouchObject.setGraphicsUpgradeData(this.currentUpgrade.toJsonString());

			this.updatePreview();
		}
	}
	
	/**
	 * Rebuilds only the tab that is currently selected: index 0 is on press, 1 on event and 2 on
	 * hold. The other tabs are left as they are.
	 */
	public void reloadActionsAndEvents()
	{
		if(onPressContainer!=null &&actionsPane.getSelectionModel().getSelectedIndex()==0)
		{
			onPressContainer.getChildren().clear();
			
			// Levels are indexed by the same position as the actions, so the list must hold at
			// least one entry per action.
			ArrayList<ActionListItemInfo> levels = this.calculateActionsInformation(this.currentTemporaryTouchObject.getActions(), 1);
			for(int i=0;i<this.currentTemporaryTouchObject.getActions().size();i++)
			{
				VBox line = new VBox();
				this.createActionLineFromAction(line, this.currentTemporaryTouchObject.getActions(), i, levels.get(i).getLevel(), levels.get(i).isStickToTop(), levels.get(i).getLevelTypes(), 0, levels.get(i).getErrorCode());
				this.addWithDragging(onPressContainer, line, 0);
			}
			
			// With no actions, a dashed placeholder is shown instead of an empty list.
			if(this.currentTemporaryTouchObject.getActions().size()<1)
			{
				// No actions added.
				
				Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_actions_added"));
				noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
				noActionLbl.setWrapText(true);
				HBox.setMargin(noActionLbl, new Insets(20,20,20,20));
				
				HBox noActionsIndicator = new HBox();
				noActionsIndicator.getChildren().add(noActionLbl);
				
				noActionsIndicator.setStyle
				(
					"-fx-border-color: #777777;"+
					"-fx-border-width: 4px;"+
					"-fx-border-style: dashed;"+
					"-fx-border-radius: 10px;"+							
					"-fx-pref-height: 100px;"+										
					""

				);
				
				noActionsIndicator.setAlignment(Pos.CENTER);
				
				onPressContainer.getChildren().add(noActionsIndicator);		
				VBox.setMargin(noActionsIndicator, new Insets(30,20,20,20));


			}
		}
		
		if(onEventContainer!=null && actionsPane.getSelectionModel().getSelectedIndex()==1)
		{
			
			this.loadEventsInList(onEventContainer, this.currentTemporaryTouchObject.getEvents());
		}
		
		if(this.onHoldContent!=null && actionsPane.getSelectionModel().getSelectedIndex()==2)
		{
			this.loadOnholdInList();
		}
		
		// Deferred to a later pulse of the FX thread, after the current event handling finishes.
		// pages stays null until this runnable has run.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				// Cache all OBS content.
				PubSub.get().post(new RequestObsScenesEvent());
				PubSub.get().post(new RequestObsSourcesEvent());
				PubSub.get().post(new RequestObsTransitionsEvent());
				PubSub.get().post(new RequestObsSceneCollectionsEvent());
				PubSub.get().post(new RequestObsProfilesEvent());
				
				// Cache page names
				pages = ApiUtils.getPagesArray();
				// Sorts case-insensitively, so "alpha", "Beta" and "gamma" keep that order instead
				// of placing "Beta" first.
				Arrays.sort(pages, new Comparator<String>() {
					
					@Override
					public int compare(String o1, String o2) {
						return o1.compareToIgnoreCase(o2);
					}
				});
			}
		});
	}	
	
	/**
	 * Fills the on-hold tab: one slot for the hold action and one for the hold visual change. Each
	 * slot shows either the action's layout or a dashed placeholder.
	 */
	private void loadOnholdInList()
	{
		if(this.actionContainer!=null)
		{
			this.actionContainer.getChildren().clear();
			
			if(this.currentTemporaryTouchObject.getHoldAction()!=null)
			{
				Pane actionBody  = null;
				actionBody = this.currentTemporaryTouchObject.getHoldAction().getHoldLayout();
				// The action's own hold layout is used first. The generic action layout is built
				// only when that returns null.
				if(actionBody==null)
					actionBody = this.currentTemporaryTouchObject.getHoldAction().getActionLayout(10,2,2,10,10);
				
				actionBody.setOnMouseClicked(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						// A primary double click opens the editor. A secondary click opens the
						// context menu.
						if(event.getClickCount()>1 && event.getButton()==MouseButton.PRIMARY)
						{
							// Edit
							EditActionFactory.show(currentTemporaryTouchObject.getHoldAction(), ref);
						}
						else if(event.getButton()==MouseButton.SECONDARY)
						{
							// Context menu
							TouchButtonStage.this.createHoldActionContextMenu(false).show(ref.getScene().getWindow(), event.getScreenX(), event.getScreenY());
							// Consuming the event keeps the right click from also reaching parent
							// handlers.
							event.consume();
						}
					}
					
				});
				
				this.actionContainer.getChildren().add(actionBody);
				
				// Clears the dashed placeholder style a previous empty state may have left, since
				// the same container is reused across reloads.
				this.actionContainer.setStyle("");
				this.actionContainer.setAlignment(Pos.CENTER_LEFT);	
				VBox.setMargin(this.actionContainer, new Insets(0,30,0,30));
			}
			else
			{
				Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_on_hold_action"));
				noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
				this.actionContainer.getChildren().add(noActionLbl);
				
				// The minimum width keeps the placeholder box at a usable size when it holds only
				// a short label.
				this.actionContainer.setStyle("-fx-border-color: #777777;"+
					"-fx-border-width: 4px;"+
					"-fx-border-style: dashed;"+
					"-fx-border-radius: 10px;"+							
					"-fx-pref-height: 100px;"+	
					"-fx-min-width: 480px;"+
					""

			);
				
				this.actionContainer.setAlignment(Pos.CENTER);
				
				
				
			}
		}
		
		if(this.visualsContainer!=null)
		{
			visualsContainer.getChildren().clear();
			
			if(this.currentTemporaryTouchObject.getHoldChangeVisualAction()!=null)
			{
				Pane actionBody = this.currentTemporaryTouchObject.getHoldChangeVisualAction().getActionLayout(10,10,10,10,10);
				actionBody.setOnMouseClicked(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						if(event.getClickCount()>1 && event.getButton()==MouseButton.PRIMARY)
							EditActionFactory.show(currentTemporaryTouchObject.getHoldChangeVisualAction(), ref);
						else if(event.getButton()==MouseButton.SECONDARY)
						{
							// Context menu
							TouchButtonStage.this.createHoldActionContextMenu(true).show(ref.getScene().getWindow(), event.getScreenX(), event.getScreenY());
							// The true argument marks this menu as the one for the visual-change
							// action, while the hold action slot passes false.
							event.consume();
						}
					}
					
				});
				
				this.visualsContainer.getChildren().add(actionBody);
				this.visualsContainer.setStyle("");
				this.visualsContainer.setAlignment(Pos.CENTER_LEFT);	
				
				VBox.setMargin(this.visualsContainer, new Insets(0,30,0,30));
			}
			else
			{
				Label noActionLbl = new Label(Messages.getString("TouchButtonStage.no_on_hold_visuals"));
				noActionLbl.setStyle("-fx-text-fill: #cccccc;-fx-font-size: 16px;-fx-font-family: 'Oswald';");
				this.visualsContainer.getChildren().add(noActionLbl);
				
				this.visualsContainer.setStyle("-fx-border-color: #777777;"+
						"-fx-border-width: 4px;"+
						"-fx-border-style: dashed;"+
						"-fx-border-radius: 10px;"+							
						"-fx-pref-height: 100px;"+	
						"-fx-min-width: 480px;"+
						""

				);
					
				this.visualsContainer.setAlignment(Pos.CENTER);				
				
			}
		}
	}	
	

}
