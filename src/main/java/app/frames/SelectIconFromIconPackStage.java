/*
 * Shows an undecorated dialog in which the user picks an icon image from one of the pack folders
 * under the API's icon-packs directory, and hands the chosen file back to the stage that opened
 * it. loadIconPacks scans those folders, reads each pack's info.txt through
 * getIconPackInfoFromFile and fills the combo box with the sorted display names.
 * setCurrentIconPack builds a pack's grid with loadIconPack, swaps it into iconPackContainer and
 * records it as the last used pack. A single click highlights an icon, which the bottom action
 * button then confirms, while a double click returns an icon at once; the title-bar buttons delete
 * or import a pack, then rescan and reload. The constructor must run getLeftControls before
 * loadIconPacks, because the combo box and container it creates are used by every later load.
 */
package app.frames;

import app.categories.visuals.AddChangeButtonVisualsStage;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.logging.Logger;
import app.core.objects.PropertyFile;
import app.core.utilities.Pref;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.Tools;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;

public class SelectIconFromIconPackStage extends TPStage {

  /**
   * Self reference for the anonymous handlers below, where `this` would mean the handler object
   * instead of the stage.
   */
  private SelectIconFromIconPackStage ref = this;
  /**
   * Stage that receives the result: it is cast to AddChangeButtonVisualsStage if it is one, and
   * otherwise to TouchButtonStage.
   */
  private Stage parent;
  private double xOffset = 0;
  private double yOffset = 0;
  /**
   * Tile highlighted by the last single click, or null; clicking the same tile again clears it.
   */
  private StackPane previousSelected;
  /**
   * Absolute path of the highlighted icon; null before any click and empty after a deselect, and
   * the confirm handler treats both as no choice.
   */
  private String selectedIcon;
  private BorderPane root;
  private ComboBox<String> iconpacksCombobox;

  /**
   * Pack display names in case-insensitive order, rebuilt by loadIconPacks and copied into the
   * combo box items.
   */
  private ArrayList<String> iconpacks = new ArrayList<String>();
  /**
   * Display name of the pack on screen; null until the first load and set back to null while a
   * deleted pack is replaced.
   */
  private String currentLoadedPackName;

  /**
   * Holder inside the scroll pane; its only child is the view of the current pack, replaced on
   * each load.
   */
  private VBox iconPackContainer;

