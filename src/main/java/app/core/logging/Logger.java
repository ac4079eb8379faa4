package app.core.logging;

import app.core.api.Api;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Allows central logging for the entire application if needed.
 */
public class Logger {

	public final static Path LOG_PATH = Paths.get(Api.getBaseDataDir() + File.separator + "log.txt");
	/**
	 * Ids 0, 1 and 2 must match the cases in getLogLevel and the values stored through Pref.
	 */
	public final static LogLevel LOG_LEVEL_ALL = new LogLevel(0, Messages.getString("Logs.option_log_all"));
	public final static LogLevel LOG_LEVEL_ERROR_ONLY = new LogLevel(1, Messages.getString("Logs.option_log_errors_only"));
	public final static LogLevel LOG_LEVEL_NON_ERROR_ONLY = new LogLevel(2, Messages.getString("Logs.option_log_non_errors_only"));

	// general tags
	public final static String DEFAULT_LOG_TAG = "LOG";
	public final static String ERROR_LOG_TAG = "ERROR";

	public final static String TAG_PLUGIN = "Plugin System";
	public final static String TAG_PLUGIN_INSTANCE = "Plugin Instance";

	// Specific area tags
	public final static String TAG_STATE_SYSTEM = "State System";
	public final static String TAG_TWITCH = "Twitch";
	public final static String TAG_TWITTER = "Twitter";
	public final static String TAG_HTTP = "HTTP Request";
	public final static String TAG_BUTTON_EDIT = "Edit Button";
	public final static String TAG_MEDIAPLAYER = "Media Playback";
	public final static String TAG_ACTIONS = "Actions";
	public final static String TAG_RUN_BATCH_SCRIPT = "Batch Script";
	public final static String TAG_RUN_POWERSHELL_SCRIPT = "PowerShell";
	public final static String TAG_APPLE_SCRIPTS = "Apple Script";
	public final static String TAG_OBS = "OBS";
	public final static String TAG_SETTINGS = "Settings";
	public final static String TAG_DISCORD = "Discord";
	public final static String TAG_PHILIPS_HUE = "Philips Hue";
	public final static String TAG_CONNECTION = "Connection";
	public final static String TAG_FILESIO = "File Input/Output";
	public final static String TAG_EXPORT_PAGE = "Page Export";
	public final static String TAG_WINDOWS_SERVICES = "Services";
	public final static String TAG_INIT = "Initializing TP";
	public final static String TAG_TOOLS = "Tools";
	public final static String TAG_TIMING = "Timing";
	public final static String TAG_ACTION_FLOW = "Action Flow";
	public final static String TAG_NAVIGATION = "Page Navigation";
	public final static String TAG_ASSET_MARKET = "Asset Gallery";
	public final static String TAG_STREAMLABS_OBS = "Streamlabs OBS";
	public final static String TAG_XSPLIT = "XSplit";
	public final static String TAG_USB_CONNECTION = "USB Connection";
	public final static String TAG_RUN_LINK = "Run Shortcut";
	public final static String TAG_RUN_APPLICATION = "Run Application";

	private boolean shouldShowPluginCategory = false;
	private boolean shouldLog = true;
	private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
	private int logLevel = 0;
	private String logOnlyTag = "All";
	private ArrayList<String> tagsHighlights = new ArrayList<>();
	private ArrayList<String> tagsDefaults = new ArrayList<>();
	private Timer logGroomer;
	private AtomicBoolean isSanitizingLogHack = new AtomicBoolean(false);

	private static volatile Logger instance;

	private Logger() {

		tagsHighlights.add("All");
		tagsHighlights.add("Twitch");
		tagsHighlights.add("OBS");
		tagsHighlights.add("Streamlabs OBS");
		tagsHighlights.add("Twitter");
		tagsHighlights.add("Asset Gallery");
		tagsHighlights.add("Philips Hue");
		tagsHighlights.add("HTTP Request");
		tagsHighlights.add("XSplit");

		tagsDefaults.add(TAG_ACTIONS);
		tagsDefaults.add(TAG_STATE_SYSTEM);
		tagsDefaults.add(TAG_EXPORT_PAGE);
		tagsDefaults.add(TAG_ACTION_FLOW);
		tagsDefaults.add(TAG_SETTINGS);
		tagsDefaults.add(TAG_INIT);

		loadLogSettings();
	}

