/*
 * Builds a horizontal strip of themed input controls (labels, a combo box, text fields, file
 * pickers and a text area) for one action. The constructor reads a primary and a dark color from
 * the current theme, using the action's kColorIndex. Each add method wraps its control in a 36px
 * pane styled with those colors and appends it to this HBox, so the order of calls sets the
 * left-to-right order. The section mode passed to each call picks the rounded corners, so adjacent
 * pieces join into one pill shape. User edits flow back to the caller through UserActionListener,
 * and text-area height changes flow back through MultiControlListener.
 */
package app.core.api;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.core.utilities.Pref;
import app.core.views.TextAreaWithTag;
import app.core.views.TextFieldWithButton;
import app.core.views.TextFieldWithButtonAndTag;
import app.core.views.TextFieldWithTag;
import app.utils.ColorUtil;
import app.utils.Tools;

import java.io.File;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.util.Callback;

/**
 * Horizontal row of controls styled with the action's theme colors.
 */

public class InlineActionContainer extends HBox {
    /**
     * Section modes passed to every add method: START rounds the left corners, END rounds the
     * right, and FULL rounds all four. MIDDLE and any other value fall to the default branches,
     * which give square corners.
     */
    public static final int SECTION_START = 1;
    public static final int SECTION_MIDDLE = 2;
    public static final int SECTION_END = 3;
    public static final int SECTION_FULL = 4;

    /**
     * Receives the new value: the text for text controls, the selected item for addList, and the
     * absolute path for the addFile chooser.
     */
    public interface UserActionListener {
        void onValueChanged(Object value);
    }

    /**
     * Reports the text area's recalculated height after each edit, so the owner can resize the
     * row.
     */
    public interface MultiControlListener {
        void onHeightChanged(int newHeight);
    }

    // region Fields
    private String color;
    /**
     * The dark variant of the theme color, used for inner controls and dark labels; color is the
     * primary and fills the wrapper panes and labels.
     */
    private String colorSecond;
    // endregion

    // region Constructors
    public InlineActionContainer(BaseAction action) {
        // One pixel of space above and below the strip.
        this.setStyle("-fx-padding: 1 0 1 0");

        // The cast requires getInfo to return an Integer for this key. Both colors are resolved
        // once and stored, so a theme change after construction does not restyle this row.
        color = ColorUtil.getHexStringFromColor(ThemeUtil.currentTheme.getPrimaryColor((int)action.getInfo("kColorIndex")));
        colorSecond = ColorUtil.getHexStringFromColor(ThemeUtil.currentTheme.getDarkColor((int)action.getInfo("kColorIndex")));
    }
    // endregion

    // region Public methods
    public Label addLabelDark(int sectionMode, String text) {
        // Same padding rules as addLabel, but on the dark background.
        return addColoredLabel(sectionMode, text, colorSecond, false);
    }

    public Label addLabel(int sectionMode, String text) {
        return addColoredLabel(sectionMode, text, color, false);
    }

    /**
     * With removeSideMargins true, the right padding is dropped (START becomes "0 0 0 20") and,
     * for END and middle, all horizontal padding; FULL is unaffected.
     */
    public Label addLabel(int sectionMode, String text, boolean removeSideMargins) {
        return addColoredLabel(sectionMode, text, color, removeSideMargins);
    }

