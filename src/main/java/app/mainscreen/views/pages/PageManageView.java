/*
 * A JavaFX pane for choosing the page being edited and for managing the page files kept as .tml
 * files in the pages directory. It can create, duplicate, rename, delete, export and import those
 * pages, and it sets each page's preview orientation. Every page switch goes through the page
 * combo box: its listener calls loadNewPage, which stops the timelines, resolves the page, hands
 * it to the stage and the info view, and redraws the button field. The flags isSwappingPage and
 * isUpdatingVisuals are shared by these paths. They stop the orientation listener and the
 * graphics-upgrade handler from saving while a page is being swapped or redrawn. The constructor
 * registers the view on the PubSub bus, and unload must be called to unregister it.
 */
package app.mainscreen.views.pages;

import app.categories.navigation.GoToPageAction;
import app.core.alert.MessageUtil;
import app.core.alert.TPAlertYesNo;
import app.core.api.Api;
import app.core.api.ApiUtils;
import app.core.api.PageManager;
import app.core.api.actions.BaseAction;
import app.core.connection.DeviceUpdateWithPackageThread;
import app.core.localevents.PageListEvent;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.MultiSelectItem;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.core.timeline.TimeLineManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.mainscreen.MainStage;
import app.mainscreen.msg.RequestChangePageMsg;
import app.upgrades.BaseUpgradeModel;
import app.upgrades.UpgradePopup;
import app.upgrades.model.ProUpgradeModel;
import app.upgrades.msg.SaveGraphicsUpgradeSettingsMessage;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.PubSub;
import app.utils.StateStore;

import com.google.common.eventbus.Subscribe;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONObject;

public class PageManageView extends StackPane {
	
	/**
	 * Owning stage: it supplies the remembered page name and the free-message state, and loadPage
	 * writes the selected page back into it.
	 */
	private MainStage ref;
	/**
	 * Stays null until connectInfoView is called, so every use checks for null first.
	 */
	private PageInfoView refInfoView;
	private PageButtonFieldView buttonField;

	private HBox pageSelectionTitleHbox;
	private ComboBox<String> cbPageOrientation;
	private ComboBox<String> templateCombobox;

	/**
	 * Set while a page is being swapped in, so that the orientation combo box change fired by
	 * updateVisuals is not treated as a user edit and saved.
	 */
	private AtomicBoolean isSwappingPage = new AtomicBoolean(false);
	/**
	 * True only while updateVisuals runs; the graphics-upgrade handler will not save the page
	 * while it is set.
	 */
	private AtomicBoolean isUpdatingVisuals = new AtomicBoolean(false);

	/**
	 * Graphics upgrade model supplied through setGraphicsUpgrade; null means the page has none,
	 * which the save handler handles separately.
	 */
	private BaseUpgradeModel currentUpgrade;

	/**
	 * Null until the first loadPage. Several methods (the manage menu, orientation change, touch
	 * object edits) use it without a check, so they need a loaded page.
	 */
	private TemplatePage currentPage;
	
