/*
 * Builds a fixed-width side panel that edits one TemplatePage, in four collapsible sections: grid
 * layout, background, automatic page navigation and a graphics upgrade. Each section has a header
 * button and a container, and clicking a header calls switchPageSettings, which shows only that
 * container. Control handlers write the change into currentPage, save it, send it on through
 * ConnectionManager.updatePageOnDevice or a DeviceUpdateWithPackageThread, and ask the parent
 * PageManageView to redraw. connectParentView and setCurrentPage must both run before any handler
 * fires. updateVisuals(boolean) copies the page back into the controls, and the parent's
 * isSwappingPage flag stops those programmatic changes from being saved as edits.
 */
package app.mainscreen.views.pages;

import app.core.api.Api;
import app.core.api.PageManager;
import app.core.connection.DeviceUpdateWithPackageThread;
import app.core.connection.multi.ConnectionManager;
import app.core.objects.TemplatePage;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.BaseMainScreenView;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradeApi;
import app.upgrades.UpgradePopup;
import app.upgrades.model.ProUpgradeModel;
import app.upgrades.msg.SaveGraphicsUpgradeSettingsMessage;
import app.utils.ColorUtil;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.PubSub;
import app.utils.Tools;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import org.json.JSONObject;

public class PageInfoView extends BaseMainScreenView {

	/**
	 * Section ids passed from each header button to switchPageSettings. A value that matches no
	 * section, such as PAGE_MENU_NONE, hides all four containers.
	 */
	private static final int PAGE_MENU_NONE = 0;
	private static final int PAGE_MENU_GRID_SETTINGS = 1;
	private static final int PAGE_MENU_BACKGROUND = 2;	
	private static final int PAGE_MENU_NAVIGATIONS = 3;
	private static final int PAGE_MENU_UPGRADES = 4;
	
	
	/**
	 * The background section is wrapped in a ScrollPane so it can scroll inside the fixed
	 * 200-pixel column. The graphics-upgrade section is wrapped the same way.
	 */
	private ScrollPane containerBackgroundSettings;
	private ScrollPane graphicUpgradeScrollContainer;
	
	private VBox containerPageNavigations;
	private VBox containerPageGraphicUpgrades;
	private VBox containerGridSettings;
	/**
	 * Holds the settings controls that the selected upgrade model builds. It is cleared when no
	 * upgrade is chosen.
	 */
	private VBox upgradeOptionsContainer;
	
	private ColorPicker colorPickerBackground;
	private Spinner<Integer> gridFirst;
	private Spinner<Integer> gridSecond;
	private Spinner<Integer> pageBorderMargin;	
	private Spinner<Double> buttonsMargin;
	
	private CheckBox growButtons;
	private CheckBox groupButtons;
	
	//only on windows
	private CheckBox cbHoldPageNavigation;
	/**
	 * The three navigation controls exist only on Windows. Every use of them is guarded by the
	 * same OS check, so they stay null on other systems.
	 */
	private ComboBox<String> cbAutoPageActivationOption;
	private TextField tfPageActivationToken;
	
	private ComboBox<String> guPack;
	/**
	 * Set while the upgrade list is put back to its previous choice, so the listener ignores the
	 * change that this reset causes.
	 */
	private boolean resettingGraphicsUpgrade;
		
	private Button menuGridsettings;
	private Button menuBackgroundsettings;
	private Button menuPagenavigation;
	private Button menuGraphicUpgradesettings;
	
	/**
	 * Parent view that owns the redraw and the page-swapping flag. Every handler dereferences it,
	 * so connectParentView must run before the user can touch a control.
	 */
	private PageManageView refPageManageView;
	private TemplatePage currentPage;
	
	/**
	 * Builds the sections in order: title, then grid, background, navigation and upgrades. Each
	 * add method appends its header button and then its container, so the children alternate
	 * header and container. Only the grid container is left visible, which matches the up arrow
	 * its header is given.
	 */
	public PageInfoView() {
		super();
		
		this.getStyleClass().add("pageSettingsPane");

		this.setPrefWidth(200);
		this.setMaxWidth(200);
		this.setMinWidth(200);

		Label title = new Label(Messages.getString("MainStage.page_settings_title"));
		title.getStyleClass().add("titlePageSetting");
		title.getStyleClass().add("whiteLabel");
		
		this.getChildren().add(title);
		
		this.addPagePropertyGridSettings();
		this.addPagePropertyBackgroundSettings();
		this.addPagePropertyNavigations();
		this.addPagePropertyGraphicUpgrades();
	}
	
	private void addPagePropertyBackgroundSettings() {
		menuBackgroundsettings = addPagePropertyTitle(Messages.getString("TouchObjectFrame.Label_background_settings"),PAGE_MENU_BACKGROUND)	;
		containerBackgroundSettings = new ScrollPane();
		containerBackgroundSettings.setContent(this.getVboxBackgroundSettings());
		containerBackgroundSettings.getStyleClass().add("GlobalListContainer");
		
		// Binding managed to visible means a hidden section takes up no layout space, so the open
		// section can grow into the room left over.
		containerBackgroundSettings.managedProperty().bind(containerBackgroundSettings.visibleProperty());
		containerBackgroundSettings.setVisible(false);
		VBox.setVgrow(containerBackgroundSettings, Priority.ALWAYS);
		this.getChildren().addAll(containerBackgroundSettings);
	}
	
