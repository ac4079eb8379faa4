/*
 * A minus button, a text field and a plus button edit a double bounded by minValue and maxValue.
 * The buttons step the value, clamp it and rewrite the text. That change reaches the text
 * listener, which re-parses the text, clamps it and notifies the ValueSpinnerListener. Type 0
 * displays whole numbers. Colours and field width take effect only when setColor runs update.
 */
package app.core.views;

import app.utils.JavaFXUtils;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

public class ValueSpinner extends HBox {
	public static final int TYPE_INTEGER = 0;
	public static final int TYPE_DOUBLE = 1;
	
	private TextField text = new TextField();
	private Button btnMinus = new Button("-");
	private Button btnPlus = new Button("+");
	/**
	 * Fill of the field and buttons; color2 draws the separators between them.
	 */
	private String color = "#aa4466";
	private String color2 = "#aa6688";
	private double value = 0;
	private double stepValue = 1;
	private double maxValue = 100;
	private double minValue = 0;
	private int type = 0;
	private ValueSpinnerListener listener;
	/**
	 * Applied only inside update, so a change needs a later setColor to show.
	 */
	private int fieldWidth = 40;
	
	public interface ValueSpinnerListener {
		public void onValueChanged(double value);
	}
	
	public ValueSpinner() {
		setPrefHeight(26);
		setMaxHeight(26);
		setMinHeight(26);
		
		btnPlus.setOnAction((event) -> {
			// Example: 98 with step 5 and max 100 becomes 100. If the text already read "100", the
			// text does not change and the listener is not called again.
			value += stepValue;
			if (value > maxValue) {
				value = maxValue;
			}
			updateTextWithValue(value);
		});
		btnMinus.setOnAction((event) -> {
			value -= stepValue;
			if (value < minValue) {
				value = minValue;
			}
			updateTextWithValue(value);
		});
		text.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, (event) -> {
			event.consume();
		});
		// Parsed input is clamped to the bounds, and the field then shows the bound. Below a
		// positive minimum the field keeps what is typed, as more digits can still reach the
		// range. Unparseable text keeps the previous value, but the listener is still called with
		// that value.
		text.textProperty().addListener((observable, oldValue, newValue) -> {
			// Equal strings, ignoring case, are skipped, so rewriting the same text does not
			// notify.
			if (!oldValue.equalsIgnoreCase(newValue)) {
				double newVal = value;
				boolean showBound = false;
				try {
					newVal = Double.parseDouble(newValue);
					if (newVal < minValue) {
						newVal = minValue;
						showBound = minValue <= 0;
					}
					if (newVal > maxValue) {
						newVal = maxValue;
						showBound = true;
					}
				} catch(Exception e) {
					
				}
				value = newVal;
				if (showBound) {
					// Set after this change is done, as the field is still applying it.
					Platform.runLater(() -> updateTextWithValue(value));
				}
				if (listener != null) {
					listener.onValueChanged(newVal);
				}
			}
	    });
		text.setAlignment(Pos.CENTER);
		
		getChildren().addAll(btnMinus, text, btnPlus);
	}
	
	private void updateTextWithValue(double value) {
		if (type == 0) {
			// Whole-number display cuts 2.7 to "2", and the text listener then parses that back,
			// so value itself becomes 2.
			text.setText((int)value + "");
		} else {
			text.setText(value + "");
		}
	}

	public void setColor(String hexColor, String hexColor2) {
		this.color = hexColor;
		this.color2 = hexColor2;
		update();
	}
	
	private void update() {
		text.setStyle("-fx-background-color: " + color + ";" +
				"-fx-background-radius: 0 0 0 0;" +
				"-fx-border-width: 0px;" +
				
				"-fx-text-fill: #ffffff;");
		text.setPrefWidth(fieldWidth);
		
		 btnMinus.setStyle("-fx-background-color: " + color + ";" +
					"	-fx-pref-height: 26px;" +
					"	-fx-min-height: 26px;" +
					"	-fx-max-height: 26px;" +
					"	-fx-pref-width: 20px;" +
					"-fx-font-size: 16;" +
					"-fx-padding: 0 0 0 0;" +
					"-fx-border-width: 0px 1px 0px 0px;" +
			     	"-fx-border-color: white " + color2 + " white white;" +
			    	"-fx-border-style: hidden solid hidden hidden;" +
			    	"-fx-background-radius: 10 0 0 10;" +
			    	
					"-fx-text-fill: #ffffff;");
    		
		 btnPlus.setStyle("-fx-background-color: " + color + ";" +
							"	-fx-pref-height: 26px;" +
							"	-fx-min-height: 26px;" +
							"	-fx-max-height: 26px;" +
							"	-fx-pref-width: 20px;" +
							"-fx-font-size: 16;" +
							"-fx-padding: 0 0 0 0;" +
							"-fx-border-width: 0px 0px 0px 1px;" +
					    	"-fx-border-color: white white white " + color2 + ";" +
					    	"-fx-border-style: hidden hidden hidden solid;" +
					    	"-fx-background-radius: 0 10 10 0;" +
							
							"-fx-text-fill: #ffffff;");
		
		JavaFXUtils.setNodeExactHeight(text, 27);
		JavaFXUtils.setNodeExactHeight(btnMinus, 26);
		JavaFXUtils.setNodeExactHeight(btnPlus, 26);
	}

	public int getIntValue() {
		return (int) value;
	}
	
	public double getDoubleValue() {
		return value;
	}

	/**
	 * Not clamped here, but the text listener clamps it. Example: 150 with max 100 writes "150",
	 * which is parsed to 100, shown as "100" and reported to the listener.
	 */
	public void setValue(double value) {
		this.value = value;
		updateTextWithValue(this.value);
	}

	public double getStepValue() {
		return stepValue;
	}

	public void setStepValue(double stepValue) {
		this.stepValue = stepValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * Changing a bound does not re-clamp the current value.
	 */
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public int getType() {
		return type;
	}

	/**
	 * Does not refresh the text; the new format shows from the next value update.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public ValueSpinnerListener getListener() {
		return listener;
	}

	public void setListener(ValueSpinnerListener listener) {
		this.listener = listener;
	}
	
	public int getFieldWidth() {
		return fieldWidth;
	}

	public void setFieldWidth(int fieldWidth) {
		this.fieldWidth = fieldWidth;
	}
}
