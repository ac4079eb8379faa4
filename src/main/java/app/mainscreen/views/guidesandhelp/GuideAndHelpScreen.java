/*
 * Shows two embedded web pages, a guides page and an FAQ page, in fixed tabs of one tab pane. Each
 * engine has a load-state listener: after a load succeeds at a location outside the guides site,
 * it loads that tab's start page again. cleanup blanks both engines, replaces the JVM-wide default
 * cookie handler and detaches the web views. updateVisuals only adjusts the title margin.
 */
package app.mainscreen.views.guidesandhelp;

import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.BaseMainScreenView;

import java.net.CookieHandler;
import java.net.CookieManager;

import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class GuideAndHelpScreen extends BaseMainScreenView {

	/**
	 * Start pages, which are also what the listeners reload when a page leaves the site.
	 */
	private static final String URL_GUIDES = "https://www.guides-site.example/blog/post/tutorials/get_started.php"; //$NON-NLS-1$
	private static final String URL_FAQ = "https://www.guides-site.example/faq.php"; //$NON-NLS-1$
	
	private Label title;

	private Tab tabGuides;
	private Tab tabHelp;
	/**
	 * Despite the names, webEngineHelpPage drives the Help tab and loads URL_FAQ, while
	 * webEngineFaqPage drives the Guides tab and loads URL_GUIDES.
	 */
	private WebEngine webEngineHelpPage;
	private WebEngine webEngineFaqPage;

	public GuideAndHelpScreen() {
		// --- Add page title label
		title = new Label(Messages.getString("MainStage.title_guides_and_help")); //$NON-NLS-1$
		title.getStyleClass().add("MainScreenTitleText");
		getChildren().add(title);
		if (MainStage.ref.isFreeMessageShowing())
			VBox.setMargin(title, new Insets(40, 0, 20, 0));
		else
			VBox.setMargin(title, new Insets(10, 0, 20, 0));

		// --- Add main (Guides and help) container and all tabs
		TabPane helpPane = new TabPane();

		// --- Guides
		tabGuides = new Tab(Messages.getString("GuidesAndHelp.tab_label_guides")); //$NON-NLS-1$
		tabGuides.setClosable(false);

		tabGuides.setOnSelectionChanged(new EventHandler<Event>() {
			@Override
			public void handle(Event t) {
				if (tabGuides.isSelected()) {

				}
			}
		});

		WebView browser = new WebView();
		// Turns off WebView's built-in right-click menu.
		browser.setContextMenuEnabled(false);
		webEngineFaqPage = browser.getEngine();
		// Custom user agent string sent with each request from this engine.
		webEngineFaqPage.setUserAgent("GuideViewerInternal"); //$NON-NLS-1$
		webEngineFaqPage.load(URL_GUIDES);
		// --- Only allow pages on the guides site; navigate back otherwise
		webEngineFaqPage.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
			// The check runs only on SUCCEEDED, so a page outside the site finishes loading and
			// shows briefly before the start page replaces it.
			if (Worker.State.SUCCEEDED.equals(newValue)) {
				// A substring test on the full location. The null check stops a reload if
				// about:blank finishes after cleanup has nulled the field.
				if (webEngineFaqPage != null && !webEngineFaqPage.getLocation().contains("https://www.guides-site.example")) { //$NON-NLS-1$
					webEngineFaqPage.load(URL_GUIDES);
				}
			}
		});
		tabGuides.setContent(browser);
		
		// --- Help
		tabHelp = new Tab(Messages.getString("GuidesAndHelp.tab_label_help")); //$NON-NLS-1$
		tabHelp.setClosable(false);

		tabHelp.setOnSelectionChanged(new EventHandler<Event>() {
			@Override
			public void handle(Event t) {
				if (tabHelp.isSelected()) {

				}
			}
		});

		WebView browser2 = new WebView();
		browser2.setContextMenuEnabled(false);
		webEngineHelpPage = browser2.getEngine();
		webEngineHelpPage.setUserAgent("GuideViewerInternal"); //$NON-NLS-1$
		webEngineHelpPage.load(URL_FAQ);
		// Same rule as the guides tab, falling back to URL_FAQ.
		webEngineHelpPage.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
			if (Worker.State.SUCCEEDED.equals(newValue)) {
				if (webEngineHelpPage != null && !webEngineHelpPage.getLocation().contains("https://www.guides-site.example")) { //$NON-NLS-1$
					webEngineHelpPage.load(URL_FAQ);
				}
			}
		});
		tabHelp.setContent(browser2);
		
		helpPane.getTabs().add(tabGuides);
		helpPane.getTabs().add(tabHelp);
		// A large preferred height lets the tab pane take whatever vertical space the parent VBox
		// gives it.
		helpPane.setPrefHeight(8000);
		helpPane.getStyleClass().add("ActionsTabPane");
		this.getChildren().add(helpPane);
	}

	@Override
	public void cleanup() {
		// --- Force a stop of the web browser
		webEngineHelpPage.load("about:blank"); //$NON-NLS-1$
		webEngineFaqPage.load("about:blank"); //$NON-NLS-1$
		
		// --- Erase all previous sessions and cookies so the user comes in "as if new"
		CookieHandler.setDefault(new CookieManager());
		
		webEngineHelpPage = null;
		webEngineFaqPage = null;
		
		// Detaches both WebViews from their tabs.
		tabGuides.setContent(null);
		tabHelp.setContent(null);
		
		this.getChildren().clear();
		super.cleanup();
	}

	@Override
	public void updateVisuals() {
		if (MainStage.ref.isFreeMessageShowing())
			VBox.setMargin(title, new Insets(40, 0, 20, 0));
		else
			VBox.setMargin(title, new Insets(10, 0, 20, 0));
	}
}