	private void addPagePropertyNavigations() {
		menuPagenavigation = addPagePropertyTitle(Messages.getString("TouchObjectFrame.Label_navigation_settings"),PAGE_MENU_NAVIGATIONS)	;
		containerPageNavigations = new VBox();
		VBox.setVgrow(containerPageNavigations,Priority.ALWAYS);
		containerPageNavigations.managedProperty().bind(containerPageNavigations.visibleProperty());
		containerPageNavigations.setVisible(false);
		VBox.setVgrow(containerPageNavigations, Priority.ALWAYS);

		if (OSUtils.isWindowsOs()) {
			Label lbl = new Label(Messages.getString("MainStage.Label_explanation_page_navigation_when_process_is_active"));
			lbl.getStyleClass().add("whiteLabel");
			lbl.setWrapText(true);
			lbl.setStyle("-fx-padding: 10 10 10 10;");

			containerPageNavigations.getChildren().add(lbl);

			// The combo box holds three localized entries: none, default go-to, and by file name.
			// The page's activation type is matched against these strings by setActivationByName
			// and getActivationTypeString.
			cbAutoPageActivationOption = new ComboBox<String>();
			cbAutoPageActivationOption.getStyleClass().add("StandardComboBox");
			cbAutoPageActivationOption.setPrefWidth(180);
			cbAutoPageActivationOption.setMaxWidth(180);
			cbAutoPageActivationOption.setMinWidth(180);

			cbAutoPageActivationOption.getItems().add(Messages.getString("MainStage.page_navigation_none"));		
			cbAutoPageActivationOption.getItems().add(Messages.getString("MainStage.page_navigation_default_to_go_to"));		
			cbAutoPageActivationOption.getItems().add(Messages.getString("MainStage.page_navigation_by_filename"));		
			if(currentPage != null)
				cbAutoPageActivationOption.setValue(currentPage.getActivationTypeString());

			// Changes only while no page swap is running, and only when the page accepts the
			// entry's name. The page is saved and reloaded by title before the navigation settings
			// are pushed. If that push reports failure, the list is set back to the "none" entry,
			// which fires this listener again and stores "none" on the page.
			cbAutoPageActivationOption.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> options, String oldValue, String newValue) -> {
				if(refPageManageView.isSwappingPage()==false)
					if(currentPage.setActivationByName(newValue)) {
						currentPage.save();
						PageManager.getInstance().reloadPage(currentPage.getTitle());
						boolean success = PageManager.getInstance().updateNavigationSettingsFromPage(currentPage);
						if(success==false)
							cbAutoPageActivationOption.setValue(Messages.getString("MainStage.page_navigation_none"));
					}
			});
			containerPageNavigations.getChildren().add(cbAutoPageActivationOption);
			VBox.setMargin(cbAutoPageActivationOption, new Insets(0,0,0,10));

			tfPageActivationToken = new TextField();
			tfPageActivationToken.getStyleClass().add("StandardTextfield");
			tfPageActivationToken.setMaxWidth(180);
			containerPageNavigations.getChildren().add(tfPageActivationToken);
			VBox.setMargin(tfPageActivationToken, new Insets(10,0,0,10));
			if(currentPage != null)
				tfPageActivationToken.setText(currentPage.getActivationToken());

			// The token is stored only when the text changes by more than letter case, the old
			// text is not empty, and the old text matches the page's token (or the page has none).
			// Example: page token "ab", typing "ab" to "abc" stores "abc". Changing "ab" to "AB"
			// is ignored, and so is the first character typed into an empty field.
			tfPageActivationToken.textProperty().addListener((observable, oldValue, newValue) -> {
				if((oldValue.equalsIgnoreCase(newValue) == false) && !Tools.isNullOrEmpty(oldValue)) {
					if(oldValue.equalsIgnoreCase(currentPage.getActivationToken()) || currentPage.getActivationToken().isEmpty()) {
						if(refPageManageView.isSwappingPage()==false) {
							currentPage.setActivationToken(newValue);
							PageManager.getInstance().updateNavigationSettingsFromPage(currentPage);
							currentPage.save();
						}
					}
				}
			});