    public <T> ComboBox<T> addList(int sectionMode, Class<?> type, T currentValue, ArrayList<T> list, UserActionListener onDataChangeListener) {
        StackPane listContainer = new StackPane();

        // The wrapper pane carries the primary color, fixed height and padding; its corner radii
        // come from createCssCorners so it matches its neighbours.
        String css = "-fx-background-color: " + color + ";";
        css += " -fx-pref-height: 36px;";
        css += "-fx-padding: 0 10 0 10;";
        css += "-fx-text-fill: #ffffff;";
        css += createCssCorners(sectionMode);
        listContainer.setStyle(css);

        final ComboBox<T> listComboBox = new ComboBox<T>();
        listComboBox.setStyle("-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;");
        // Cells are reused by the ListView, so empty cells must reset text and style, or a
        // recycled cell would keep a stale item and background.
        listComboBox.setCellFactory(new Callback<ListView<T>, ListCell<T>>() {
            @Override
            public ListCell<T> call(ListView<T> param) {
                final ListCell<T> cell = new ListCell<T>() {
                    @Override
                    protected void updateItem(T item, boolean empty) {
                        super.updateItem(item, empty);

                        if (item != null && !empty) {
                            setText(item.toString());
                            setStyle("-fx-background-color: " + colorSecond + ";");
                        } else {
                            setText(null);
                            setStyle(null);
                        }
                    }
                };

                return cell;
            }
        });

        // ComboBox fires its action when its value changes, and this handler is set before
        // setValue below. A non-null currentValue is therefore reported to the listener once
        // during construction.
        listComboBox.setOnAction(event -> onDataChangeListener.onValueChanged(listComboBox.getValue()));

        listComboBox.setValue(currentValue);
        // Items are added after the value is set, so currentValue does not have to be one of the
        // list entries.
        listComboBox.getItems().addAll(list);

        listContainer.getChildren().add(listComboBox);

        this.getChildren().add(listContainer);
        return listComboBox;
    }

    public TextFieldWithTag addText(int sectionMode, String currentValue, UserActionListener onDataChangeListener) {
        StackPane valueContainer = new StackPane();
        String css = "-fx-background-color: " + color + ";";
        css += " -fx-pref-height: 36px;";
        css += "-fx-padding: 0 10 0 10;";
        css += "-fx-text-fill: #ffffff;";
        css += createCssCorners(sectionMode);
        valueContainer.setStyle(css);

        TextFieldWithTag valueField = new TextFieldWithTag();
        valueField.setColor(colorSecond, color);

        // Only real changes are reported; after reporting, fit() resizes the field to the new
        // text.
        valueField.getTextFieldPart().textProperty().addListener((observable, oldValue, newValue) -> {
            if (!oldValue.equals(newValue)) {
                onDataChangeListener.onValueChanged(valueField.getTextFieldPart().getText());

                valueField.fit();
            }
        });

        valueField.setText(currentValue);
        // Called explicitly because the listener refits only on a change, and an initial text
        // equal to the existing one raises no change.
        valueField.fit();
        valueContainer.getChildren().add(valueField);
        this.getChildren().add(valueContainer);

        return valueField;
    }

