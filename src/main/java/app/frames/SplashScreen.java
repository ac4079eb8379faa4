package app.frames;

import app.core.MainJavaFXApp;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.api.DataStore;
import app.core.api.PageManager;
import app.core.dynamictext.AutoTextUpdaterThread;
import app.core.localevents.RestoreFailedEvent;
import app.core.logging.Logger;
import app.core.states.customstates.CustomStateManager;
import app.core.utilities.Pref;
import app.mainscreen.MainStage;
import app.mainscreen.views.templates.TemplateManager;
import app.onboarding.OnboardingWizard;
import app.os.windows.FirewallCheckThread;
import app.sdk.Sdk;
import app.utils.JavaFXUtils;
import app.utils.OSUtils;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.Locale;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The first window of the program. It loads the settings and the data, starts the device server,
 * the dynamic text updater and the plugin system, then opens the onboarding wizard on a first start
 * or the main window otherwise, and closes itself. When an instance of the program is running
 * already, it shows that one's window instead and this start ends.
 */
public class SplashScreen extends Stage {

	private final MainJavaFXApp app;
	private final boolean startMinimized;
	private final Label status = new Label();
	private volatile RestoreFailedEvent restoreFailed;

	public SplashScreen(MainJavaFXApp app, boolean startMinimized) {
		this.app = app;
		this.startMinimized = startMinimized;
		MainJavaFXApp.timingStartSplash = System.currentTimeMillis();

		// The splash closes while other windows open, and the onboarding path never sets this.
		Platform.setImplicitExit(false);
		initStyle(StageStyle.UNDECORATED);

		Label version = new Label(MainJavaFXApp.app_version);
		VBox box = new VBox(10, version, status);
		box.setAlignment(Pos.CENTER);
		StackPane root = new StackPane(box);
		JavaFXUtils.applyBaseStyling(root, this);
		setScene(new Scene(root, 360, 160));

		setOnShown(e -> {
			Thread loader = new Thread(this::load, "SplashLoader");
			loader.setDaemon(true);
			loader.start();
		});
	}

	/** Loads everything off the FX thread, then opens the first window on it. */
	private void load() {
		new File(Api.getBaseDataDir()).mkdirs();

		String tag = Pref.get().getLanguage();
		if (tag != null && !tag.isEmpty()) {
			Messages.currentLocale = Locale.forLanguageTag(tag);
		}

		setStatus("Loading pages");
		Logger.get().log(Logger.TAG_INIT, "Loading pages, templates and states");
		DataStore.getInstance();
		PageManager.getInstance();
		TemplateManager.get();
		CustomStateManager.getInstance();

		// The device server comes before plug-ins and windows: when another instance holds the
		// port it was asked to restore, and this start ends. A port held by another program is
		// told in the main window.
		setStatus("Starting the device server");
		PubSub.get().register(this);
		app.initCommunicationThread();
		boolean listening;
		try {
			listening = app.getServerThread() != null && app.getServerThread().awaitListening();
		} catch (InterruptedException e) {
			listening = false;
		}
		PubSub.get().unregister(this);
		if (!listening && restoreFailed == null) {
			Platform.runLater(this::close);
			MessageUtil.showInfoMessageThenExit(Messages.getString("SplashScreen.msg_already_running"));
			return;
		}

		setStatus("Starting plug-ins");
		Logger.get().log(Logger.TAG_INIT, "Starting plug-in system");
		Sdk.get().start();

		AutoTextUpdaterThread updater = new AutoTextUpdaterThread();
		updater.setDaemon(true);
		updater.start();

		Platform.runLater(this::openFirstWindow);
	}

	private void openFirstWindow() {
		MainJavaFXApp.timingStartGui = System.currentTimeMillis();
		if (Pref.get().isFirstTimeStart()) {
			new OnboardingWizard().show();
		} else {
			MainStage main = new MainStage();
			if (!startMinimized) {
				main.showTouchPortal();
			}
			if (restoreFailed != null) {
				// Queued after the window is shown, so the message stands in front of it.
				Platform.runLater(() -> main.onRestoreFailed(restoreFailed));
			}
			if (OSUtils.isWindowsOs()) {
				new FirewallCheckThread().start();
			}
		}
		Logger.get().log(Logger.TAG_TIMING, "Splash: " + (MainJavaFXApp.timingStartSplash - MainJavaFXApp.timingStartApp)
				+ " ms, GUI: " + (MainJavaFXApp.timingStartGui - MainJavaFXApp.timingStartSplash) + " ms");
		close();
	}

	/**
	 * The running instance could not be reached on the taken port, so another program holds it.
	 */
	@Subscribe
	public void onRestoreFailed(RestoreFailedEvent event) {
		restoreFailed = event;
	}

	private void setStatus(String text) {
		Platform.runLater(() -> status.setText(text));
	}
}