	/**
	 * The first call also reads log settings from Pref via the constructor.
	 */
	public static Logger get() {
		if (instance == null) {
			synchronized (Logger.class) {
				if (instance == null) {
					instance = new Logger();
				}
			}
		}
		return instance;
	}

	/**
	 * Turns on logging of plugin specific content
	 */
	public void turnOnPluginLogging() {
		this.shouldShowPluginCategory = true;
	}

	/**
	 * Turns plugin logging on or off and stores the choice.
	 * @param isOn If true, plugin logging will be turned on
	 */
	public void changePluginLogging(boolean isOn) {
		this.shouldShowPluginCategory = isOn;
		Pref.get().setLogPluginInformation(isOn);
	}

	/**
	 * Returns whether the Logger should produce plugin event feedback lines.
	 *
	 * @return boolean
	 */
	public boolean isLoggingPluginFeedback() {
		return this.shouldShowPluginCategory;
	}

	/**
	 * Logs primary log message. (LOG)
	 * @param msg Log message.
	 */
	public void log(String msg) {
		// Untagged, so neither the log level nor the tag filter applies.
		writeLog(DEFAULT_LOG_TAG, msg);
	}

	/**
	 * Logs primary log message. (LOG)
	 * @param msg Log message.
	 */
	public void log(String tag, String msg) {
		if (logLevel == LOG_LEVEL_ERROR_ONLY.getId()) {
			return;
		}

		if (!canShowTag(tag)) {
			return;
		}

		// The "(tag)" prefix is what writeLog matches for plugin-instance lines and console
		// highlighting.
		writeLog(DEFAULT_LOG_TAG, "(" + tag + ") " + msg);
	}

	/**
	 * Logs error message. (ERROR)
	 * @param msg Log message.
	 */
	public void logError(String msg) {
		// Untagged, so neither the log level nor the tag filter applies.
		writeLog(ERROR_LOG_TAG, msg);
	}

	/**
	 * Logs error message. (ERROR)
	 * @param msg Log message.
	 */
	public void logError(String tag, String msg) {

		if (logLevel == LOG_LEVEL_NON_ERROR_ONLY.getId()) {
			return;
		}

		if (!canShowTag(tag)) {
			return;
		}

		writeLog(ERROR_LOG_TAG, "(" + tag + ") " + msg);
	}

	/**
	 * Determines if a message should be shown based on tag.
	 * @param tag Tag message is linked to.
	 * @return Whether message should be logged.
	 */
	private boolean canShowTag(String tag) {
		// "All" (any case) turns filtering off.
		if (logOnlyTag.equalsIgnoreCase("All")) {
			return true;
		}

		// With a filter set, the chosen tag (any case) and the default tags (exact case) still
		// pass. Tag must not be null here.
		if (!tag.equalsIgnoreCase(logOnlyTag) && !tagsDefaults.contains(tag)) {
			return false;
		}

		return true;
	}