    public TextField addSimpleText(int sectionMode, String currentValue, UserActionListener onDataChangeListener) {
        StackPane valueContainer = new StackPane();
        String css = "-fx-background-color: " + color + ";";
        css += " -fx-pref-height: 36px;";
        css += "-fx-padding: 0 10 0 10;";
        css += "-fx-text-fill: #ffffff;";
        css += createCssCorners(sectionMode);
        valueContainer.setStyle(css);

        TextField valueField = new TextField();
        // Consuming the request suppresses the default cut/copy/paste context menu for this field.
        valueField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
            event.consume();
        });

        valueField.setStyle("-fx-background-color: " + colorSecond + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;");

        // The listener is registered before setText below, so an initial non-empty currentValue
        // differs from the TextField's empty starting text and is reported once to the caller.
        valueField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!oldValue.equals(newValue)) {
                onDataChangeListener.onValueChanged(valueField.getText());

                Tools.autoResizeTextField(valueField);
            }
        });

        valueField.setText(currentValue);
        // Sizes the field for the initial text, in the same way the listener does after each edit.
        Tools.autoResizeTextField(valueField);
        valueContainer.getChildren().add(valueField);
        this.getChildren().add(valueContainer);

        return valueField;
    }

    public TextFieldWithButton addFile(int sectionMode, String currentValue, UserActionListener onDataChangeListener) {
        StackPane valueContainer = new StackPane();
        String css = "-fx-background-color: " + color + ";";
        css += " -fx-pref-height: 36px;";
        css += "-fx-padding: 0 10 0 10;";
        css += "-fx-text-fill: #ffffff;";
        css += createCssCorners(sectionMode);
        valueContainer.setStyle(css);

        TextFieldWithButton pathField = new TextFieldWithButton("...");
        pathField.setColor(colorSecond, color);

        // The text is set before any listener exists, and no text listener is added in this
        // method. Typing in the field reaches the caller only through the chooser path below.
        pathField.setText(currentValue);
        pathField.fit();

        pathField.setButtonHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                final FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Open file");
                fileChooser.getExtensionFilters().addAll(
                        new FileChooser.ExtensionFilter("All files", "*.*"));

                // The stored last directory is used only when non-empty and still present on disk;
                // otherwise the chooser opens at its default location.
                String lastUsedPath = Pref.get().getLastPathFileIo();
                if (!lastUsedPath.isEmpty()) {
                    File path = new File(lastUsedPath);
                    if (path.exists()) {
                        fileChooser.setInitialDirectory(new File(lastUsedPath));
                    }
                }

                // No owner window is passed. A cancelled dialog returns null and leaves the field
                // and the caller untouched.
                File chosenFile = fileChooser.showOpenDialog(null);
                if (chosenFile != null) {
                    String path = chosenFile.getAbsolutePath();
                    // The caller is told first, then the text is updated. The text part has no
                    // listener here, so this setText does not notify a second time.
                    onDataChangeListener.onValueChanged(path);

                    pathField.getTextFieldPart().setText(path);

                    // Remembers the folder for the next dialog. A chosen file without a parent
                    // leaves the stored path as it was.
                    if (chosenFile.getParent() != null) {
                        Pref.get().setLastPathFileIo(chosenFile.getParent());
                    }
                }
            }
        });

        valueContainer.getChildren().add(pathField);
        this.getChildren().add(valueContainer);

        return pathField;
    }

    public TextFieldWithButtonAndTag addFileValueEnabled(int sectionMode, String currentValue, ArrayList<String> extensions, UserActionListener onDataChangeListener) {
        StackPane fileContainer = new StackPane();
        String css = "-fx-background-color: " + color + ";";
        css += " -fx-pref-height: 36px;";
        css += "-fx-padding: 0 10 0 10;";
        css += "-fx-text-fill: #ffffff;";
        css += createCssCorners(sectionMode);
        fileContainer.setStyle(css);

        TextFieldWithButtonAndTag filePathField = new TextFieldWithButtonAndTag("...");
        filePathField.setButtonHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                final FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Open file");
                // All given extension patterns go into one filter named "Files". A save dialog is
                // used, so the user can also name a file that does not exist yet.
                fileChooser.getExtensionFilters().addAll(
                        new FileChooser.ExtensionFilter("Files", extensions));

                String lastUsedPath = Pref.get().getLastPathFileIo();
                if (!lastUsedPath.isEmpty()) {
                    File path = new File(lastUsedPath);
                    if (path.exists()) {
                        fileChooser.setInitialDirectory(path);
                    }
                }

                File chosenFile = fileChooser.showSaveDialog(null);
                if (chosenFile != null) {
                    // The caller is not called directly here. The path is written into the field
                    // and reported only if that change reaches the text listener registered below.
                    filePathField.setText(chosenFile.getAbsolutePath());

                    if (chosenFile.getParent() != null) {
                        Pref.get().setLastPathFileIo(chosenFile.getParent());
                    }
                }
            }
        });

        filePathField.setColor(colorSecond, color);

        // Set before the listener below is added, so the initial value is not reported back to the
        // caller.
        filePathField.setText(currentValue);
        filePathField.fit();

        filePathField.getTextFieldPart().textProperty().addListener((observable, oldValue, newValue) -> {
            if (!oldValue.equals(newValue)) {
                onDataChangeListener.onValueChanged(newValue);

                filePathField.fit();
            }
        });

        fileContainer.getChildren().add(filePathField);
        this.getChildren().add(fileContainer);

        return filePathField;
    }

    public TextAreaWithTag addTextArea(int sectionMode, String value, UserActionListener onDataChangeListener, MultiControlListener onHeightChangeListener, boolean useFixedWidthFont) {
        // Vertical margin in pixels between the text area and its wrapper, applied top and bottom.
        int HEIGHT_MARGIN = 6;

        StackPane valueContainer = new StackPane();
        String css = "-fx-background-color: " + color + ";";
        css += " -fx-pref-height: 36px;";
        css += "-fx-padding: 0 10 0 10;";
        css += "-fx-text-fill: #ffffff;";
        css += createCssCorners(sectionMode);
        valueContainer.setStyle(css);

        TextAreaWithTag dataTextfield = new TextAreaWithTag();

        if (useFixedWidthFont) {
            dataTextfield.setFixedSizedFont();
        }

        dataTextfield.setColor(colorSecond, color);

        // The order matters: fit() must run before getCalculatedHeight() so the reported height
        // reflects the new text.
        dataTextfield.getTextAreaPart().textProperty().addListener((observable, oldValue, newValue) -> {
            if (!oldValue.equals(newValue)) {
                onDataChangeListener.onValueChanged(newValue);

                dataTextfield.fit();

                int rowHeight = dataTextfield.getCalculatedHeight();
                onHeightChangeListener.onHeightChanged(rowHeight);
            }
        });

        dataTextfield.setText(value);
        valueContainer.getChildren().add(dataTextfield);
        // Keeps 6px of the wrapper's color visible above and below the text area.
        StackPane.setMargin(dataTextfield, new Insets(HEIGHT_MARGIN, 0, HEIGHT_MARGIN, 0));

        this.getChildren().add(valueContainer);

        return dataTextfield;
    }
    // endregion

    // region Private methods
    private Label addColoredLabel(int sectionMode, String text, String color, boolean noSideMargins) {
        // Padding is chosen per section mode, top-right-bottom-left: START gives "0 10 0 20", END
        // and middle give "0 10 0 10", and FULL gives "0 20 0 20". For example, SECTION_START with
        // noSideMargins gives "-fx-padding: 0 0 0 20;" followed by the radius "10 0 0 10". The
        // color parameter shadows the field, so the caller chooses primary or dark.
        String css = "";

        switch (sectionMode) {
            case SECTION_START: {
                if (noSideMargins) {
                    css += "-fx-padding: 0 0 0 20;";
                } else {
                    css += "-fx-padding: 0 10 0 20;";
                }
                break;
            }

            case SECTION_END: {
                if (noSideMargins) {
                    css += "-fx-padding: 0 0 0 0;";
                } else {
                    css += "-fx-padding: 0 10 0 10;";
                }
                break;
            }

            case SECTION_FULL: {
                if (noSideMargins) {
                    css += "-fx-padding: 0 20 0 20;";
                } else {
                    css += "-fx-padding: 0 20 0 20;";
                }
                break;
            }

            default: {
                if (noSideMargins) {
                    css += "-fx-padding: 0 0 0 0;";
                } else {
                    css += "-fx-padding: 0 10 0 10;";
                }
            }
        }

        Label label = new Label(text);

        css += "-fx-background-color: " + color + ";" +
                " -fx-pref-height: 36px;" +
                "-fx-text-fill: #ffffff;";
        css += createCssCorners(sectionMode);

        label.setStyle(css);

        this.getChildren().add(label);
        return label;
    }

    /**
     * Radii follow CSS order top-left, top-right, bottom-right, bottom-left. START "10 0 0 10"
     * rounds only the left side, and END "0 10 10 0" rounds only the right, so START, middle
     * pieces and END together read as one rounded bar.
     */
    private String createCssCorners(int sectionMode) {
        String css;

        switch (sectionMode) {
            case SECTION_START: {
                css = "-fx-background-radius: 10 0 0 10;";
                break;
            }

            case SECTION_END: {
                css = "-fx-background-radius: 0 10 10 0;";
                break;
            }

            case SECTION_FULL: {
                css = "-fx-background-radius: 10 10 10 10;";
                break;
            }

            default: {
                css = "-fx-background-radius: 0 0 0 0;";
            }
        }

        return css;
    }
    // endregion
}
