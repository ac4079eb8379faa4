package app.core;

import app.core.api.Api;
import app.core.connection.ServerThread;
import app.core.logging.Logger;
import app.frames.SplashScreen;
import app.os.windows.WindowsEventsCommunicationThread;
import app.utils.OSUtils;
import app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;

import javafx.application.Application;
import javafx.embed.swing.JFXPanel;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

public class MainJavaFXApp extends Application {

	// Data
	public static String app_version = "2.3.010";
	/**
	 * Keep in step with app_version: 203010 = 2·100000 + 3·1000 + 10 for "2.3.010".
	 */
	public static int app_version_code = 203010;
	public static int MINIMUM_ANDROID_VERSION = 33;
	public static int MINIMUM_IOS_VERSION = 52;
	public static boolean isMinimizedAtStartup = false;

	// Communication server thread
	private int port;
	private ServerThread serverThread;

	// others
	private SplashScreen splashStage;

	// timers
	public static long timingStartApp = 0;
	public static long timingStartSplash = 0;
	public static long timingStartGui = 0;

	public static void main(String[] args) {

		// handle command line argument
		if (args.length > 0) {

			// first argument: start minimized
			if (args[0].equals("-m")) {
				// Only the first argument is checked for -m. An -m in any later position is logged
				// but has no effect.
				isMinimizedAtStartup = true;
				Logger.get().log("Startup Parameters: Start up minimized");
			}

			// also loop through all arguments
			for (int i = 0; i < args.length; i++) {

				// Each argument is logged before it is acted on. Arguments ahead of -noLog are
				// already written by the time logging is turned off.
				Logger.get().log("Startup Parameters: ", args[i]);

				// enable plugin logging
				if (args[i].equalsIgnoreCase("-logPlugin")) {
					Logger.get().changePluginLogging(true);
					Logger.get().log("Startup Parameters: Turning on plugin logging");
				}

				// disable logging
				if (args[i].equalsIgnoreCase("-noLog")) {
					Logger.get().turnOffLogging();
					Logger.get().log("Startup Parameters: Turning off logging");
				}
			}

		} else {
			Logger.get().log("Startup Parameters: None found");
		}

		// launch GUI
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) {

		// start the app
		timingStartApp = System.currentTimeMillis();

		// activate plugin logging on Mac OS
		if (OSUtils.isMacOs()) Logger.get().turnOnPluginLogging();
		
		// activate JFX Panel, to work with JFX
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The panel is thrown away right after it is created. It is queued on the Swing
				// thread, so start() does not wait for it.
				new JFXPanel(); // initiates the FX toolkit
			}
		});

		// Runs before the Windows thread and the splash, so the log is trimmed and the session
		// header is written before they log anything.
		initLogging();
		
		// on Windows, start the Windows events communication thread
		if(OSUtils.isWindowsOs()) {
			WindowsEventsCommunicationThread testThread = new WindowsEventsCommunicationThread();
			testThread.start();
		}

		showSplash();
	}
	
	/**
	 * Shows the splash screen
	 */
	private void showSplash() {

		splashStage = new SplashScreen(this, isMinimizedAtStartup);
		splashStage.initModality(Modality.APPLICATION_MODAL);
		splashStage.show();
	}

	/**
	 * Initiates the logging class, performs cleanup and writes the log headers
	 */
	private void initLogging() {

		// clearing old log files too big
		try {
			long size = Files.size(Paths.get(Api.getBaseDataDir() + File.separator + "log.txt"));
			// The limit is 1,000,000 bytes. A larger file is cut down to the single marker line. A
			// missing or unreadable file only logs an error.
			if ( size > 1000000) {
				Files.write(Paths.get(Api.getBaseDataDir() + File.separator + "log.txt"), ("--- Cleaned Log File at Startup ---" + System.lineSeparator()).getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
			}
		} catch (IOException e) {
			Logger.get().logError("Could not analyze log file and clear the log file.");
		}

		// insert some startup headers
		Logger.get().log("*** TOUCH PORTAL START EVENT ***");
		ZonedDateTime date = ZonedDateTime.now();
		// getMonth() prints the month's enum name, such as MARCH, not its number.
		Logger.get().log("Date", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth());

	}

	public ServerThread getServerThread() {
		return serverThread;
	}

	/**
	 * Initializes and starts the communication server thread.
	 */
	public void initCommunicationThread() {
		// An IOException while creating the server thread is taken to mean another instance is
		// running. That instance is asked to restore itself.
		try {

			// start the server communication thread
			serverThread = new ServerThread();
			serverThread.start();

		} catch (UnknownHostException e1) {
			Logger.get().logError("Server - creating socket error (Unknown host): " + port + " | " + e1.getLocalizedMessage());
		} catch (IOException e) {
			Logger.get().logError("Touch Portal Already running, restoring current running Touch Portal instance... ");
			Tools.sendMessageRestore("restore");
		}
	}
}