	/**
	 * Clears existing log.
	 */
	public void clear() {
		try {
			Files.deleteIfExists(LOG_PATH);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the actual log message to the log file and via System.out with the
	 * data that is needed to know which message we are looking and the timing of it.
	 * <br><br>
	 * When {@link #shouldShowPluginCategory} is false, writing plugin instance
	 * outputs are ignored.
	 *
	 * @param tag Tag for the category. Should be "LOG" or "ERROR" only.
	 * @param msg Primary message that is being logged.
	 */
	private void writeLog(String tag, String msg) {
		// Lines written while grooming runs are dropped, not queued.
		if(isSanitizingLogHack.get()) {
			System.out.println("Cannot log due tosanitizing hack...");
			return;
		}

		if (!shouldLog) {
			return;
		}

		// Plugin-instance lines are recognised only by the "(Plugin Instance)" text in the
		// message.
		if(msg.contains("(" + TAG_PLUGIN_INSTANCE + ")")) {
			if (!shouldShowPluginCategory) {
				return;
			}

			// Plugin instance output is cut to 256 characters.
			msg = msg.substring(0, Math.min(msg.length(), 256));
		}

		ZonedDateTime date = ZonedDateTime.now();
		String logToWrite = "" + date.format(formatter) + " - [" + tag + "] " + msg;

		try {

			// APPEND alone does not create the file, so a missing file is created first.
			if (!Files.exists(Paths.get(Api.getBaseDataDir() + File.separator + "log.txt"))) {
				Files.createFile(Paths.get(Api.getBaseDataDir() + File.separator + "log.txt"));
			}

			// The text is encoded with the platform default charset.
			Files.write(Paths.get(Api.getBaseDataDir() + File.separator + "log.txt"),
					(logToWrite + System.lineSeparator()).getBytes(), StandardOpenOption.APPEND);

			// Only the console copy gets the magenta ANSI colour; the file stays plain.
			if(logToWrite.contains("(" + logOnlyTag + ")")) {
				logToWrite = "\u001B[95m" + logToWrite + "\u001B[m";
			}

			System.out.println(logToWrite);
		} catch (IOException e) {
			// The fallback line has no timestamp.
			System.out.println("Writing to log failed: " + tag + " - " + msg);
		}
	}

	/**
	 * Prints the current time in milliseconds with a label.
	 * @param text Text to identify the timing of this time.
	 */
	public void time(String text) {
		long time = System.currentTimeMillis();
		System.out.println("Timing: " + time + " - " + text);
	}

	/**
	 * Turns off textual logging.
	 */
	public void turnOffLogging() {
		this.shouldLog = false;
	}

	/**
	 * Will save both the log level and the filter tag that determines which
	 * lines are printed in the log file.
	 */
	public void saveLogSettings() {
		Pref.get().setLogLevel(logLevel);
		Pref.get().setLogTag(logOnlyTag);
	}

	/**
	 * Loads the log level and the filtering text.
	 */
	public void loadLogSettings() {
		logLevel = Pref.get().getLogLevel();

		logOnlyTag = Pref.get().getLogTag();
		// An empty stored tag means no filtering.
		if (logOnlyTag.isEmpty()) {
			logOnlyTag = "All";
		}

		shouldShowPluginCategory = Pref.get().getLogPluginOutput();

	}

	/**
	 * Sets the require log level.
	 *
	 * @param newValue ID of the LogLevel to log up thru.
	 */
	public void setLogLevel(LogLevel newValue) {
		// Only changes memory; saveLogSettings stores it.
		logLevel = newValue.getId();
	}

	/**
	 * Gets the level that we are logging up to.
	 *
	 * @return LogLevel
	 */
	public LogLevel getLogLevel() {

		// Any unknown stored id is treated as logging everything.
		switch (logLevel) {
		case 1:
			return LOG_LEVEL_ERROR_ONLY;
		case 2:
			return LOG_LEVEL_NON_ERROR_ONLY;
		case 0:
		default:
			return LOG_LEVEL_ALL;
		}
	}

	/**
	 * Gets all the tag items
	 *
	 * @return ArrayList of Tags
	 */
	public ArrayList<String> getHighlightTags() {
		// Returns the live list, so caller changes affect this Logger.
		return tagsHighlights;
	}

	/**
	 * Sets the tag to log up to.
	 *
	 * @param tag Text of the tag to log up to.
	 */
	public void setLogTag(String tag) {
		// Only changes memory; saveLogSettings stores it.
		logOnlyTag = tag;
	}

	/**
	 * Returns the tag to log up to.
	 *
	 * @return Text of the tag to log up to.
	 */
	public String getLogTag() {
		return logOnlyTag;
	}

	/**
	 * Cleans out the entire log.
	 */
	public void clearLogManually() {
		try {
			// TRUNCATE_EXISTING without CREATE fails when the file does not exist; that failure is
			// only printed.
			Files.write(Paths.get(Api.getBaseDataDir() + File.separator + "log.txt"),
					("--- Manually Cleaned Log File ---" + System.lineSeparator()).getBytes(),
					StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a periodic log cleaning function that runs every 10 minutes and
	 * sanitizes the log file when it is over 400000 bytes.
	 */
	public void startLogGrooming() {
		logGroomer = new Timer();
		// First run after 5 seconds, then every 600000 ms (10 minutes). Files over 400000 bytes
		// are sanitized.
		logGroomer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {

					// Set before the size check so writeLog drops lines during the whole run.
					isSanitizingLogHack.set(true);

					System.out.println("Running loghack...");
					long size = Files.size(Paths.get(Api.getBaseDataDir() + File.separator + "log.txt"));
					if (size > 400000) {
						FileUtil.sanitizeFile(LOG_PATH.toString());
					}

					isSanitizingLogHack.set(false);
				} catch (Exception e) {
					// Reset here as well, so a failed run does not block logging for good.
					isSanitizingLogHack.set(false);
					// Untagged and after the reset, so this line bypasses the filters and is
					// written.
					Logger.get().logError("Could not analyze log file and sanitize the log file during grooming.");
				}
			}
		}, 5000L, 600000L);
	}
}