  public SelectIconFromIconPackStage(Stage parent) {
    this.parent = parent;
    setDefaultBounds(750, 500);

    initStyle(StageStyle.UNDECORATED);

    StackPane stageContainer = new StackPane();

    JavaFXUtils.applyBaseStyling(stageContainer, this);
    stageContainer.getStylesheets().add("frames.css");
    stageContainer.getStyleClass().add("baseStage");

    root = new BorderPane();

    // The handler passed here confirms the current highlight and delivers it to the parent stage.
    root.setBottom(JavaFXUtils.addActionBottomControls(this, new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Null or empty selection shows an info message and leaves the dialog open.
        if (selectedIcon != null && !selectedIcon.isEmpty()) {

          if (ref.parent instanceof AddChangeButtonVisualsStage) {
            ((AddChangeButtonVisualsStage) ref.parent).setImage(new File(selectedIcon));
          } else {
            ((TouchButtonStage) ref.parent).setIconFile(new File(selectedIcon));
          }

          ref.hide();
        } else {
          MessageUtil.showInfoMessage(Messages.getString("SelectIconFromIconPackFrame.Message_not_selected_icon_file"));
        }

      }
    }));

    BorderPane titleBar = addTitleBar(Messages.getString("SelectIconFromIconPackFrame.Title"));
    setDraggable(titleBar);

    root.setTop(titleBar);
    root.setLeft(getLeftControls());

    stageContainer.getChildren().add(root);

    final Scene scene = new Scene(stageContainer, 750, 500);

    setScene(scene);

    // Runs after the scene is built because it fills the combo box that getLeftControls created.
    loadIconPacks();

    // With no packs nothing is loaded; otherwise the stored preference is used, with the first
    // sorted pack as default, and a stored name no longer in the list, such as a deleted pack,
    // also falls back to the first pack.
    if (iconpacks.size() > 0) {
      String lastUsedIconPack = Pref.get().getLastUsedIconPack(iconpacks.get(0));
      if (!iconpacks.contains(lastUsedIconPack)) {
        lastUsedIconPack = iconpacks.get(0);
      }
      setCurrentIconPack(lastUsedIconPack);

    }
  }

  /**
   * Left column: the pack combo box above a fixed 750 by 426 black scroll pane that holds
   * iconPackContainer.
   */
  private VBox getLeftControls() {
    VBox fullContainer = new VBox();

    iconpacksCombobox = new ComboBox<String>();
    iconpacksCombobox.getStyleClass().add("StandardComboBox");
    iconpacksCombobox.getStyleClass().add("iconPackCombobox");

    iconpacksCombobox.valueProperty().addListener(new ChangeListener<String>() {
      @Override
      public void changed(ObservableValue ov, String previousName, String namePack) {

        // Reacts only once a pack is loaded and the value really changes; a null value, as happens
        // while loadIconPacks clears the items, is ignored.
        if (currentLoadedPackName != null && namePack != null && !currentLoadedPackName.equals(namePack)) {
          setCurrentIconPack(namePack);
        }

      }
    });

    fullContainer.getChildren().add(iconpacksCombobox);

    ScrollPane scrollPane = new ScrollPane();
    scrollPane.setPrefHeight(426);
    scrollPane.setMaxHeight(426);
    scrollPane.setPrefWidth(750);
    scrollPane.setMaxWidth(750);
    scrollPane.setStyle("-fx-background-color: #000000;");

    iconPackContainer = new VBox(10);
    iconPackContainer.setStyle("-fx-background-color: #000000;");
    scrollPane.setContent(iconPackContainer);

    fullContainer.getChildren().add(scrollPane);

    return fullContainer;
  }

  /**
   * Scans the top-level directories in listing order and returns the first whose info.txt name
   * equals namePack; null for a null name or no match. Because the name defaults to the folder
   * name, a pack without a name entry is found by its folder name.
   */
  protected File getFilenameFromPackName(String namePack) {
    if (namePack == null) return null;

    File rootIconPackFolder = new File(Api.getIconPacksDir());
    for (File iconPackFolder : rootIconPackFolder.listFiles()) {
      if (iconPackFolder.isDirectory()) {
        IconPackInfo iconPackInfo = getIconPackInfoFromFile(new File(iconPackFolder.getAbsolutePath() + "/info.txt"));
        if (iconPackInfo != null && iconPackInfo.name != null && namePack.contentEquals(iconPackInfo.name)) {
          return iconPackFolder;
        }
      }
    }
    return null;
  }

  /**
   * Builds the view of one pack: a title block with the upper-cased name, author and link, above a
   * six-column grid of 48-pixel thumbnails, both on the pack's bgcolor.
   */
  private VBox loadIconPack(String iconName) {

    File iconPackFolder = getFilenameFromPackName(iconName);
    VBox iconPackContainer = new VBox(10);

    IconPackInfo iconPackInfo = getIconPackInfoFromFile(new File(iconPackFolder.getAbsolutePath() + "/info.txt"));
    // Keeps the combo box in step when a load is started from code rather than from the dropdown.
    iconpacksCombobox.setValue(iconPackInfo.name);

    iconPackContainer.setStyle("-fx-background-color: " + iconPackInfo.bgcolor + ";");
    iconPackContainer.setMinHeight(400);

    VBox titleBox = new VBox(1);
    Label iconPackTitle = new Label(iconPackInfo.name.toUpperCase());
    iconPackTitle.getStyleClass().add("IconPackTitleLabel");
    titleBox.getChildren().add(iconPackTitle);

    Label iconPackAuthor = new Label(iconPackInfo.author);
    iconPackAuthor.getStyleClass().add("IconPackAuthorLabel");
    titleBox.getChildren().add(iconPackAuthor);

    final Hyperlink link = new Hyperlink();
    link.getStyleClass().add("IconPackLinkLabel");
    link.setText(iconPackInfo.link);
    link.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent e) {
        final Desktop desktop = Desktop.getDesktop();
        try {
          // Parses the pack link as a URI and asks the desktop to open it in the default browser.
          final URI oURL = new URI(iconPackInfo.link);
          desktop.browse(oURL);
        } catch (final IOException | URISyntaxException e1) {
        }
      }
    });
    titleBox.getChildren().add(link);

    final GridPane iconsGrid = new GridPane();
    iconsGrid.setPrefWidth(730);
    iconsGrid.setMaxWidth(730);

    iconsGrid.setPadding(new Insets(10, 10, 10, 10));
    iconsGrid.getRowConstraints().clear();
    iconsGrid.getColumnConstraints().clear();
    iconsGrid.setStyle("-fx-background-color: " + iconPackInfo.bgcolor + ";");
    iconsGrid.setVgap(10);
    iconsGrid.setHgap(10);

    final int columns = 6;
    for (int c = 0; c < columns; c++) {
      final ColumnConstraints columnConstraint = new ColumnConstraints();
      // Integer division: 100 / 6 gives 16, so each of the six columns takes 16 percent.
      columnConstraint.setPercentWidth(100 / columns);
      columnConstraint.setHalignment(HPos.CENTER);
      iconsGrid.getColumnConstraints().add(columnConstraint);
    }

    iconPackContainer.getChildren().add(titleBox);
    iconPackContainer.getChildren().add(iconsGrid);

    try {

      File[] iconfiles = iconPackFolder.listFiles();
      Arrays.sort(iconfiles);

      if (iconfiles != null && iconfiles.length > 0) {

        int iconCount = iconfiles.length;

        // One centring constraint per full row of six files; for example 14 files give 14 / 6 = 2
        // constraints.
        int rows = iconCount / columns;
        for (int r = 0; r < rows; r++) {
          final RowConstraints rowConstraint = new RowConstraints();
          rowConstraint.setValignment(VPos.CENTER);
          iconsGrid.getRowConstraints().add(rowConstraint);
        }

        int indx = 0;
        for (final File iconFile : iconfiles) {
          // The metadata file is skipped by a path test, so it takes no cell and does not advance
          // indx.
          if (!iconFile.getAbsolutePath().contains("info.txt")) {
            final StackPane container = new StackPane();

            // Loads in the background, scaled to fit 48 by 48 with aspect ratio kept and smooth
            // filtering.
            final Image image = new Image(iconFile.toURI().toString(), 48, 48, true, true, true);

            final ImageView icon = new ImageView();
            icon.setImage(image);
            icon.setFitWidth(48);
            icon.setFitHeight(48);

            container.getChildren().add(icon);

            container.setOnMouseClicked(new EventHandler<MouseEvent>() {
              @Override
              public void handle(MouseEvent event) {

                // A double click returns this icon directly, without the confirm button and
                // regardless of selectedIcon.
                if (event.getClickCount() == 2) {

                  if (ref.parent instanceof AddChangeButtonVisualsStage) {
                    ((AddChangeButtonVisualsStage) ref.parent).setImage(new File(iconFile.getAbsolutePath()));
                  } else {
                    ((TouchButtonStage) ref.parent).setIconFile(new File(iconFile.getAbsolutePath()));
                  }
                  ref.hide();

                } else {

                  // A single click toggles: the highlighted tile is cleared, and any other tile
                  // becomes highlighted after un-styling the previous one.
                  if (container.equals(previousSelected)) {
                    previousSelected.setStyle("");
                    previousSelected = null;
                    selectedIcon = "";
                  } else {
                    container.setStyle("-fx-background-color: #708090;");
                    selectedIcon = iconFile.getAbsolutePath();
                    if (previousSelected != null) {
                      previousSelected.setStyle("");
                    }
                    previousSelected = container;
                  }
                }
              }
            });

            // Column is indx modulo columns and row is indx / columns; indx 13 gives x = 13 - 2 *
            // 6 = 1 and y = 2.
            int x = indx - (indx / columns) * columns;
            int y = indx / columns;

            iconsGrid.add(container, x, y, 1, 1);
            indx++;
          }
        }

      } else {
        // Shown when the folder lists no files at all.
        Label couldNotLoadPacklabel = new Label("Could not load the icon pack...");
        iconPackContainer.getChildren().add(couldNotLoadPacklabel);
      }
    } catch (Exception ex) {
      // Any exception while reading or laying out the icons ends the grid and adds this label
      // below it.
      Label errorLoadPacklabel = new Label("Loadin icon pack error...");
      iconPackContainer.getChildren().add(errorLoadPacklabel);
    }

    return iconPackContainer;
  }

  /**
   * Reads pack metadata with a default for each missing key: the name falls back to the folder
   * that holds the info file and bgcolor to black.
   */
  private IconPackInfo getIconPackInfoFromFile(File infoFile) {
    PropertyFile properties = new PropertyFile(infoFile);
    String name = properties.getProperty("name", infoFile.getParentFile().getName());
    String author = properties.getProperty("author", "Provided by epic unknown person");
    String link = properties.getProperty("link", "https://www.app-vendor.example");
    String bgcolor = properties.getProperty("bgcolor", "#000000");

    return new IconPackInfo(name, author, link, bgcolor);
  }

  /**
   * Builds the custom title bar; on macOS the exit button sits left of the title with the pack
   * buttons on the right, elsewhere all three buttons are on the right.
   */
  public BorderPane addTitleBar(String title) {
    BorderPane pane = new BorderPane();
    pane.getStyleClass().add("generalTitleBar");

    Label titleLbl = new Label(title.toUpperCase());
    titleLbl.getStyleClass().add("generalTitleBarText");

    ImageView icDel = new ImageView(new Image(ref.getClass().getResourceAsStream("/resources/" + "icon_close.png")));
    icDel.setFitWidth(24);
    icDel.setFitHeight(24);

    Button btnDelete = new Button("Delete Pack");
    btnDelete.setGraphic(icDel);
    btnDelete.setGraphicTextGap(10);
    btnDelete.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Deletes the icon pack

        if (iconpacks.size() < 2) {
          // At least one pack must remain, so with fewer than two listed the delete only shows
          // this message.
          MessageUtil.showInfoMessage(Messages.getString("SelectIconFromIconPackStage.cannot_remove_last_iconpack"));
          return;
        }

        // The folder is resolved from the current pack name before the user confirms.
        File iconPackFolder = getFilenameFromPackName(currentLoadedPackName);

        if (MessageUtil.showYesNoMessage(Messages.getString("SelectIconFromIconPackStage.are_you_sure_to_delete_icon_pack"))) {
          try {
            // Order: delete the folder, rescan, clear currentLoadedPackName, then show the first
            // sorted pack; with the name null the combo listener ignores the value that
            // loadIconPack sets, so the pack is not loaded twice.
            FileUtils.deleteDirectory(iconPackFolder);
            loadIconPacks();
            currentLoadedPackName = null;
            setCurrentIconPack(iconpacks.get(0));
          } catch (IOException e) {
            // If the delete fails the error is only logged, and the pack list and view are not
            // rebuilt.
            Logger.get().logError("Icon Pack", "Cannot remove the icon pack from " + iconPackFolder.getAbsolutePath());
          }
        }

      }
    });
    btnDelete.getStyleClass().add("defaultTitleButton");

    ImageView icAdd = new ImageView(new Image(ref.getClass().getResourceAsStream("/resources/" + "ic_import.png")));
    icAdd.setFitWidth(24);
    icAdd.setFitHeight(24);

    Button btnImport = new Button("Add Pack");
    btnImport.setGraphic(icAdd);
    btnImport.setGraphicTextGap(10);
    btnImport.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // The import helper returns the new pack's folder; after the rescan, its info.txt gives
        // the display name used to select and show it.
        File outputfolder = Tools.triggerImportIconPack(ref);

        loadIconPacks();

        IconPackInfo info = getIconPackInfoFromFile(new File(outputfolder.getAbsolutePath() + "/info.txt"));
        String name = info.name;

        iconpacksCombobox.setValue(name);
        setCurrentIconPack(name);

      }
    });
    btnImport.getStyleClass().add("defaultTitleButton");

    Button exitButton = new Button();
    exitButton.getStyleClass().add("exitButton");
    if (OSUtils.isMacOs()) {
      exitButton.getStyleClass().add("exitButtonMac");
    } else {
      exitButton.getStyleClass().add("exitButtonWin");
    }

    exitButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        ref.hide();
      }
    });

    if (OSUtils.isMacOs()) {
      HBox controls = new HBox();
      controls.getChildren().add(btnDelete);
      controls.getChildren().add(btnImport);
      pane.setRight(controls);

      HBox leftContainer = new HBox();
      leftContainer.getChildren().add(exitButton);
      leftContainer.getChildren().add(titleLbl);
      pane.setLeft(leftContainer);
    } else {
      HBox controls = new HBox();
      controls.getChildren().add(btnDelete);
      controls.getChildren().add(btnImport);
      controls.getChildren().add(exitButton);
      pane.setRight(controls);

      pane.setLeft(titleLbl);
    }

    return pane;
  }

  private void loadIconPacks() {
    // Both the name list and the combo items start empty, so a rescan drops packs whose folders
    // are gone.
    iconpacks.clear();

    iconpacksCombobox.getItems().clear();
    ArrayList<String> iconPacksList = new ArrayList<String>();

    File rootIconPackFolder = new File(Api.getIconPacksDir());
    for (File iconPackFolder : rootIconPackFolder.listFiles()) {

      if (iconPackFolder.isDirectory()) {
        IconPackInfo iconPackInfo = getIconPackInfoFromFile(new File(iconPackFolder.getAbsolutePath() + "/info.txt"));
        iconPacksList.add(iconPackInfo.name);
      }
    }

    // sort on name, ignoring case
    String[] iconPackArray = new String[iconPacksList.size()];
    iconPackArray = iconPacksList.toArray(iconPackArray);

    // Case-insensitive comparison, so "apple" sorts before "Banana".
    Arrays.sort(iconPackArray, new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
      }
    });

    // Limit the number of visible rows in the dropdown.
    if (iconPackArray.length > 25) {
      // The dropdown shows at most 25 rows; a shorter list shows exactly as many rows as packs.
      iconpacksCombobox.setVisibleRowCount(25);
    } else {
      iconpacksCombobox.setVisibleRowCount(iconPackArray.length);
    }

    if (iconPackArray != null) {
      for (String iconPackName : iconPackArray) {
        iconpacks.add(iconPackName);
      }
    }

    iconpacksCombobox.getItems().addAll(iconpacks);

  }

  /**
   * Replaces the shown grid, then stores the name as current and as the last used pack that the
   * constructor restores next time.
   */
  private void setCurrentIconPack(String name) {
    iconPackContainer.getChildren().clear();
    iconPackContainer.getChildren().add(loadIconPack(name));
    currentLoadedPackName = name;
    Pref.get().setLastUsedIconPack(currentLoadedPackName);
  }

  /**
   * Holder for the four values read from a pack's info.txt, each already defaulted by
   * getIconPackInfoFromFile.
   */
  private class IconPackInfo {
    public String name = "";
    public String author = "";
    public String link = "";
    public String bgcolor = "";

    public IconPackInfo(String name, String author, String link, String bgcolor) {
      this.name = name;
      this.author = author;
      this.link = link;
      this.bgcolor = bgcolor;
    }
  }
}