			cbHoldPageNavigation = new CheckBox(Messages.getString("MainStage.page_navigation_block_auto_navigation_when_on_this_page"));
			cbHoldPageNavigation.setOnAction(new EventHandler<ActionEvent>(){
				@Override
				public void handle(ActionEvent event) {
					// Keeps PageManager's blocking list in step with the page flag: the page title
					// is added when checked and removed when unchecked, and the flag is then saved
					// on the page.
					boolean isSelected = cbHoldPageNavigation.isSelected();
					if(isSelected)
						PageManager.getInstance().addPageToBlockingPages(currentPage.getTitle());
					else
						PageManager.getInstance().removePageFromBlockingPages(currentPage.getTitle());
					currentPage.setShouldBlockPageNavigation(isSelected);
					currentPage.save();
				}
			});
			cbHoldPageNavigation.setStyle("-fx-padding: 0 0 10 10;");
			cbHoldPageNavigation.setWrapText(true);


			if(currentPage!=null) {
				cbHoldPageNavigation.setSelected(currentPage.isShouldBlockPageNavigation());
			}

			containerPageNavigations.getChildren().add(cbHoldPageNavigation);
		}else {
			Label lbl = new Label(Messages.getString("MainStage.mac_os_no_navigation_options"));
			lbl.getStyleClass().add("whiteLabel");
			lbl.setWrapText(true);
			lbl.setStyle("-fx-padding: 10 10 10 10;");

			containerPageNavigations.getChildren().add(lbl);
		}
		
		this.getChildren().add(containerPageNavigations);
	}
	
	private void addPagePropertyGraphicUpgrades() {
		menuGraphicUpgradesettings = addPagePropertyTitle(Messages.getString("TouchObjectFrame.Label_page_graphic_upgrades"),PAGE_MENU_UPGRADES)	;
					
		containerPageGraphicUpgrades = new VBox();
		graphicUpgradeScrollContainer = new ScrollPane();
		graphicUpgradeScrollContainer.setStyle("-fx-background: #444444; -fx-background-color: #444444;-fx-border-color: #444444;");
		graphicUpgradeScrollContainer.setContent(containerPageGraphicUpgrades);
		VBox.setVgrow(graphicUpgradeScrollContainer, Priority.ALWAYS);
		graphicUpgradeScrollContainer.managedProperty().bind(graphicUpgradeScrollContainer.visibleProperty());
		graphicUpgradeScrollContainer.setVisible(false);
		
		
		Label explain = new Label(Messages.getString("SettingsFrame.Label_page_graphics_upgrade_explain"));
		explain.getStyleClass().add("StandardLabel");
		explain.setWrapText(true);
		explain.setPrefWidth(160);
		containerPageGraphicUpgrades.getChildren().add(explain);
		VBox.setMargin(explain, new Insets(10, 0, 10, 10));
		
		guPack = new ComboBox<>();
		guPack.getStyleClass().add("StandardComboBox");
		guPack.setPrefWidth(160);
		guPack.setMaxWidth(160);
		guPack.setMinWidth(160);		
		// The same context value 2 is passed to the list filler, the warning popup,
		// createSettingsVisuals and the save message. Keep these in step.
		UpgradeApi.fillGraphicsUpdateList(guPack,2);
		guPack.setValue("No Upgrade"); 
		guPack.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> options, String oldValue, String newValue) -> {
			BaseUpgradeModel model = UpgradeApi.getUpgradeModel(newValue);
			// While this section is open, an upgrade goes ahead only when owned; else the list
			// goes back to the old choice, and that reset changes nothing else. Value changes made
			// while it is collapsed stay silent.
			if(resettingGraphicsUpgrade)
				return;
			// A null model (the "no upgrade" entry) and changes made while the section is
			// collapsed skip the warning popup entirely.
			if(model != null && graphicUpgradeScrollContainer.isVisible() && UpgradePopup.showWarning(2, model.getUpgradeWarningInfo(), false, false) != UpgradePopup.RESULT_CONTINUE) {
				resettingGraphicsUpgrade = true;
				guPack.setValue(oldValue);
				resettingGraphicsUpgrade = false;
				return;
			}
			// The parent receives the model before its settings are rebuilt. A null model tells
			// the parent that no upgrade is set.
			refPageManageView.setGraphicsUpgrade(model);
			if(model != null) {
				//rebuild the settings visuals of this upgrade
				model.clearSettings();
				model.createSettingsVisuals(upgradeOptionsContainer,2);
				
				//save upgrade ID
				currentPage.setGraphicsUpgradeId(model.getId());
			}else {
				// With no upgrade, the page goes back to id -1 with empty data. Id -1 is the value
				// that updateVisuals treats as "no upgrade".
				upgradeOptionsContainer.getChildren().clear();
				currentPage.setGraphicsUpgradeId(-1);
				currentPage.setGraphicsUpgradeData("");
			}
			// The save message is posted before the redraw. Saving the page is skipped during a
			// swap, so a page that is only being loaded is not rewritten.
			PubSub.get().post(new SaveGraphicsUpgradeSettingsMessage(2));
			this.updateVisuals();
			if(!refPageManageView.isSwappingPage())
				currentPage.save();
		}); 
		containerPageGraphicUpgrades.getChildren().add(guPack);
		VBox.setMargin(guPack, new Insets(0, 0, 10, 10));
		
		// Loads the saved upgrade data into the shared model for this page's upgrade id. Id -1
		// means there is nothing to load.
		if(currentPage != null) {
			int id = currentPage.getGraphicsUpgradeId();	
			if(id!=-1) {
				BaseUpgradeModel model  = UpgradeApi.getUpgradeModel(id);			
				model.loadData(currentPage.getGraphicsUpgradeData());						
			}
		}
		
		this.getChildren().add(graphicUpgradeScrollContainer);
		
		// The options box is created after the combo box, so upgrade settings appear below the
		// list. It must exist before the listener first runs, because that listener fills or
		// clears it.
		upgradeOptionsContainer = new VBox(5);		
		containerPageGraphicUpgrades.getChildren().add(upgradeOptionsContainer);
	}
	
	/**
	 * Adds a header button with a down arrow shown on its right. The section type is captured by
	 * the click handler, and the button goes into this panel's children ahead of its section's
	 * container. The caller keeps the returned button so switchPageSettings can swap its arrow.
	 */
	private Button addPagePropertyTitle(String title, int type) {
		Button menuButton = new Button(title);
		menuButton.setGraphic(new ImageView(ImagePool.get().getImage("arrow_down.png", 16, 16)));
		menuButton.setContentDisplay(ContentDisplay.RIGHT);
		menuButton.getStyleClass().add("GlobalMenuItem");		
		menuButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				switchPageSettings(type);
			}
		});
		this.getChildren().add(menuButton);	
		return menuButton;
	}

	private void addPagePropertyGridSettings() {	
		menuGridsettings = addPagePropertyTitle(Messages.getString("TouchObjectFrame.Label_grid_settings"),PAGE_MENU_GRID_SETTINGS);
		menuGridsettings.setGraphic(new ImageView(ImagePool.get().getImage("arrow_up.png", 16, 16)));

		containerGridSettings = new VBox(10);
		containerGridSettings.managedProperty().bind(containerGridSettings.visibleProperty());
		VBox.setVgrow(containerGridSettings,Priority.ALWAYS);
		containerGridSettings.setPadding(new Insets(20,0,20,0));

		// Columns can be 1 to 15 and start at 4. Rows, below, can also be 1 to 15 and start at 2,
		// so the untouched spinners show the 4 x 2 grid that needs no upgrade.
		SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 15, 4);
		HBox gridBox = new HBox();
		gridBox.setSpacing(10);
		Label empty = new Label("");
		gridFirst = new Spinner<>();
		gridFirst.setPrefWidth(70);
		gridFirst.getStyleClass().add("StandardSpinner");
		gridFirst.setValueFactory( valueFactory );
		gridFirst.valueProperty().addListener(new ChangeListener<Integer>() {
		    @Override public void changed(ObservableValue<? extends Integer> observable, 
		    		Integer oldValue, Integer newValue) {	
		    	// Ignores changes made while the parent swaps pages, and ignores changes that
		    	// Tools.stopSpinner rejects. Only the remaining changes reach changeGridWidth. The
		    	// rows spinner below does the same for changeGridHeight.
		    	if(refPageManageView.isSwappingPage()) return;
				if(oldValue == newValue) return;
				if(!Tools.stopSpinner(gridFirst))
					return;
				changeGridWidth(oldValue, newValue);
		    }
		});
		
		Label cross = new Label("x");
		cross.getStyleClass().add("whiteLabel");
		HBox.setMargin(cross, new Insets(10,0,0,0));
		
		SpinnerValueFactory<Integer> valueFactorySecond = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 15, 2);
		gridSecond = new Spinner<>();
		gridSecond.setPrefWidth(70);
		gridSecond.getStyleClass().add("StandardSpinner");
		gridSecond.setValueFactory( valueFactorySecond );
		gridSecond.valueProperty().addListener(new ChangeListener<Integer>() {
		    @Override public void changed(ObservableValue<? extends Integer> observable, 
		    		Integer oldValue, Integer newValue) {	
		    	if(refPageManageView.isSwappingPage()) return;
				if(oldValue == newValue) return;
				if(!Tools.stopSpinner(gridSecond))
					return;
				changeGridHeight(oldValue, newValue);
		    }
		});
		gridBox.getChildren().addAll(empty,gridFirst,cross,gridSecond);
				
		containerGridSettings.getChildren().add(gridBox);		
				
		// A fixed label width keeps the margin spinners in both rows lined up in one column.
		final int lblSize = 106;
		
		HBox fieldOffsetBox = new HBox();
		Label lblFieldMargin = new Label(Messages.getString("MainStage.Label_field_margin"));
		lblFieldMargin.getStyleClass().add("whiteLabel");
		lblFieldMargin.setWrapText(true);
		JavaFXUtils.setNodeExactWidth(lblFieldMargin, lblSize);
		lblFieldMargin.setStyle("-fx-padding: 3 10 10 10;");
		fieldOffsetBox.getChildren().add(lblFieldMargin);
		HBox.setMargin(lblFieldMargin, new Insets(0,0,0,0));
		
		// Field margin is a whole number from 0 to 20. The button margin below is a double from 0
		// to 30 in steps of 0.25.
		SpinnerValueFactory<Integer> pageBorderMarginSpinnerFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 20, 0);
		pageBorderMargin = new Spinner<>();
		pageBorderMargin.setPrefWidth(70);
		pageBorderMargin.getStyleClass().add("StandardSpinner");
		pageBorderMargin.setValueFactory( pageBorderMarginSpinnerFactory );
		pageBorderMargin.valueProperty().addListener(new ChangeListener<Integer>() {
		    @Override public void changed(ObservableValue<? extends Integer> observable, 
		    		Integer oldValue, Integer newValue) {	
		    	if(refPageManageView.isSwappingPage()) return;
				if(oldValue == newValue) return;
				if(!Tools.stopSpinner(pageBorderMargin))
					return;
				// The new margin is saved and sent to devices before the parent redraws. The
				// button-margin handler follows the same order.
				currentPage.setFieldMargin(newValue);
				currentPage.save();
				ConnectionManager.get().updatePageOnDevice(currentPage);
				startUpdateVisuals(false);
		    }
		});
		if(currentPage != null)
			pageBorderMargin.getValueFactory().setValue(currentPage.getFieldMargin());
		fieldOffsetBox.getChildren().add(pageBorderMargin);
		containerGridSettings.getChildren().add(fieldOffsetBox);
		
		
		HBox buttonBooleanStateBox = new HBox();
		Label lblButtonSpace = new Label(Messages.getString("MainStage.Label_button_space"));
		lblButtonSpace.getStyleClass().add("whiteLabel");
		lblButtonSpace.setWrapText(true);	
		JavaFXUtils.setNodeExactWidth(lblButtonSpace, lblSize);
		lblButtonSpace.setStyle("-fx-padding: 3 10 10 10;");	
		buttonBooleanStateBox.getChildren().add(lblButtonSpace);
		HBox.setMargin(lblButtonSpace, new Insets(0,0,0,0));
		
		buttonsMargin = new Spinner<>();
		buttonsMargin.setPrefWidth(70);
		buttonsMargin.getStyleClass().add("StandardSpinner");
		buttonsMargin.setValueFactory( new SpinnerValueFactory.DoubleSpinnerValueFactory( 0, 30, 0, 0.25) );
		buttonsMargin.valueProperty().addListener(new ChangeListener<Double>() {
		    @Override public void changed(ObservableValue<? extends Double> observable, 
		    		Double oldValue, Double newValue) {	
		    	if(refPageManageView.isSwappingPage()) return;
				if(oldValue == newValue) return;
				if(!Tools.stopDoubleSpinner(buttonsMargin))
					return;
				currentPage.setButtonMargin(newValue);
				currentPage.save();
				ConnectionManager.get().updatePageOnDevice(currentPage);
				startUpdateVisuals(false);
		    }
		});
		if(currentPage != null)
			buttonsMargin.getValueFactory().setValue(currentPage.getButtonMargin());
		buttonBooleanStateBox.getChildren().add(buttonsMargin);
		containerGridSettings.getChildren().add(buttonBooleanStateBox);
		
					
		growButtons = new CheckBox(Messages.getString("MainStage.page_settings_grow_buttons")); 
		growButtons.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent event) {
				if(refPageManageView.isSwappingPage())
					return;
				// Grow and group exclude each other: checking one clears the other's flag on the
				// page. updateVisuals(boolean) then sets both check boxes from the page again.
				currentPage.setMaximizeButtons(growButtons.isSelected());
				if(growButtons.isSelected())
					currentPage.setShouldGroupButtons(false);
				currentPage.save();
				ConnectionManager.get().updatePageOnDevice(currentPage);
				startUpdateVisuals(false);
			}
		}); 
		growButtons.setStyle("-fx-padding: 0 0 0 10;");
		growButtons.setWrapText(true);	
	
		if(currentPage!=null)
			growButtons.setSelected(currentPage.shouldMaximizeButtons());
		containerGridSettings.getChildren().add(growButtons);
		

		groupButtons = new CheckBox(Messages.getString("MainStage.page_settings_group_buttons")); 
		groupButtons.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent event) {
				if(refPageManageView.isSwappingPage())
					return;
				currentPage.setShouldGroupButtons(groupButtons.isSelected());
				if(groupButtons.isSelected())
					currentPage.setMaximizeButtons(false);
				currentPage.save();
				ConnectionManager.get().updatePageOnDevice(currentPage);
				startUpdateVisuals(false);
			}
		}); 
		groupButtons.setStyle("-fx-padding: 0 0 10 10;");
		groupButtons.setWrapText(true);	
	
		if(currentPage!=null)
			groupButtons.setSelected(currentPage.shouldGroupButtons());
		containerGridSettings.getChildren().add(groupButtons);
					
		this.getChildren().add(containerGridSettings);
	}
	
	/**
	 * Package-private so the grid, margin and background handlers share one path to the parent's
	 * redraw. keepButtons is passed through unchanged.
	 */
	void startUpdateVisuals(boolean keepButtons) {
		refPageManageView.updateVisuals(keepButtons);
	}
	
	/**
	 * Copies every page property into the controls, including the Windows-only ones, which exist
	 * only on Windows. Setting these values fires the controls' listeners, which return early
	 * while the parent reports a page swap.
	 */
	public void updateVisuals(boolean keepButtons) {
		Color bgcolor = ColorUtil.convertAwtColorToJavaFXColor(currentPage.getBackgroundColor());
		colorPickerBackground.setValue(bgcolor);	
		
		growButtons.setSelected(currentPage.shouldMaximizeButtons());
		groupButtons.setSelected(currentPage.shouldGroupButtons());
		pageBorderMargin.getValueFactory().setValue(currentPage.getFieldMargin());
		buttonsMargin.getValueFactory().setValue(currentPage.getButtonMargin());	
		gridFirst.getValueFactory().setValue(currentPage.getColumns());
		gridSecond.getValueFactory().setValue(currentPage.getRows());	
		if(OSUtils.isWindowsOs()) {		
			cbAutoPageActivationOption.setValue(currentPage.getActivationTypeString());
			tfPageActivationToken.setText(currentPage.getActivationToken());
			cbHoldPageNavigation.setSelected(currentPage.isShouldBlockPageNavigation());
		}
		
		// For a saved upgrade, the model is loaded with the page's data and handed to the parent.
		// The list then shows its title, and its settings controls are rebuilt into the options
		// box.
		if(currentPage != null) {
			int id = currentPage.getGraphicsUpgradeId();	
			if(id!=-1) {
				BaseUpgradeModel currentUpgrade  = UpgradeApi.getUpgradeModel(id);			
				currentUpgrade.loadData(currentPage.getGraphicsUpgradeData());
				refPageManageView.setGraphicsUpgrade(currentUpgrade);
				guPack.setValue(currentUpgrade.getTitle());
				currentUpgrade.createSettingsVisuals(upgradeOptionsContainer,2);
				currentUpgrade.updateVisuals();		
			}else {
				guPack.setValue("");
			}
		}
	}
		

	/**
	 * Builds the background section: a color picker, a button that picks an image and a button
	 * that removes it. All three write to currentPage and notify devices.
	 */
	private VBox getVboxBackgroundSettings() {
		VBox box = new VBox(10);
		box.setPadding(new Insets(20,0,20,0));
		HBox colorBox = new HBox();		
		colorPickerBackground = new ColorPicker();	
		if(currentPage != null && currentPage.getBackgroundColor() != null) {
			Color bgcolor = ColorUtil.convertAwtColorToJavaFXColor(currentPage.getBackgroundColor());
			colorPickerBackground.setValue(bgcolor);	
		}
		colorPickerBackground.setOnAction(new EventHandler<ActionEvent>(){
		    @Override
		    public void handle(ActionEvent t) {	
		    	if(refPageManageView.isSwappingPage())
					return;
		    	// The color is applied only when the upgrade warning returns RESULT_CONTINUE. It
		    	// is converted from JavaFX Color into the page's color type before saving.
		    	if(UpgradePopup.showWarning(2, ProUpgradeModel.getProUpgradeWarningInfo(), false, false) == UpgradePopup.RESULT_CONTINUE) {
		    		currentPage.setBackgroundColor(ColorUtil.convertFromJavaFXColor(colorPickerBackground.getValue()));
		    		currentPage.save();
		    		startUpdateVisuals(false);
					ConnectionManager.get().updatePageOnDevice(currentPage);
		    	}
				//TODO: how to switch back?
		    }
		});
		colorBox.getChildren().addAll(colorPickerBackground);
		box.getChildren().add(colorBox);
		VBox.setMargin(colorBox, new Insets(0,0,0,10));
			
		Button openFile = new Button(Messages.getString("Button.Change_background"));
		openFile.getStyleClass().add("StandardButtonDarker");	
	
		openFile.setOnAction(new EventHandler<ActionEvent>(){
		    @Override
		    public void handle(ActionEvent t) {	
		    	// Picking an image also requires RESULT_CONTINUE from the upgrade warning. The
		    	// last background folder is used as the starting folder only while it still
		    	// exists, and the chosen file's folder is stored for next time.
		    	int upgradeResult = UpgradePopup.showWarning(2, ProUpgradeModel.getProUpgradeWarningInfo(), false, false);
		    	if(upgradeResult == UpgradePopup.RESULT_CONTINUE) {
		    		String lastPath = Pref.get().getLastPathBackground();
		    		//pick a background image from the computer
		    		FileChooser fileChooser = new FileChooser();
		    		fileChooser.setTitle(Messages.getString("TouchObjectFrame.open_file_image_title"));		    		
		            //Set extension filter
		            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(Messages.getString("General_open_file_jpg_png"), "*.jpg", "*.png"); 
		            fileChooser.getExtensionFilters().addAll(extFilter);
		            
		            File lastpath = new File(lastPath);
		            if(lastpath.exists())
		            	fileChooser.setInitialDirectory(lastpath); 
		            //Show open file dialog
		            File chosenFile = fileChooser.showOpenDialog(MainStage.ref);
		            if(chosenFile != null) {
		            	Pref.get().setLastPathBackground(chosenFile.getParent());
		            	setBackgroundImage(chosenFile.getAbsolutePath());
		            	
		            	// Sends a background change to the device as a JSON package. btnX and btnY
		            	// are -1, and the package carries the page's new background name and its
		            	// title. The update thread runs on its own.
		            	DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);
						JSONObject changeObject = new JSONObject();
						changeObject.put("type", "updatePageBackground");
						changeObject.put("btnX", -1);
						changeObject.put("btnY", -1);
						changeObject.put("backgroundImageName", currentPage.getBackgroundName());
						changeObject.put("pageTitle", currentPage.getTitle());
						updateThread.addPackage(changeObject);
						updateThread.start();
		            	
		            	startUpdateVisuals(false);
		            }	  	    		
		    	}
		    }
		}); 
		box.getChildren().add(openFile);
		VBox.setMargin(openFile, new Insets(0,0,0,10));
		
		Button removeBgFile = new Button(Messages.getString("Button.Remove_Background"));
		removeBgFile.getStyleClass().add("StandardButtonDarker");	
		removeBgFile.setOnAction(new EventHandler<ActionEvent>(){
		    @Override
		    public void handle(ActionEvent t) {	
		    	String iconsDir = Api.getIconsDir();
				// Deletes the old file only when its path lies in the icons directory and is more
				// than 3 characters longer than it. Example: with a 20-character icons path, the
				// page path needs at least 24 characters, so the bare directory is never deleted.
				if(currentPage.getImagePath().contains(iconsDir) && currentPage.getImagePath().length() > iconsDir.length() + 3) {
					
					File backgroundFile = new File(currentPage.getImagePath());
					if(backgroundFile.exists())
						backgroundFile.delete();
				}
				currentPage.setBackgroundImage("");
				currentPage.save();
				// Sends an empty background name in the same package format used when an image is
				// chosen, so the device clears the image too.
				DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);
				JSONObject changeObject = new JSONObject();
				changeObject.put("type", "updatePageBackground");
				changeObject.put("btnX", -1);
				changeObject.put("btnY", -1);
				changeObject.put("backgroundImageName", "");
				changeObject.put("pageTitle", currentPage.getTitle());
				updateThread.addPackage(changeObject);
				updateThread.start();
		    	startUpdateVisuals(false);
		    }
		}); 
		box.getChildren().add(removeBgFile);
		VBox.setMargin(removeBgFile, new Insets(0,0,0,10));
		
		return box;
	}

	/**
	 * Only stores the reference. The controls are not refreshed until updateVisuals(boolean) runs.
	 */
	public void setCurrentPage(TemplatePage currentPage) {
		this.currentPage = currentPage;		
	}

	protected void changeGridWidth(int oldValue, int newValue) {
		// Any size other than 4 x 2 goes ahead only with the pro upgrade; else the spinner goes
		// back to the page's columns, and that reset (the page's own value) asks no more.
		if(newValue != currentPage.getColumns() && (((int)gridSecond.getValue()) != 2 || newValue != 4)
				&& UpgradePopup.showWarning(3,ProUpgradeModel.getProUpgradeWarningInfo(ProUpgradeModel.getOptionIdForBiggerGridSizes()).setDetailedMessage(Messages.getString("ProUpgrade.msg_change_grid_size_needs_pro")),false,false) != UpgradePopup.RESULT_CONTINUE) {
			gridFirst.getValueFactory().setValue(oldValue);
			return;
		}
		// The cell count is capped at 110. Example: 15 columns by 8 rows gives 120, so the spinner
		// goes back, while 12 by 9 gives 108 and is saved. Setting the old value back fires the
		// spinner listener again with that value.
		int total = newValue*(int)gridSecond.getValue();
		int oldTotal = oldValue*(int)gridSecond.getValue();
		if(total > 110) {
			gridFirst.getValueFactory().setValue(oldValue);
		}else {			
			if(oldTotal <= 110) {			
				currentPage.setColumns(newValue);
				currentPage.save();
				startUpdateVisuals(false);
				ConnectionManager.get().updatePageOnDevice(currentPage);
			}
		}
	}
	
	protected void changeGridHeight(int oldValue, int newValue) {
		// Mirrors changeGridWidth for rows. Only a row count of 2 with 4 columns, or the page's
		// current row count, avoids the pro prompt. Example: rows 3 with columns 4 asks for the
		// upgrade.
		if(newValue != currentPage.getRows() && (((int)gridFirst.getValue()) != 4 || newValue != 2)
				&& UpgradePopup.showWarning(3,ProUpgradeModel.getProUpgradeWarningInfo(ProUpgradeModel.getOptionIdForBiggerGridSizes()).setDetailedMessage(Messages.getString("ProUpgrade.msg_change_grid_size_needs_pro")),false,false) != UpgradePopup.RESULT_CONTINUE) {
			gridSecond.getValueFactory().setValue(oldValue);
			return;
		}
		// The same 110-cell cap applies here. Example: 10 rows by 12 columns gives 120 and is
		// reverted, while 9 by 12 gives 108 and is applied.
		int total = newValue*(int)gridFirst.getValue();
		int oldTotal = oldValue*(int)gridFirst.getValue();	
		if(total > 110) {
			gridSecond.getValueFactory().setValue(oldValue);
		}else {	
			if(oldTotal <= 110) {
				currentPage.setRows(newValue);
				currentPage.save();
				startUpdateVisuals(false);
				ConnectionManager.get().updatePageOnDevice(currentPage);
			}
		}
	}

	/**
	 * Copies the chosen file into the icons directory under a new name, then deletes the page's
	 * previous background file from that directory. Images already inside the icons directory are
	 * not copied.
	 */
	protected void setBackgroundImage(String filePath) {
		String iconsDir = Api.getIconsDir();
		String fromFile = filePath;
		String filename = new File(fromFile).getName();
		// A file outside the icons directory is copied there as "BG_" plus the current epoch
		// milliseconds. The extension is ".jpg" if the path contains ".jpg" in any case, else
		// ".png". Example: "Sunset.JPG" becomes "BG_<millis>.jpg". A file already inside keeps its
		// name.
		if(fromFile.contains(Api.getIconsDir()) == false) {
			String extension = ".png";
			if(fromFile.toLowerCase().contains(".jpg"))
				extension = ".jpg";		
			filename = "BG_" + new Date().getTime() + extension;
			String destinationPath =  Api.getIconsDir() + File.separator + filename;
			try {
				Files.copy(new File(fromFile), new File(destinationPath));
				
			} catch (IOException e1) {
				// If the copy fails, the method returns before touching the old background or the
				// page.
				return;
			}
		}
		if(currentPage.getImagePath().contains(iconsDir) && currentPage.getImagePath().length() > iconsDir.length() + 3) {
			
			File backgroundFile = new File(currentPage.getImagePath());
			// Skips the delete when the old background is the same file just chosen, for example
			// when an image inside the icons directory is picked again.
			if(backgroundFile.exists() && !backgroundFile.getAbsoluteFile().equals(new File(fromFile).getAbsoluteFile()))
				backgroundFile.delete();
		}
		// Only the file name is stored. The page resolves it against the icons directory when
		// building getImagePath.
		currentPage.setBackgroundImage(filename);
		currentPage.save();
		
	}


	/**
	 * Must be called before the user interacts with the panel. Every handler uses this reference
	 * to check isSwappingPage or to redraw.
	 */
	public void connectParentView(PageManageView pageManageContainer) {
		refPageManageView = pageManageContainer;		
	}

	/**
	 * Works as an accordion: only the container whose type matches is shown, and its header gets
	 * the up arrow while the others get the down arrow. Clicking an open header keeps it open
	 * rather than closing it.
	 */
	protected void switchPageSettings(int type) {
		containerGridSettings.setVisible(type == PAGE_MENU_GRID_SETTINGS);
		containerBackgroundSettings.setVisible(type == PAGE_MENU_BACKGROUND);
		containerPageNavigations.setVisible(type == PAGE_MENU_NAVIGATIONS);
		graphicUpgradeScrollContainer.setVisible(type == PAGE_MENU_UPGRADES);
		
		if(type == PAGE_MENU_GRID_SETTINGS)
			menuGridsettings.setGraphic(new ImageView(ImagePool.get().getImage("arrow_up.png", 16, 16)));
		else
			menuGridsettings.setGraphic(new ImageView(ImagePool.get().getImage("arrow_down.png", 16, 16)));
		
		if(type == PAGE_MENU_BACKGROUND)
			menuBackgroundsettings.setGraphic(new ImageView(ImagePool.get().getImage("arrow_up.png", 16, 16)));
		else
			menuBackgroundsettings.setGraphic(new ImageView(ImagePool.get().getImage("arrow_down.png", 16, 16)));
		
		if(type == PAGE_MENU_NAVIGATIONS)
			menuPagenavigation.setGraphic(new ImageView(ImagePool.get().getImage("arrow_up.png", 16, 16)));
		else
			menuPagenavigation.setGraphic(new ImageView(ImagePool.get().getImage("arrow_down.png", 16, 16)));
		
		if(type == PAGE_MENU_UPGRADES)
			menuGraphicUpgradesettings.setGraphic(new ImageView(ImagePool.get().getImage("arrow_up.png", 16, 16)));
		else
			menuGraphicUpgradesettings.setGraphic(new ImageView(ImagePool.get().getImage("arrow_down.png", 16, 16)));
	}

	@Override
	public void cleanup() {
		this.getChildren().clear();
		super.cleanup();
	}
	
}
