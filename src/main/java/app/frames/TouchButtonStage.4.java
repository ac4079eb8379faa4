package app.frames;
import app.core.fonts.FontApi;
import app.core.objects.TouchObject;
import app.utils.ColorUtil;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

/**
 * Window that edits one touch button. Every control writes straight into
 * currentTemporaryTouchObject and then calls updatePreview, so the preview follows each change.
 */
public class TouchButtonStage extends Stage {

	private TextArea editTitle;
	private CheckBox cbIconStretched;
	private VBox buttonSettingsContainer;
	private CheckBox cbUseTextShadow;
	private ColorPicker colorPickerBackground;
	private ColorPicker colorPickerText;
	private ComboBox<String> fontSelectionComboBox;
	/**
	 * Target of every handler below. It may still be null while the panel is built, but it must be
	 * set before the user touches any control, because the handlers dereference it without a
	 * check.
	 */
	private TouchObject currentTemporaryTouchObject;
	
	
	/**
	 * An empty string is what icon removal stores here, alongside the empty image on the object.
	 */
	private String currentIconPath = "";
	private Button btnTextAlignTop;
	private Button btnTextAlignMiddle;
	private Button btnTextAlignBottom;
	private Button btnTextAlignLeft;
	private Button btnTextAlignCenter;
	private Button btnTextAlignRight;
	private Button btnBgDirectionVertical;
	private Button btnBgDirectionHorizontal;
	private Button btnBgDirectionDiagonal;
	private Spinner<Integer> buttonSpanColumns;
	private Spinner<Integer> buttonSpanRows;
	private ComboBox<String> comboTextSize;
	private ComboBox<String> comboTheme;
	private CheckBox cbBackgroundTransparent;
	private CheckBox cbRoundedCorners;
	private ColorPicker colorPickerBackgroundGradient;
	private TextField buttonIdTextfield;
	/**
	 * Builds the scrollable settings panel used to edit the current touch button.
	 * */
	private VBox getButtonSettings() {
		// A new container and new controls are made on each call and the fields are overwritten,
		// so after a second call the fields point only at the latest controls.
		buttonSettingsContainer=new VBox(0);		
		// Binding managed to visible means hiding the panel also frees its space in the parent
		// layout.
		buttonSettingsContainer.managedProperty().bind(buttonSettingsContainer.visibleProperty());
		VBox.setVgrow(buttonSettingsContainer, Priority.ALWAYS);
		buttonSettingsContainer.setStyle("-fx-background-color: #444444;");		
		buttonSettingsContainer.setPrefWidth(250);
		
		ScrollPane buttonPropertiesScrollPane = new ScrollPane();
		// A large preferred height lets the scroll pane take all the vertical room its parent
		// allows, and the attributes scroll inside it.
		buttonPropertiesScrollPane.setPrefHeight(5000);		
		buttonPropertiesScrollPane.setStyle("-fx-background: #444444; -fx-background-color: #444444;-fx-border-color: #444444;");		
		buttonPropertiesScrollPane.setBorder(null);		
		buttonSettingsContainer.getChildren().add(buttonPropertiesScrollPane);
		
		VBox attributeContainer=new VBox(10);
		attributeContainer.setStyle("-fx-background-color: #444444;");
		attributeContainer.setPrefWidth(226);
		attributeContainer.setPadding(new Insets(0,0,30,0));
		buttonPropertiesScrollPane.setContent(attributeContainer);
		
		Label buttonSizeLabel=new Label(Messages.getString("TouchObjectFrame.Label_button_size"));
		buttonSizeLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(buttonSizeLabel);
		VBox.setMargin(buttonSizeLabel, new Insets(0,0,0,10));
		
		// Each spinner needs its own factory, since a factory holds one value. Both allow 1 to 15
		// and start at 1.
		SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 15,1);
		HBox gridBox=new HBox();
		gridBox.setSpacing(10);
		// Empty label used as a spacer; together with the spacing of 10 it indents the spinners.
		Label empty=new Label("");
		buttonSpanColumns = new Spinner<Integer>();
		buttonSpanColumns.setPrefWidth(70);
		buttonSpanColumns.getStyleClass().add("StandardSpinner");
	    buttonSpanColumns.setValueFactory(valueFactory);
	    // Property listeners fire on programmatic changes too, so setting the spinner while
	    // loading a button also writes the value back and refreshes the preview.
	    buttonSpanColumns.valueProperty().addListener(new ChangeListener<Integer>() {
	        @Override public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) {  	        	
	        	currentTemporaryTouchObject.setSpanColumns(newValue);
	        	updatePreview();
	        }
	    });	    
	    Label cross=new Label("x");
	    cross.getStyleClass().add("whiteLabel");
	    SpinnerValueFactory<Integer> valueFactorySecond = new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 15,1);
	    buttonSpanRows = new Spinner<Integer>();
	    buttonSpanRows.setPrefWidth(70);
	    buttonSpanRows.getStyleClass().add("StandardSpinner");
	    buttonSpanRows.setValueFactory(valueFactorySecond);
	    buttonSpanRows.valueProperty().addListener(new ChangeListener<Integer>() {
	        @Override public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) {  	        	
	        	currentTemporaryTouchObject.setSpanRows(newValue);
	        	updatePreview();
	        }
	    });
	    
	    gridBox.getChildren().addAll(empty, buttonSpanColumns, cross, buttonSpanRows);	    
	    attributeContainer.getChildren().add(gridBox);
		
		Label titleLabel=new Label(Messages.getString("TouchObjectFrame.Label_title"));
		titleLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(titleLabel);
		
		editTitle = new TextArea();
		editTitle.getStyleClass().add("StandardTextfield");
		editTitle.setMaxWidth(200);
		editTitle.textProperty().addListener((observable, oldValue, newValue) -> _lambda$1(observable, oldValue, newValue));
		editTitle.setPrefRowCount(3);
		attributeContainer.getChildren().add(editTitle);
		
		VBox.setMargin(titleLabel, new Insets(0,0,0,10));
		VBox.setMargin(editTitle, new Insets(0,0,0,10));
		
		fontSelectionComboBox = new ComboBox<>();
		fontSelectionComboBox.getStyleClass().add("StandardComboBox");
		fontSelectionComboBox.setPrefWidth(180);
		fontSelectionComboBox.setMaxWidth(180);
		fontSelectionComboBox.setMinWidth(180);
		
		// "Default" is set before the items exist and need not be one of them. The listener is
		// attached after this, so this first value does not go through it.
		fontSelectionComboBox.setValue("Default");
		fontSelectionComboBox.getItems().addAll(FontApi.getAvailableFontsInSimpleNames());
		fontSelectionComboBox.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> _lambda$2(options, oldValue, newValue));
		// The stored font replaces "Default" only when an object is already present at build time.
		if(currentTemporaryTouchObject!=null) {			
			fontSelectionComboBox.setValue(currentTemporaryTouchObject.getFontFamily());
		}
		attributeContainer.getChildren().add(fontSelectionComboBox);
		VBox.setMargin(fontSelectionComboBox, new Insets(0,0,0,10));
		
		colorPickerText = new ColorPicker();
		if(currentTemporaryTouchObject!=null && currentTemporaryTouchObject.getTextColor()!=null) {
			Color textColor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getTextColor());
			colorPickerText.setValue(textColor);
		}
		colorPickerText.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
		    	currentTemporaryTouchObject.setTextColor(ColorUtil.convertFromJavaFXColor(colorPickerText.getValue()));
		    	updatePreview();
		    }
		});		
		attributeContainer.getChildren().add(colorPickerText);
		VBox.setMargin(colorPickerText, new Insets(0,0,0,10));
		
		HBox textContainer=new HBox(10);
		btnTextAlignTop=new Button("");
		btnTextAlignTop.getStyleClass().add("btnTextAlignTop");
		btnTextAlignTop.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				// Vertical position codes are 1 top, 2 middle and 3 bottom.
				switchTextPosition(1);
			}
		});
		textContainer.getChildren().add(btnTextAlignTop);

		btnTextAlignMiddle=new Button("");
		btnTextAlignMiddle.getStyleClass().add("btnTextAlignMiddle");
		btnTextAlignMiddle.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextPosition(2);
			}
		});
		textContainer.getChildren().add(btnTextAlignMiddle);
		
		btnTextAlignBottom=new Button("");
		btnTextAlignBottom.getStyleClass().add("btnTextAlignBottom");
		btnTextAlignBottom.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextPosition(3);
			}
		});
		textContainer.getChildren().add(btnTextAlignBottom);
		attributeContainer.getChildren().add(textContainer);
		VBox.setMargin(textContainer, new Insets(0,0,0,10));
		
		
		HBox textAlignContainer=new HBox(10);
		btnTextAlignLeft=new Button("");
		btnTextAlignLeft.getStyleClass().add("btnTextAlignLeft");
		btnTextAlignLeft.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				// Horizontal alignment codes continue the numbering as 4 left, 5 centre and 6
				// right rather than starting again at 1.
				switchTextAlignment(4);
			}
		});
		textAlignContainer.getChildren().add(btnTextAlignLeft);
		
		btnTextAlignCenter=new Button("");
		btnTextAlignCenter.getStyleClass().add("btnTextAlignCenter");
		btnTextAlignCenter.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextAlignment(5);
			}
		});
		textAlignContainer.getChildren().add(btnTextAlignCenter);
		
		btnTextAlignRight=new Button("");
		btnTextAlignRight.getStyleClass().add("btnTextAlignRight");
		btnTextAlignRight.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchTextAlignment(6);
			}
		});
		textAlignContainer.getChildren().add(btnTextAlignRight);
		attributeContainer.getChildren().add(textAlignContainer);
		VBox.setMargin(textAlignContainer, new Insets(0,0,0,10));
		
		HBox textSizeBox=new HBox();
		Label lblTextSize=new Label(Messages.getString("SettingsFrame.Label_text_size"));
		lblTextSize.getStyleClass().add("StandardLabel");
		textSizeBox.getChildren().add(lblTextSize);
		HBox.setMargin(lblTextSize, new Insets(4,10,0,10));
		
		comboTextSize = new ComboBox<String>();
		comboTextSize.getStyleClass().add("StandardComboBox");
		comboTextSize.setPrefWidth(95);
		comboTextSize.setMaxWidth(95);
		comboTextSize.setMinWidth(95);
		// "Auto" must stay the first entry; it stands for the stored size -1.
		comboTextSize.getItems().add("Auto");
		
		// The upper bound is exclusive, so sizes run from 6 to 100, which gives 95 entries plus
		// "Auto".
		for(int i=6;i<101;i++) {
			comboTextSize.getItems().add(i+"");
		}
		
		if(currentTemporaryTouchObject!=null) {
			int txtSize=currentTemporaryTouchObject.getTextSize();
			// -1 means automatic sizing. Any other number is shown as text even if it lies outside
			// 6 to 100.
			if(txtSize==-1) {
				comboTextSize.setValue("Auto");				
			}else {
				comboTextSize.setValue(txtSize+"");				
			}
		}
		
		// Attached after the initial value, so loading the stored size does not pass through this
		// listener.
		comboTextSize.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> _lambda$3(options, oldValue, newValue));
		textSizeBox.getChildren().add(comboTextSize);		
		attributeContainer.getChildren().add(textSizeBox);
		
		cbUseTextShadow = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_use_text_shadow"));
		cbUseTextShadow.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				currentTemporaryTouchObject.setUseTextShadow(cbUseTextShadow.isSelected());
				updatePreview();
			}			
		});
		attributeContainer.getChildren().add(cbUseTextShadow);
		VBox.setMargin(cbUseTextShadow, new Insets(0,0,0,10));
		
		Label backgroundColorLabel=new Label(Messages.getString("TouchObjectFrame.Label_background_color"));
		backgroundColorLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(backgroundColorLabel);		
		
		VBox.setMargin(backgroundColorLabel, new Insets(0,0,0,10));
		
		HBox row=new HBox(10);
		colorPickerBackground = new ColorPicker();
		if(currentTemporaryTouchObject!=null && currentTemporaryTouchObject.getBackgroundColor()!=null) {
			Color bgcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundColor());
			colorPickerBackground.setValue(bgcolor);
		}
		colorPickerBackground.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
		        Color color = colorPickerBackground.getValue();
		        currentTemporaryTouchObject.setBackgroundColor(ColorUtil.convertFromJavaFXColor(color));		        
		        updatePreview();
		    }
		});		
		row.getChildren().add(colorPickerBackground);
		
		Button btnSwapColors=new Button(Messages.getString("Button.Swap_colors"));
		btnSwapColors.getStyleClass().add("StandardButtonDarker");
		btnSwapColors.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				// Both colours are read before either is written. Writing first would make the
				// second read return the colour just stored, leaving both ends equal.
				Color bgcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundColor());
				Color bgEndcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundEndColor());
				colorPickerBackground.setValue(bgEndcolor);
				colorPickerBackgroundGradient.setValue(bgcolor);
				// The object is updated as well as the pickers, so the stored colours match what
				// the pickers show.
				currentTemporaryTouchObject.setBackgroundEndColor(ColorUtil.convertFromJavaFXColor(bgcolor));
				currentTemporaryTouchObject.setBackgroundColor(ColorUtil.convertFromJavaFXColor(bgEndcolor));
				updatePreview();
			}
		});
		row.getChildren().add(btnSwapColors);		
		attributeContainer.getChildren().add(row);
		VBox.setMargin(row, new Insets(0,0,0,10));
		
		HBox row2=new HBox(10);
		colorPickerBackgroundGradient = new ColorPicker();
		if(currentTemporaryTouchObject!=null && currentTemporaryTouchObject.getBackgroundEndColor()!=null) {
			Color bgcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundEndColor());
			colorPickerBackgroundGradient.setValue(bgcolor);
		}
		colorPickerBackgroundGradient.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
				java.awt.Color bgcolor=ColorUtil.convertFromJavaFXColor(colorPickerBackgroundGradient.getValue());
		        currentTemporaryTouchObject.setBackgroundEndColor(bgcolor);
		        updatePreview();
		    }
		});
		row2.getChildren().add(colorPickerBackgroundGradient);
		
		Button btnSyncColors=new Button(Messages.getString("Button.Sync_colors"));
		btnSyncColors.getStyleClass().add("StandardButtonDarker");
		btnSyncColors.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				// Copies the start colour into the end colour, so both ends of the gradient hold
				// the same colour.
				Color bgcolor=ColorUtil.convertAwtColorToJavaFXColor(currentTemporaryTouchObject.getBackgroundColor());
				colorPickerBackgroundGradient.setValue(bgcolor);
				currentTemporaryTouchObject.setBackgroundEndColor(ColorUtil.convertFromJavaFXColor(bgcolor));
				updatePreview();
			}
		});
		row2.getChildren().add(btnSyncColors);
		attributeContainer.getChildren().add(row2);
		
		VBox.setMargin(row2, new Insets(0,0,0,10));
		
		HBox bgDirectoinContainer=new HBox(10);
		btnBgDirectionVertical=new Button("");
		btnBgDirectionVertical.getStyleClass().add("btnBgDirectionVertical");
		btnBgDirectionVertical.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				// Gradient direction codes are 1 vertical, 2 horizontal and 3 diagonal.
				switchBgDirection(1);
			}
		});
		bgDirectoinContainer.getChildren().add(btnBgDirectionVertical);
		
		btnBgDirectionHorizontal=new Button("");
		btnBgDirectionHorizontal.getStyleClass().add("btnBgDirectionHorizontal");
		btnBgDirectionHorizontal.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchBgDirection(2);
			}
		});
		bgDirectoinContainer.getChildren().add(btnBgDirectionHorizontal);
		
		btnBgDirectionDiagonal=new Button("");
		btnBgDirectionDiagonal.getStyleClass().add("btnBgDirectionDiagonal");
		btnBgDirectionDiagonal.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {						
				switchBgDirection(3);
			}
		});
		bgDirectoinContainer.getChildren().add(btnBgDirectionDiagonal);
		attributeContainer.getChildren().add(bgDirectoinContainer);
		VBox.setMargin(bgDirectoinContainer, new Insets(0,0,0,10));
		
		cbBackgroundTransparent = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_transparent_background"));
		cbBackgroundTransparent.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent arg0) {
				currentTemporaryTouchObject.setBackgroundTransparency(cbBackgroundTransparent.isSelected());
				updatePreview();
			}
		});		
		attributeContainer.getChildren().add(cbBackgroundTransparent);
		
		cbRoundedCorners = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_rounded_corner"));
		cbRoundedCorners.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent arg0) {
				currentTemporaryTouchObject.setRoundedCorners(cbRoundedCorners.isSelected());
				updatePreview();
			}
		});		
		attributeContainer.getChildren().add(cbRoundedCorners);
		VBox.setMargin(colorPickerBackground, new Insets(0,0,0,10));
		VBox.setMargin(colorPickerBackgroundGradient, new Insets(0,0,0,10));
		VBox.setMargin(cbBackgroundTransparent, new Insets(0,0,0,10));
		VBox.setMargin(cbRoundedCorners, new Insets(0,0,0,10));

		Label iconLabel=new Label(Messages.getString("TouchObjectFrame.Label_icon"));
		iconLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(iconLabel);
		
		HBox iconButtonContainer=new HBox(10);
		
		Button openFile=new Button(Messages.getString("Button.Change_Image"));
		openFile.getStyleClass().add("StandardButtonDarker");		
		openFile.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
				ContextMenu cm = createOpenMenu();
				// The menu needs screen coordinates. The scroll pane's top left corner on screen
				// is the base, and the icon row's layout offset inside the content is added to it.
				Bounds bounds = buttonPropertiesScrollPane.getBoundsInLocal();
				Bounds screenBounds = buttonPropertiesScrollPane.localToScreen(bounds);
				int x = (int) screenBounds.getMinX();
				int y = (int) screenBounds.getMinY();
				
				double heightScrollPane =buttonPropertiesScrollPane.getHeight();
				double heightContent=attributeContainer.getHeight();
				
				double leftOver=(heightContent-heightScrollPane); //Whats left over to the bottom, but since we scroll it must be reduced by the scroll value;				
				// The menu goes just below the button, shifted up by the scrolled distance. Vvalue
				// runs from 0 to 1 and scales the hidden height. For example, content 1200 high in
				// a 500 high pane gives 700 left over, and at vvalue 0.5 the menu moves up 350.
				cm.show(openFile, x+iconButtonContainer.getLayoutX(), y+iconButtonContainer.getLayoutY()+openFile.getHeight()-(buttonPropertiesScrollPane.getVvalue()*leftOver));				
			}
		});
		iconButtonContainer.getChildren().add(openFile);
		
		Button btnRemoveIcon=new Button(Messages.getString("Button.Remove"));
		btnRemoveIcon.getStyleClass().add("StandardButtonDarker");
		btnRemoveIcon.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
				// Removal stores an empty path rather than null, both on the object and in
				// currentIconPath.
				currentTemporaryTouchObject.setImage("");
				currentIconPath="";
				updatePreview();
			}
		});
		iconButtonContainer.getChildren().add(btnRemoveIcon);
		attributeContainer.getChildren().add(iconButtonContainer);
		
		cbIconStretched = new CheckBox(Messages.getString("TouchObjectFrame.Checkbox_label_icon_full_button_size"));
		cbIconStretched.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent arg0) {
				currentTemporaryTouchObject.setIsIconStretched(cbIconStretched.isSelected());
				updatePreview();
			}
		});		
		attributeContainer.getChildren().add(cbIconStretched);

		VBox.setMargin(iconLabel, new Insets(0,0,0,10));
		VBox.setMargin(iconButtonContainer, new Insets(0,0,0,10));
		VBox.setMargin(cbIconStretched, new Insets(0,0,0,10));

		Label buttonLogicInfoLabel=new Label(Messages.getString("TouchObjectFrame.Label_button_logic_info"));
		buttonLogicInfoLabel.getStyleClass().add("EditButtonLabel");
		attributeContainer.getChildren().add(buttonLogicInfoLabel);
		
		
		HBox buttonIdContainer=new HBox(5);
		Label lblId=new Label("id:");
		lblId.getStyleClass().add("StandardLabel");		
		buttonIdTextfield = new TextField();
		buttonIdTextfield.getStyleClass().add("StandardTextfield");
		buttonIdTextfield.setMaxWidth(120);		
		// Disabled so the id cannot be edited. Copy still works because it reads the text
		// directly.
		buttonIdTextfield.setDisable(true);
		Button copyIdBtn=new Button("Copy");
		copyIdBtn.getStyleClass().add("StandardButtonDarker");
		copyIdBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent t) {
		        // Uses the AWT system clipboard. The selection is passed as its own clipboard
		        // owner.
		        StringSelection stringSelection = new StringSelection(buttonIdTextfield.getText());
		        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		        clipboard.setContents(stringSelection, stringSelection);
			}
		});
		buttonIdContainer.getChildren().addAll(lblId,buttonIdTextfield, copyIdBtn);
		
		attributeContainer.getChildren().add(buttonIdContainer);
		VBox.setMargin(buttonIdContainer, new Insets(0,0,0,10));
		
		HBox buttonBooleanStateBox=new HBox();
		Label lblTheme=new Label(Messages.getString("SettingsFrame.Label_Initial_state_boolean"));
		lblTheme.getStyleClass().add("StandardLabel");
		buttonBooleanStateBox.getChildren().add(lblTheme);
		HBox.setMargin(lblTheme, new Insets(0,10,0,0));
		
		comboTheme = new ComboBox<String>();
		comboTheme.getStyleClass().add("StandardComboBox");
		comboTheme.setPrefWidth(75);
		comboTheme.setMaxWidth(75);
		comboTheme.setMinWidth(75);
		// Initial boolean state choices. No value is preselected here, so nothing reaches the
		// listener until one is chosen.
		comboTheme.getItems().add("On");
		comboTheme.getItems().add("Off");
		comboTheme.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> _lambda$4(options, oldValue, newValue));		
		buttonBooleanStateBox.getChildren().add(comboTheme);		
		attributeContainer.getChildren().add(buttonBooleanStateBox);
		
		
		VBox.setMargin(buttonLogicInfoLabel, new Insets(0,0,0,10));
		VBox.setMargin(buttonBooleanStateBox, new Insets(0,0,0,10));
		VBox.setMargin(buttonIdTextfield, new Insets(0,0,0,10));
		return buttonSettingsContainer;
	}
}