	public PageManageView(MainStage ref, PageButtonFieldView buttonField) {
		this.ref = ref;
		this.buttonField = buttonField;
		
		PubSub.get().register(this);
		
		createVisuals();
		
		// Page selection is deferred with runLater until after the constructor has returned.
		// Selecting a page fires the combo box listener, which loads the page and redraws.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				initPageManager();
			}
		});
	}
	
	public void unload() {
		PubSub.get().unregister(this);
	}

	/**
	 * Chooses the first page in this order: the page remembered on the stage, then the preferred
	 * default page if it is listed, then "(main)". The remembered name is used as it is, without
	 * checking the list, and it must not be null because trim is called on it.
	 */
	private void initPageManager() {
		Logger.get().log("Starting GUI", "Initializing pages...");

		fillPages();

		Logger.get().log("Starting GUI", "Loading (main) page...");
		String defaultPage = Pref.get().getDefaultPage();

		if (ref.currentSelectedPageToEdit.trim().isEmpty() == false) {
			templateCombobox.setValue(ref.currentSelectedPageToEdit);
		} else {
			if (templateCombobox.getItems().contains(defaultPage)) {
				// Load the default page if there is no current page
				templateCombobox.setValue(defaultPage);
			} else {
				// Last fallback to (main) in case of default page doesn't exist
				templateCombobox.setValue("(main)");
			}
		}
	}

	private void createVisuals() {
		// The pane has no layout width yet, and getWidthNonButtonField returns 0. For example, 0 -
		// 0 = 0, which the next line clamps to 950.
		int size = (int) (getWidth() - getWidthNonButtonField());

		// Don't allow size to lower than 950
		size = Math.max(950, size);

		setPrefWidth(size);

		VBox pageControls = new VBox();
		
		//Page Selection
		pageSelectionTitleHbox = new HBox();
		Label title = new Label(Messages.getString("MainStage.title_pages"));
		title.getStyleClass().add("MainScreenTitleText");
		pageSelectionTitleHbox.getChildren().add(title);
		HBox.setMargin(title, new Insets(10, 0, 10, 0));
		
		templateCombobox = new ComboBox<String>();
		templateCombobox.getStyleClass().add("StandardComboBox");
		templateCombobox.getStyleClass().add("pageSelectorCombobox");
		
		// Any change of value, whether the user picks an item or code calls setValue, runs
		// loadNewPage. A null value is skipped.
		templateCombobox.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue ov, String previousPage, String newPage) {
				if (newPage != null) {
					loadNewPage(newPage);
				}
			}
		});
		HBox.setMargin(templateCombobox, new Insets(22, 0, 0, 20));
		pageSelectionTitleHbox.getChildren().add(templateCombobox);
		
		pageControls.getChildren().add(pageSelectionTitleHbox);
		
		// If free message is showing, add some extra margin at the top
		if (ref.isFreeMessageShowing()) {
			VBox.setMargin(pageSelectionTitleHbox, new Insets(30, 0, 0, 0));
		}

		HBox pageOptions = new HBox();
		
		Button btnNew = new Button(Messages.getString("MainFrame.Button_new"));
		btnNew.getStyleClass().add("StandardInframeButton");
		btnNew.getStyleClass().add("FixedWidthInframeButton");
		btnNew.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				createNewTemplate();
			}			 
		});
		HBox.setMargin(btnNew, new Insets(0, 10, 0, 20));

		Button btnManage = new Button(Messages.getString("MainFrame.Button_manage"));
		btnManage.getStyleClass().add("StandardInframeButton");
		btnManage.getStyleClass().add("FixedWidthInframeButton");

		btnManage.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ContextMenu menu = createManageMenu();

				// Places the menu in screen coordinates: the window's X and Y, plus the button's
				// and its parent's layout positions, plus fixed pixel offsets that put it under
				// the buttons.
				menu.show(ref, btnManage.getLayoutX() + ref.getX() + btnManage.getParent().getLayoutX()+204, ref.getY() + btnManage.getHeight() + templateCombobox.getHeight()+20+22 + 38);
			}			 
		});
		HBox.setMargin(btnManage, new Insets(0, 10, 0, 10));

		Button btnShare = new Button(Messages.getString("MainFrame.Button_share"));
		btnShare.getStyleClass().add("StandardInframeButton");
		btnShare.getStyleClass().add("FixedWidthInframeButton");
		btnShare.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
			}			 
		});
		HBox.setMargin(btnShare, new Insets(0, 10, 0, 10));


		cbPageOrientation = new ComboBox<String>();
		cbPageOrientation.getStyleClass().add("StandardComboBox");
		
		JavaFXUtils.setNodeExactWidth(cbPageOrientation, 150);

		cbPageOrientation.getItems().add(Messages.getString("Page.Landscape_preview"));
		cbPageOrientation.getItems().add(Messages.getString("Page.portrait_preview"));
		
		// Orientation 1 is shown as landscape and any other value as portrait. updateVisuals uses
		// the same mapping once a page is loaded.
		if (currentPage != null) {
			if(currentPage.getOrientation() == 1) {
				cbPageOrientation.setValue(Messages.getString("Page.Landscape_preview"));
			} else {
				cbPageOrientation.setValue(Messages.getString("Page.portrait_preview"));
			}
		}

		// This fires for programmatic changes too. changePageOrientation ignores them while
		// isSwappingPage is set, so loading a page does not rewrite that page's orientation.
		cbPageOrientation.getSelectionModel().selectedItemProperty().addListener((options, oldValue, newValue) -> {
			changePageOrientation(newValue);
		});
		
		HBox.setMargin(cbPageOrientation, new Insets(2, 10, 0, 227));

		pageOptions.getChildren().add(btnNew);
		pageOptions.getChildren().add(btnManage);
		pageOptions.getChildren().add(cbPageOrientation);
		
		pageControls.getChildren().add(pageOptions);
		
		getChildren().add(pageControls);
		
		setAlignment(Pos.TOP_LEFT);
	}

	/**
	 * The swap flag is held across both the load and the redraw. updateVisuals(false) sets the
	 * orientation combo box, and the listener on it must not save the page while the flag is up.
	 */
	public void loadNewPage(String newPage) {
		isSwappingPage.set(true);

		// Entire TimeLineManager is attached to current loaded page
		TimeLineManager.getInstance().stopAll();

		loadPage(newPage);

		updateVisuals(false);

		isSwappingPage.set(false);
	}

	private double getWidthNonButtonField() {
		return 0;
	}

	/**
	 * Uses the page manager's copy if there is one; otherwise it builds a TemplatePage from the
	 * file. If the file is missing, the page is created under that name. If the file exists, the
	 * error is only logged and whatever loadFromFile left in the object is still used. In both of
	 * those cases the page manager reloads on a separate thread, which is not joined.
	 */
	private void loadPage(String pageName) {
		currentPage = PageManager.getInstance().getPageIfExistsOrNull(pageName);

		if (currentPage == null) {
			// Page isn't known to the page manager yet
			String file = Api.getPagesDir() + File.separator + pageName + ".tml";

			currentPage = new TemplatePage();
			currentPage.loadFromFile(file);

			if (!(new File(file)).exists()) {
				// Page does NOT exist. Create it
				currentPage.create(pageName);
			} else {
				// Page exists but failed to load...
				Logger.get().logError("Failed to load page " + pageName + " but it does exist.");
			}

			// Start reload (in background) if we needed to load a freshly new page.
			Thread reloadInBackgroundThread = new Thread(new Runnable() {
				@Override
				public void run() {
					PageManager.getInstance().load();
				}
			});
			reloadInBackgroundThread.start();
		}

		// Publishes the page to the info view and the stage, whichever path above produced it.
		if (refInfoView != null) {
			refInfoView.setCurrentPage(currentPage);
		}

		// Remembered on the stage so initPageManager can reopen this page when the view is built
		// again, and so setTouchObject changes the page being edited.
		ref.currentSelectedPageToEdit = pageName;
		ref.currentPage = currentPage;

		System.gc();
	}

	/**
	 * Asks for a name and adds a page only when no file of that name exists. Blank input,
	 * including cancel, does nothing.
	 */
	protected void createNewTemplate() {
		TextInputDialog nameQuestion = new TextInputDialog();
		nameQuestion.setContentText(Messages.getString("MainFrame.Message_Input_title_new_page"));
		nameQuestion.initStyle(StageStyle.UNDECORATED);
		nameQuestion.setHeaderText(Messages.getString("MainFrame.Message_Input_specify_name_for_page"));
		nameQuestion.getDialogPane().getStylesheets().add("dialogs.css");
		nameQuestion.initOwner(ref);
		Stage stage = (Stage) nameQuestion.getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
		Optional<String> result = nameQuestion.showAndWait();

		result.ifPresent(name -> {
			if (!name.trim().isEmpty()) {
				// Replace characters that can't be used in the page file name
				name = name.replace(":","-").replace("/", " ").replace("\\", " ");
				
				File newPage = new File(Api.getPagesDir() + File.separator + name + ".tml");

				if (!newPage.exists()) {
					// A third page is made only with the pro upgrade.
					if (templateCombobox.getItems().size() >= 2 && UpgradePopup.showWarning(3, ProUpgradeModel.getProUpgradeWarningInfo(ProUpgradeModel.getOptionIdForUnlimitedPages())
							.setDetailedMessage(Messages.getString("ProUpgrade.msg_multiple_pages_needs_pro")), false, false) != UpgradePopup.RESULT_CONTINUE) {
						return;
					}
					createPage(name);

					fillPages();
					PubSub.get().post(new PageListEvent());
					
					PageManager.getInstance().load();
					
					// setValue fires the combo box listener and so loads the page through
					// loadNewPage. The loadPage call that follows loads it a second time.
					templateCombobox.setValue(name);
					loadPage(name);
				} else {
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_page_name_already_in_use"));
				}
			}
		});
	}

	/**
	 * Like loadPage, but it neither publishes the page to the stage nor starts a background
	 * reload. It replaces currentPage only when the file did not exist and a new page was created.
	 */
	private void createPage(String pageName) {
		TemplatePage newPage = PageManager.getInstance().getPageIfExistsOrNull(pageName);

		if (newPage == null) {
			// Page isn't known to the page manager yet
			String file = Api.getPagesDir() + File.separator + pageName + ".tml";

			newPage = new TemplatePage();
			newPage.loadFromFile(file);

			if (!(new File(file)).exists()) {
				// Page does NOT exist. Create it
				newPage.create(pageName);
				currentPage = newPage;
			} else {
				// Page exists but failed to load...
				Logger.get().logError("Failed to load page " + pageName + " but it does exist.");
			}
		}

		System.gc();
	}

	/**
	 * Built again on every click, so the default-page tick always reflects the preference at that
	 * moment.
	 */
	private ContextMenu createManageMenu() {
		final ContextMenu popup = new ContextMenu();

		CheckMenuItem makeDefaultPage = new CheckMenuItem();
		makeDefaultPage.setText(Messages.getString("MainFrame.MenuItem_set_as_default_page"));
		makeDefaultPage.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				// Unticking does not restore an earlier default; it always falls back to "(main)".
				if (makeDefaultPage.isSelected()) {
					Pref.get().setDefaultPage(currentPage.getTitle());
				} else {
					Pref.get().setDefaultPage("(main)");
				}
			}			 
		});
		makeDefaultPage.setSelected(Pref.get().getDefaultPage().equalsIgnoreCase(currentPage.getTitle()));
		popup.getItems().add(makeDefaultPage);

		popup.getItems().add(new SeparatorMenuItem());

		MenuItem itemDuplicatePage = new MenuItem();
		itemDuplicatePage.setText(Messages.getString("MainFrame.MenuItem_duplicate_page"));
		itemDuplicatePage.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				showDuplicatePagePopup();
			}			 
		});
		popup.getItems().add(itemDuplicatePage);

		MenuItem itemRenamePage = new MenuItem();
		itemRenamePage.setText(Messages.getString("MainFrame.MenuItem_rename_page"));
		itemRenamePage.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				// Any name containing "(main)" is refused, not only the exact main page. Delete
				// below applies the same test.
				if (templateCombobox.getValue().contains("(main)") == false) {
					askToRenamePage(templateCombobox.getValue());
				} else {
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_cannot_rename_default_page"));
				}
			}			 
		});
		popup.getItems().add(itemRenamePage);

		popup.getItems().add(new SeparatorMenuItem());

		MenuItem itemExportPage = new MenuItem();
		itemExportPage.setText(Messages.getString("MainFrame.MenuItem_export_page"));
		itemExportPage.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {

				TextInputDialog exportQuestion = new TextInputDialog();
				exportQuestion.setContentText(Messages.getString("Export.page.title"));
				exportQuestion.initStyle(StageStyle.UNDECORATED);
				exportQuestion.setHeaderText(Messages.getString("Export.page.message"));
				exportQuestion.getDialogPane().getStylesheets().add("dialogs.css");
				Stage stage = (Stage) exportQuestion.getDialogPane().getScene().getWindow();
				stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
				Optional<String> result = exportQuestion.showAndWait();

				result.ifPresent(name -> {
					String pageName = name;

					// "(main)" in any letter case, or an empty name, is refused. Otherwise the
					// current page's JSON is exported under the typed name.
					if (pageName.equalsIgnoreCase("(main)") || name.isEmpty()) {
						MessageUtil.showInfoMessage(Messages.getString("Export.page.msg_not_allowed_input"));					
					} else {
						try {
							ApiUtils.exportPage(currentPage.toJson(), pageName);

							if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.Message_export_done_want_to_open_directory"))) {
								Desktop.getDesktop().open(new File(Api.getExportDir()));
							}
						} catch (IOException e) {
							MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_export_no_success"));
						}
					}
				});
			}			 
		});
		popup.getItems().add(itemExportPage);

		MenuItem menuItemImportPage = new MenuItem();
		menuItemImportPage.setText(Messages.getString("MainFrame.MenuItem_import_page"));
		menuItemImportPage.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				showImportDialog();
			}			 
		});
		popup.getItems().add(menuItemImportPage);

		popup.getItems().add(new SeparatorMenuItem());

		MenuItem menuItemDeletePage = new MenuItem();
		menuItemDeletePage.setText(Messages.getString("MainFrame.MenuItem_delete_page"));
		menuItemDeletePage.setStyle("-fx-text-fill: #ff0000;");
		menuItemDeletePage.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				if (templateCombobox.getValue().contains("(main)") == false) {
					askToDeletePage(templateCombobox.getValue());
				} else {
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_cannot_remove_default_page"));
				}
			}			 
		});
		popup.getItems().add(menuItemDeletePage);

		return popup;
	}
	
	/**
	 * Prefills "Copy of <page>", with "(main)" written as "MainPage"; for example "(main)" gives
	 * "Copy of MainPage". The copy is made by loading the source file, giving it the new title,
	 * regenerating its images and saving it.
	 */
	protected void showDuplicatePagePopup() {
		String pageName = (String) templateCombobox.getValue();
		
		TextInputDialog nameQuestion = new TextInputDialog(("Copy of " + pageName).replace("(main)", "MainPage"));
		nameQuestion.initStyle(StageStyle.UNDECORATED);
		nameQuestion.setContentText(Messages.getString("MainFrame.Message_state_new_name_of_page"));
		nameQuestion.setHeaderText(Messages.getString("MainFrame.Message_Input_specify_name_for_page"));
		nameQuestion.getDialogPane().getStylesheets().add("dialogs.css");
		Stage stage = (Stage) nameQuestion.getDialogPane().getScene().getWindow();
		stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
		Optional<String> result = nameQuestion.showAndWait();
		
		result.ifPresent(name -> {
			if (name.trim().isEmpty()) {
				MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_you_need_to_specify_name_for_duplicate"));
			} else if (name.contains("(main)")) {
				MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_duplicate_page_name_cannot_contain_main"));
			} else {
				File newPage = new File(Api.getPagesDir() + File.separator + name + ".tml");
				File oldPageFile = new File(Api.getPagesDir() + File.separator + pageName + ".tml");

				if (newPage.exists() == false) {
					TemplatePage tmpPage = new TemplatePage();
					int resultVal = tmpPage.loadFromFile(oldPageFile.getPath());
					
					// A result of 1 means the load succeeded. Any other result logs an error and
					// stops before any list or view is touched.
					if (resultVal == 1) {
						tmpPage.setTitle(name);
						tmpPage.recreateAllImages();
						tmpPage.save();
					} else {
						Logger.get().logError("Failed to load page " + pageName + " for duplication.");
						return;
					}
					
					// Held while the new copy is loaded and shown, so the orientation listener
					// does not save during the switch.
					isSwappingPage.set(true);
					
					PageManager.getInstance().load();
					PubSub.get().post(new PageListEvent());
					
					fillPages();
					loadPage(name);
					
					templateCombobox.setValue(name);
					
					updateVisuals(true);
					
					isSwappingPage.set(false);
				} else {
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_could_not_duplicate_page_new_name_exists"));
				}
			}
		});		
	}

	/**
	 * Does nothing until a page is loaded. keepButtons is passed only to the info view, while the
	 * button field is always redrawn with the page's orientation.
	 */
	public void updateVisuals(boolean keepButtons) {
		if(currentPage == null) {
			return;
		}

		isUpdatingVisuals.set(true);
		
		// If free message is showing, add some extra margin at the top
		if (ref.isFreeMessageShowing()) {
			VBox.setMargin(pageSelectionTitleHbox, new Insets(30, 0, 0, 0));
		} else {
			VBox.setMargin(pageSelectionTitleHbox, new Insets(0, 0, 0, 0));
		}
		
		int pageOrientation = currentPage.getOrientation();
		
		if(pageOrientation == 1) {
			cbPageOrientation.setValue(Messages.getString("Page.Landscape_preview"));
		} else {
			cbPageOrientation.setValue(Messages.getString("Page.portrait_preview"));
		}

		buttonField.updateVisuals(pageOrientation, currentPage);

		if (refInfoView != null) {
			refInfoView.updateVisuals(keepButtons);
		}

		isUpdatingVisuals.set(false);
	}
	
	/**
	 * Rebuilds the list as "(main)" followed by the other page names, sorted without regard to
	 * case. Entries containing "(main)" or "null.tml" are left out, and ".tml" is removed from
	 * each name. Example: "b.tml", "A.tml", "(main).tml" gives "(main)", "A", "b".
	 */
	private void fillPages() {
		templateCombobox.getItems().clear();
		templateCombobox.getItems().add("(main)"); // dirty correction to get a "(main)" before files if its zero on the alphabetical scale.

		String[] pages = ApiUtils.getPagesArray();
		
		//Sort the pages in alphabetical order
		Arrays.sort(pages, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}			  
		});
		
		// Show at most 25 rows at a time
		if (pages.length > 25) {
			templateCombobox.setVisibleRowCount(25);
		} else {
			templateCombobox.setVisibleRowCount(pages.length);
		}
		
		if (pages != null) {
			for (String page : pages) {
				if (page.contains("(main)") == false && page.contains("null.tml") == false) {
					String pageName = page.replace(".tml", "");
					templateCombobox.getItems().add(pageName);
				}
			}
		}
	}

	/**
	 * After a yes/no confirmation, renames the file and updates every go-to-page action that
	 * points at the old name. It also updates the FREE_EXTRA_PAGE state, rewrites the title stored
	 * inside the file, and then reloads the lists and the view.
	 */
	protected void askToRenamePage(String pageName) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.Message_sure_to_rename_this_page"))) {

			TextInputDialog nameQuestion = new TextInputDialog(pageName);
			
			nameQuestion.setContentText(Messages.getString("MainFrame.Message_state_new_name_of_page"));
			nameQuestion.initStyle(StageStyle.UNDECORATED);
			nameQuestion.setHeaderText(Messages.getString("MainFrame.Message_Input_specify_name_for_page"));
			nameQuestion.getDialogPane().getStylesheets().add("dialogs.css");
			Stage stage = (Stage) nameQuestion.getDialogPane().getScene().getWindow();
			stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
			Optional<String> result = nameQuestion.showAndWait();
			
			result.ifPresent(name -> {
				if (name.trim().isEmpty()) {
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_could_not_rename_page_name_is_empty"));
				} else if (name.contains("(main)")) {
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_rename_page_name_cannot_contain_main"));
				} else {
					File newPage = new File(Api.getPagesDir() + File.separator + name + ".tml");
					File oldPageFile = new File(Api.getPagesDir() + File.separator + pageName + ".tml");

					boolean isSame = name.equals(pageName);
					boolean isSameButDifferentCaps = name.equalsIgnoreCase(pageName);

					// && binds tighter than ||. The rename goes ahead if the name differs only in
					// letter case (for example "stream" to "Stream"), or if no file with the new
					// name exists. Keeping the exact same name fails, because the file exists, and
					// shows the "already exists" message.
					if (isSame == false && isSameButDifferentCaps == true || newPage.exists() == false) {
						oldPageFile.renameTo(newPage);

						// Runs after the file rename, so the scan also covers the renamed page.
						updateAllTouchButtonActionsAfterPageRenamed(pageName, name);
						
						//Check if name was used in settings and then also update that
						if (StateStore.getInstance().getString("FREE_EXTRA_PAGE") != null && StateStore.getInstance().getString("FREE_EXTRA_PAGE").equalsIgnoreCase(pageName)) {
							StateStore.getInstance().setString("FREE_EXTRA_PAGE", name);
						}
						
						TemplatePage tmpPage = new TemplatePage();
						int resultVal = tmpPage.loadFromFile(newPage.getPath());
						
						// The title stored in the file is rewritten only if the renamed file
						// loads; otherwise the file keeps its old title.
						if (resultVal == 1) {
							tmpPage.setTitle(name);
							tmpPage.save();
						}
						
						PubSub.get().post(new PageListEvent());
						fillPages();
						
						loadPage(name);
						
						templateCombobox.setValue(name);
						
						updateVisuals(true);
					} else {
						MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_could_not_rename_page_name_already_exists"));
					}
				}
			});
		}
	}

	/**
	 * Scans the 15x15 grid of every page. Old names are matched exactly, including letter case.
	 * Only the first matching go-to-page action per touch object is changed, and a page is saved
	 * only if something changed.
	 */
	private void updateAllTouchButtonActionsAfterPageRenamed(String pageName, String newName) {
		String[] pages = ApiUtils.getPagesArray();
		
		for (String page : pages) {
			String file = Api.getPagesDir() + File.separator + page + ".tml";
			
			TemplatePage tmpPage = new TemplatePage();
			int result = tmpPage.loadFromFile(file);

			if (result == 1) {
				boolean hasChanges = false;

				for (int x = 0; x < 15; x++) {
					for (int y = 0; y < 15; y++) {
						TouchObject touchObject = tmpPage.getTouchObject(x, y);

						for (int actionIndex = 0; actionIndex < touchObject.getActions().size(); actionIndex++) {
							if (touchObject.getActions().get(actionIndex) instanceof GoToPageAction) {
								GoToPageAction goToPageAction = (GoToPageAction) touchObject.getActions().get(actionIndex);

								if (goToPageAction.getPage().equals(pageName)) {
									goToPageAction.setPage(newName);
									hasChanges = true;
									break;
								}
							}
						}
					}
				}

				if (hasChanges) {
					tmpPage.save();
				}
			}
		}
	}

	/**
	 * Works only if the page file exists. Icons are removed while currentPage is still the page
	 * being deleted, which is why this happens before any other page is loaded. After that,
	 * references are removed, the file is deleted, and the view switches to the default page, or
	 * to "(main)" if the default page does not exist.
	 */
	protected void askToDeletePage(String pageName) {
		if (MessageUtil.showYesNoMessage(Messages.getString("MainFrame.Message_sure_to_delete_this_page"))) {
			File newPage = new File(Api.getPagesDir() + File.separator + pageName + ".tml");

			if (newPage.exists()) {
				removeAllIconsFromCurrentPage();
				removeAllPageReferences(pageName);
				
				newPage.delete();
				
				isSwappingPage.set(true);

				String defPage = Pref.get().getDefaultPage();
				
				if (PageManager.getInstance().doesPageExist(defPage) == true) {
					loadPage(defPage);
				} else {
					// Fall back to (main) if the default page doesn't exist
					defPage = "(main)";
					loadPage(defPage);
				}
				
				PubSub.get().post(new PageListEvent());
				
				fillPages();
				
				updateVisuals(true);
				
				// Setting the value also fires the listener, which loads the page again through
				// loadNewPage while the swap flag is still set.
				templateCombobox.setValue(defPage);
				
				isSwappingPage.set(false);
			}
		}
	}

	// Removes the images of every touch object on the current page
	private void removeAllIconsFromCurrentPage() {
		// The page grid is treated as a fixed 15 by 15 cells here and in both reference scans.
		for (int x = 0; x < 15; x++) {
			for (int y = 0; y < 15; y++) {
				TouchObject touchObject = currentPage.getTouchObject(x, y);
				touchObject.safeRemoveImages(currentPage.getTitle());
			}
		}
	}
	
	/**
	 * On every page, removes at most the first go-to-page action per touch object that names the
	 * deleted page, matched exactly with letter case, and saves the page after each removal. The
	 * FREE_EXTRA_PAGE check, however, ignores letter case.
	 */
	private void removeAllPageReferences(String pageName) {
		String[] pages = ApiUtils.getPagesArray();

		for (String page : pages) {
			String file = Api.getPagesDir() + File.separator + page + ".tml";

			TemplatePage tmpPage = new TemplatePage();
			int result = tmpPage.loadFromFile(file);

			if (result == 1) {
				for (int x = 0; x < 15; x++) {
					for (int y = 0; y < 15; y++) {
						TouchObject touchObject = tmpPage.getTouchObject(x, y);

						int removeIndex = -1;
						for (int actionIndex = 0; actionIndex < touchObject.getActions().size(); actionIndex++) {
							if (touchObject.getActions().get(actionIndex) instanceof GoToPageAction) {
								GoToPageAction goToPageAction = (GoToPageAction) touchObject.getActions().get(actionIndex);

								if (goToPageAction.getPage().equals(pageName)) {
									removeIndex = actionIndex;
									break;
								}
							}
						}

						if (removeIndex > -1) {
							touchObject.removeAction(removeIndex);
							tmpPage.save();
						}
					}
				}
			}
		}
		
		//Check if name was used in settings and then also remove that
		if (StateStore.getInstance().getString("FREE_EXTRA_PAGE") != null && StateStore.getInstance().getString("FREE_EXTRA_PAGE").equalsIgnoreCase(pageName)) {
			StateStore.getInstance().setString("FREE_EXTRA_PAGE", "");
		}
	}
	
	/**
	 * Only .tpz files can be picked. The last import folder is reused if it still exists, and it
	 * must not be null since isEmpty is called on it.
	 */
	private void showImportDialog() {
		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(Messages.getString("MainFrame.open_file_touch_portal_pack_files"));
		
		// Set Extension Filter
	    fileChooser.getExtensionFilters().addAll(
	            new FileChooser.ExtensionFilter(Messages.getString("MainFrame.open_file_touch_portal_pack_files"), "*.tpz"));

		// Set path to last used path
		String lastUsedPath = Pref.get().getLastPathPageImport();
		
		if (lastUsedPath.isEmpty() == false) {
			File path = new File(lastUsedPath);
			
			if (path.exists()) {
				fileChooser.setInitialDirectory(path);
			}
		}
		
		File chosenFile = fileChooser.showOpenDialog(ref);
		
		if (chosenFile != null) {
			// Only proceed if user chose a file. (Otherwise they pressed cancel!)
			Pref.get().setLastPathPageImport(chosenFile.getParent());
			
			// The yes/no answer decides whether states are imported along with the pages.
			if (new TPAlertYesNo(Messages.getString("PageImport.msg_do_you_want_to_import_states_as_well")).showAndWaitForResult()) {
				importPagePackFile(chosenFile, true);
			} else {
				importPagePackFile(chosenFile, false);
			}
		}
	}

	/**
	 * Result codes: 1 is an unknown error, 2 means the file contains pages that already exist, 0
	 * is success (isOption1 picks the message about extra images), and 99 is success with renamed
	 * pages. Any other code is ignored silently. On success, data names the page to open; if it is
	 * null or empty, the default-page preference is used.
	 */
	private void importPagePackFile(File selectedFile, boolean shouldExportStatesAsWell) {
		PageManager.getInstance().importTpzFile(selectedFile, shouldExportStatesAsWell, new PageManager.PageImportListener() {
			@Override
			public void onResult(int resultCode, boolean isOption1, String data) {
				switch (resultCode) {
				case 1:
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_cannot_import_file_unknown_error"));
					break;
				case 2:
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_cannot_import_file_contains_existing_pages"));
					break;
				case 0:
					if (isOption1) {
						MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_import_success_with_misc_images"));
					} else {
						MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_import_success"));
					}
					PubSub.get().post(new PageListEvent());
					fillPages();
					if (data != null && data.isEmpty() == false) {
						loadPage(data);
						templateCombobox.setValue(data);
					} else {
						templateCombobox.setValue(Pref.get().getDefaultPage());
					}
					updateVisuals(true);
					break;
				case 99:
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_import_success_but_renamed"));

					PubSub.get().post(new PageListEvent());
					fillPages();
					if (data != null && data.isEmpty() == false) {
						loadPage(data);
						templateCombobox.setValue(data);
					} else {
						templateCombobox.setValue(Pref.get().getDefaultPage());
					}
					updateVisuals(true);
					break;
				}
			}			 
		});
	}

	/**
	 * Ignored during a page swap. The landscape label maps to 1 and any other value to 2, matching
	 * the display rule in updateVisuals. The new orientation is saved at once.
	 */
	public void changePageOrientation(String newValue) {
		if (isSwappingPage()) {
			return;
		}

		String newVal = newValue;

		currentPage.setOrientation(newVal.equalsIgnoreCase(Messages.getString("Page.Landscape_preview")) ? 1 : 2);

		currentPage.save();

		updateVisuals(false);
	}

	/**
	 * Goes through the combo box so that the listener performs the full loadNewPage sequence.
	 */
	public void setNewPage(String pagename) {
		templateCombobox.setValue(pagename);
	}

	public void connectInfoView(PageInfoView infoView) {
		refInfoView = infoView;
	}

	public boolean isSwappingPage() {
		return isSwappingPage.get();
	}
	
	public void setIsSwappingPage(boolean isSwappingPage) {
		this.isSwappingPage.set(isSwappingPage);
	}
	
	@Subscribe
	public void onNewPageRequested(RequestChangePageMsg msg) {
		setNewPage(msg.getPagename());
	}

	
	/**
	 * Acts only if the message type is 2, there is a page and an upgrade, and an option is
	 * selected. In that case it stores the upgrade JSON on the page, pushes it to the device,
	 * redraws the buttons, and saves unless a swap or redraw is in progress. With no upgrade model
	 * it only pushes and redraws. If an upgrade is set but the other conditions fail, it does
	 * nothing.
	 */
	@Subscribe
	public void onSaveGraphicsUpgradeSettingsMessage(SaveGraphicsUpgradeSettingsMessage msg) {
		if (currentPage != null && currentUpgrade != null && currentUpgrade.getCurrentOption() != null && msg.getType() == 2) {
			currentPage.setGraphicsUpgradeData(currentUpgrade.toJsonString());

			startUpdateMobileWithNewGraphicsUpgradeInfo();

			buttonField.updateVisuals();

			if (isSwappingPage.get() == false && isUpdatingVisuals.get() == false) {
				currentPage.save();
			}
		} else if (currentUpgrade == null) {
			// Some pages may not have GU's set
			startUpdateMobileWithNewGraphicsUpgradeInfo();
			
			buttonField.updateVisuals();
		}
	}

	// Sends the page's graphics upgrade info to the device if it currently shows this page
	private void startUpdateMobileWithNewGraphicsUpgradeInfo() {
		// The device's current page is compared with the page title without regard to case, and no
		// update is sent if they differ.
		String mobilePage = StateStore.getInstance().getString("CURRENT_PAGE");

		if (mobilePage != null && mobilePage.equalsIgnoreCase(currentPage.getTitle())) {
			// Update the device in another thread in order to not block the GUI
			DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);

			JSONObject changeObject = new JSONObject();

			changeObject.put("type", "updatePageGU");
			changeObject.put("btnX", -1); // -1 stands for the whole page
			changeObject.put("btnY", -1); // -1 stands for the whole page
			changeObject.put("pageTitle", currentPage.getTitle());
			changeObject.put("guid", currentPage.getGraphicsUpgradeId());
			changeObject.put("gudata", currentPage.getGraphicsUpgradeData());

			updateThread.addPackage(changeObject);
			updateThread.start();
		}
	}

	/**
	 * The new touch object replaces the one at (x, y), the page is saved, and the view is redrawn.
	 * handleDifference is called before updateTouchObject because it compares against the old
	 * object, which the replacement removes.
	 */
	public void setAndSaveTouchObject(int x, int y, TouchObject updatedTouchObject) {
		boolean needsFullPageRefresh = false;

		if (updatedTouchObject.getEvents() != null) {
			for (BaseAction event : updatedTouchObject.getEvents()) {
				if (event instanceof OnSourceOutputToIconEvent) {
					// These events need the page to be registered again with its sources
					needsFullPageRefresh = true;
				}
			}
		}
		
		// When a source-output-to-icon event is present, the difference step is skipped and the
		// page is registered for auto text afterwards instead.
		if (!needsFullPageRefresh) {
			updatedTouchObject.handleDifference(x, y, currentPage.getTouchObject(x, y), currentPage.getTitle());
		}
		
		currentPage.updateTouchObject(x, y, updatedTouchObject);
		currentPage.save();
		updateVisuals(true);
		
		if (needsFullPageRefresh) {
			//Auto register free data sources if available
			PageManager.registerForAutoTextIfAvailable(currentPage);
		}
	}
	
	/**
	 * Clears the page's selection, then redraws with keepButtons set to false.
	 */
	public void deselectAll() {
		currentPage.deselectAll();
		
		updateVisuals(false);
	}

	/**
	 * After a confirmation, each selected button is reset to its default in place. The page is
	 * saved once after all resets, and deselectAll then clears the selection and redraws.
	 */
	public void deleteSelectionButtons() {
		if (MessageUtil.showYesNoMessage(Messages.getString("MultiSelect.are_you_sure_to_delete_all_selected_buttons"))) {
			for (MultiSelectItem item : currentPage.getSelectedTouchObjects()) {
				System.out.println("Deleting a button...");
				GridLocation loc = item.getLocation();
				currentPage.getTouchObject(loc).resetToDefault(loc.x, loc.y, currentPage.getTitle());
			}
			
			currentPage.save();
			
			deselectAll();
		}
	}
	
	/**
	 * Only stores the model; onSaveGraphicsUpgradeSettingsMessage reads it later.
	 */
	public void setGraphicsUpgrade(BaseUpgradeModel model) {
		currentUpgrade = model;
	}
}
