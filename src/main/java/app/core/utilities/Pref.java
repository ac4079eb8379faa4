package app.core.utilities;

import app.core.api.Api;
import app.core.logging.Logger;
import app.integrations.obs.OBSUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings of the program, kept in preferences.properties in the data folder. Every change is
 * written to the file at once, so the values are there again after a restart.
 * <br><br>
 * The first Pref is built from Logger's constructor, before the user interface exists. Building
 * it must therefore not log: that would ask for the Logger that is being built.
 */
public class Pref {

	private static final String FILE_NAME = "preferences.properties";

	private static final String KEY_PORT_ONE = "portOne";
	private static final String KEY_PORT_TWO = "portTwo";
	private static final String KEY_PORT_USB = "portUsb";
	private static final String KEY_LAST_USED_CONNECTION_TYPE = "lastUsedConnectionType";
	private static final String KEY_OBS_IP = "obsIp";
	private static final String KEY_OBS_PORT = "obsPort";
	private static final String KEY_OBS_PASSWORD = "obsPassword";
	private static final String KEY_OBS_AUTO_START = "obsAutoStart";
	private static final String KEY_TWITCH_HOST = "twitchHost";
	private static final String KEY_DEFAULT_PAGE = "defaultPage";
	private static final String KEY_AUTO_CREATE_BACK_BUTTONS = "autoCreateBackButtons";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_FIRST_TIME_START = "firstTimeStart";
	private static final String KEY_FIRST_TIME_CLOSE = "firstTimeClose";
	private static final String KEY_WINDOW_X = "windowX";
	private static final String KEY_WINDOW_Y = "windowY";
	private static final String KEY_LOG_LEVEL = "logLevel";
	private static final String KEY_LOG_TAG = "logTag";
	private static final String KEY_LOG_PLUGIN_OUTPUT = "logPluginOutput";
	private static final String KEY_CATEGORY_VISIBILITIES = "categoryVisibilities";
	private static final String KEY_COLLAPSED_ACTIONS = "collapsedActions";
	private static final String KEY_LAST_USED_ICON_PACK = "lastUsedIconPack";
	private static final String KEY_LAST_PATH_ICON = "lastPathIcon";
	private static final String KEY_LAST_PATH_BACKGROUND = "lastPathBackground";
	private static final String KEY_LAST_PATH_PAGE_IMPORT = "lastPathPageImport";
	private static final String KEY_LAST_PATH_FILE_IO = "lastPathFileIo";
	private static final String KEY_GLOBAL_STATES_LIST_STYLE = "globalStatesListStyle";
	private static final String KEY_LAST_DEVICE_ANDROID_VERSION = "lastConnectedDeviceAndroidAppVersion";
	private static final String KEY_SKIP_FIREWALL_CHECK = "skipFirewallCheck";
	private static final String KEY_SECURED_CLIENT_CONNECTION = "securedClientConnection";
	private static final String KEY_ALLOWED_APP_IDS = "allowedAppIds";
	private static final String KEY_HUE_BRIDGE_IP = "hueBridgeIp";
	private static final String KEY_HUE_USER_NAME = "hueUserName";
	private static final String KEY_XSPLIT_PORT = "xsplitPort";
	private static final String KEY_SLOBS_HOST = "slobsHost";
	private static final String KEY_SLOBS_PORT = "slobsPort";
	private static final String KEY_SLOBS_TOKEN = "slobsToken";
	private static final String KEY_TWITTER_API_URL = "twitterApiUrl";
	private static final String KEY_TWITTER_CONSUMER_KEY = "twitterConsumerKey";
	private static final String KEY_TWITTER_CONSUMER_SECRET = "twitterConsumerSecret";
	private static final String KEY_TWITTER_ACCESS_TOKEN = "twitterAccessToken";
	private static final String KEY_TWITTER_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";
	private static final String KEY_ASSET_GALLERY_URL = "assetGalleryUrl";

	private static final String KEY_ALLOWED_DEVICE_NAME = "deviceName";
	private static final String KEY_ALLOWED_CODE = "code";

	private static volatile Pref instance;

	private final File file;
	private final Properties values = new Properties();

	/**
	 * Reads the stored settings from the data folder. A missing file gives the defaults.
	 */
	Pref() {
		file = new File(Api.getBaseDataDir(), FILE_NAME);
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
				values.load(reader);
			} catch (IOException | IllegalArgumentException e) {
				// Logger may not exist yet, so this goes to the console only.
				System.out.println("Reading the settings failed, using defaults: " + e.getMessage());
			}
		}
	}

	/**
	 * The first call reads the settings file.
	 */
	public static Pref get() {
		if (instance == null) {
			synchronized (Pref.class) {
				if (instance == null) {
					instance = new Pref();
				}
			}
		}
		return instance;
	}

	// ==== connection

	/**
	 * @return port this computer listens on for devices
	 */
	public int getPortOne() {
		return getInt(KEY_PORT_ONE, 12134);
	}

	public void setPortOne(int port) {
		set(KEY_PORT_ONE, String.valueOf(port));
	}

	/**
	 * @return port the device listens on for pages and button updates sent over WiFi
	 */
	public int getPortTwo() {
		return getInt(KEY_PORT_TWO, 8890);
	}

	public void setPortTwo(int port) {
		set(KEY_PORT_TWO, String.valueOf(port));
	}

	/**
	 * @return port forwarded to the device when it is connected by USB
	 */
	public int getPortUsb() {
		return getInt(KEY_PORT_USB, 12135);
	}

	public void setPortUsb(int port) {
		set(KEY_PORT_USB, String.valueOf(port));
	}

	/**
	 * @return "WIFI" or "USB"
	 */
	public String getLastUsedConnectionType() {
		return getString(KEY_LAST_USED_CONNECTION_TYPE, "WIFI");
	}

	public void setLastUsedConnectionType(String type) {
		set(KEY_LAST_USED_CONNECTION_TYPE, type);
	}

	public int getLastConnectedDeviceAndroidAppVersion() {
		return getInt(KEY_LAST_DEVICE_ANDROID_VERSION, 1);
	}

	public void setLastConnectedDeviceAndroidAppVersion(int version) {
		set(KEY_LAST_DEVICE_ANDROID_VERSION, String.valueOf(version));
	}

	/**
	 * @return true when every device must present a code that was allowed before
	 */
	public boolean isSecuredClientConnection() {
		return getBoolean(KEY_SECURED_CLIENT_CONNECTION, false);
	}

	public void setSecuredClientConnection(boolean secured) {
		set(KEY_SECURED_CLIENT_CONNECTION, String.valueOf(secured));
	}

	/**
	 * @return true when this device name was allowed before with this code
	 */
	public synchronized boolean isCommunicationAllowedBy(String deviceName, String code) {
		JSONArray allowed = getAllowedAppIds();
		for (int i = 0; i < allowed.length(); i++) {
			JSONObject entry = allowed.getJSONObject(i);
			if (Objects.equals(entry.optString(KEY_ALLOWED_DEVICE_NAME, null), deviceName)
					&& Objects.equals(entry.optString(KEY_ALLOWED_CODE, null), code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Allows the device with this name and code from now on.
	 */
	public void addAllowedAppId(String deviceName, String code) {
		IOException error;
		synchronized (this) {
			if (isCommunicationAllowedBy(deviceName, code)) {
				return;
			}
			JSONArray allowed = getAllowedAppIds();
			JSONObject entry = new JSONObject();
			entry.put(KEY_ALLOWED_DEVICE_NAME, deviceName);
			entry.put(KEY_ALLOWED_CODE, code);
			allowed.put(entry);
			values.setProperty(KEY_ALLOWED_APP_IDS, allowed.toString());
			error = save();
		}
		logSaveError(error);
	}

	private JSONArray getAllowedAppIds() {
		return new JSONArray(getString(KEY_ALLOWED_APP_IDS, "[]"));
	}

	// ==== OBS

	public String getObsIp() {
		return getString(KEY_OBS_IP, OBSUtils.WEBSOCKETS_DEFAULT_IP);
	}

	public void setObsIp(String ip) {
		set(KEY_OBS_IP, ip);
	}

	public int getObsPort() {
		return getInt(KEY_OBS_PORT, OBSUtils.WEBSOCKETS_DEFAULT_PORT);
	}

	public void setObsPort(int port) {
		set(KEY_OBS_PORT, String.valueOf(port));
	}

	public String getObsPassword() {
		return getString(KEY_OBS_PASSWORD, "");
	}

	public void setObsPassword(String password) {
		set(KEY_OBS_PASSWORD, password);
	}

	/**
	 * @return true when the connection to OBS is made again whenever it is lost
	 */
	public boolean isObsAutoStart() {
		return getBoolean(KEY_OBS_AUTO_START, false);
	}

	public void setObsAutoStart(boolean autoStart) {
		set(KEY_OBS_AUTO_START, String.valueOf(autoStart));
	}

	// ==== Twitch

	/**
	 * @return host[:port] of a server that stands in for Twitch's chat, PubSub and API servers,
	 *         reached over plain ws:// and http://; empty for Twitch's own addresses
	 */
	public String getTwitchHost() {
		return getString(KEY_TWITCH_HOST, "");
	}

	public void setTwitchHost(String host) {
		set(KEY_TWITCH_HOST, host);
	}

	// ==== Philips Hue

	/**
	 * @return address (ip or ip:port) of the paired Hue bridge; empty when none is paired
	 */
	public String getHueBridgeIp() {
		return getString(KEY_HUE_BRIDGE_IP, "");
	}

	public void setHueBridgeIp(String ip) {
		set(KEY_HUE_BRIDGE_IP, ip);
	}

	/**
	 * @return user name the Hue bridge gave when it was paired
	 */
	public String getHueUserName() {
		return getString(KEY_HUE_USER_NAME, "");
	}

	public void setHueUserName(String userName) {
		set(KEY_HUE_USER_NAME, userName);
	}

	// ==== XSplit

	/**
	 * @return port on this computer that the XSplit extension connects to
	 */
	public int getXSplitPort() {
		return getInt(KEY_XSPLIT_PORT, 12136);
	}

	public void setXSplitPort(int port) {
		set(KEY_XSPLIT_PORT, String.valueOf(port));
	}

	// ==== Streamlabs

	public String getSlobsHost() {
		return getString(KEY_SLOBS_HOST, "127.0.0.1");
	}

	public void setSlobsHost(String host) {
		set(KEY_SLOBS_HOST, host);
	}

	public int getSlobsPort() {
		return getInt(KEY_SLOBS_PORT, 59650);
	}

	public void setSlobsPort(int port) {
		set(KEY_SLOBS_PORT, String.valueOf(port));
	}

	/**
	 * @return the token of Streamlabs' remote control settings
	 */
	public String getSlobsToken() {
		return getString(KEY_SLOBS_TOKEN, "");
	}

	public void setSlobsToken(String token) {
		set(KEY_SLOBS_TOKEN, token);
	}

	// ==== Twitter

	/**
	 * @return base address of the Twitter API, without a trailing slash
	 */
	public String getTwitterApiUrl() {
		return getString(KEY_TWITTER_API_URL, "https://api.twitter.com");
	}

	public void setTwitterApiUrl(String url) {
		set(KEY_TWITTER_API_URL, url);
	}

	public String getTwitterConsumerKey() {
		return getString(KEY_TWITTER_CONSUMER_KEY, "");
	}

	public void setTwitterConsumerKey(String key) {
		set(KEY_TWITTER_CONSUMER_KEY, key);
	}

	public String getTwitterConsumerSecret() {
		return getString(KEY_TWITTER_CONSUMER_SECRET, "");
	}

	public void setTwitterConsumerSecret(String secret) {
		set(KEY_TWITTER_CONSUMER_SECRET, secret);
	}

	public String getTwitterAccessToken() {
		return getString(KEY_TWITTER_ACCESS_TOKEN, "");
	}

	public void setTwitterAccessToken(String token) {
		set(KEY_TWITTER_ACCESS_TOKEN, token);
	}

	public String getTwitterAccessTokenSecret() {
		return getString(KEY_TWITTER_ACCESS_TOKEN_SECRET, "");
	}

	public void setTwitterAccessTokenSecret(String secret) {
		set(KEY_TWITTER_ACCESS_TOKEN_SECRET, secret);
	}

	// ==== asset gallery

	/**
	 * @return base address of the asset gallery server, without a trailing slash
	 */
	public String getAssetGalleryUrl() {
		return getString(KEY_ASSET_GALLERY_URL, "https://www.gallery.example/assetsdb");
	}

	public void setAssetGalleryUrl(String url) {
		set(KEY_ASSET_GALLERY_URL, url);
	}

	// ==== pages

	public String getDefaultPage() {
		return getString(KEY_DEFAULT_PAGE, Api.BASE_TEMPLATE_NAME);
	}

	public void setDefaultPage(String pageTitle) {
		set(KEY_DEFAULT_PAGE, pageTitle);
	}

	/**
	 * @return true when new pages get a button back to the main page
	 */
	public boolean shouldAutoCreateBackButtons() {
		return getBoolean(KEY_AUTO_CREATE_BACK_BUTTONS, false);
	}

	public void setAutoCreateBackButtons(boolean autoCreate) {
		set(KEY_AUTO_CREATE_BACK_BUTTONS, String.valueOf(autoCreate));
	}

	// ==== program

	/**
	 * @return language tag such as "nl", or "" when none was chosen
	 */
	public String getLanguage() {
		return getString(KEY_LANGUAGE, "");
	}

	public void setLanguage(String languageTag) {
		set(KEY_LANGUAGE, languageTag);
	}

	/**
	 * @return true until the first start has been completed
	 */
	public boolean isFirstTimeStart() {
		return getBoolean(KEY_FIRST_TIME_START, true);
	}

	public void setFirstTimeStart(boolean firstTimeStart) {
		set(KEY_FIRST_TIME_START, String.valueOf(firstTimeStart));
	}

	/**
	 * @return true until the main window has been closed once
	 */
	public boolean isFirstTimeClose() {
		return getBoolean(KEY_FIRST_TIME_CLOSE, true);
	}

	public void setFirstTimeClose(boolean firstTimeClose) {
		set(KEY_FIRST_TIME_CLOSE, String.valueOf(firstTimeClose));
	}

	/**
	 * @return the last saved position of the main window, x at index 0 and y at index 1
	 */
	public double[] getWindowLocation() {
		return new double[] { getDouble(KEY_WINDOW_X, 300), getDouble(KEY_WINDOW_Y, 100) };
	}

	public void saveWindowLocation(double x, double y) {
		IOException error;
		synchronized (this) {
			values.setProperty(KEY_WINDOW_X, String.valueOf(x));
			values.setProperty(KEY_WINDOW_Y, String.valueOf(y));
			error = save();
		}
		logSaveError(error);
	}

	public boolean isSkipFirewallCheck() {
		return getBoolean(KEY_SKIP_FIREWALL_CHECK, false);
	}

	public void setSkipFirewallCheck(boolean skip) {
		set(KEY_SKIP_FIREWALL_CHECK, String.valueOf(skip));
	}

	// ==== logging

	/**
	 * @return 0 to log everything, 1 errors only, 2 everything but errors
	 */
	public int getLogLevel() {
		return getInt(KEY_LOG_LEVEL, 0);
	}

	public void setLogLevel(int level) {
		set(KEY_LOG_LEVEL, String.valueOf(level));
	}

	/**
	 * @return the only tag to log, or "" for all tags
	 */
	public String getLogTag() {
		return getString(KEY_LOG_TAG, "");
	}

	public void setLogTag(String tag) {
		set(KEY_LOG_TAG, tag);
	}

	public boolean getLogPluginOutput() {
		return getBoolean(KEY_LOG_PLUGIN_OUTPUT, false);
	}

	public void setLogPluginInformation(boolean logPluginOutput) {
		set(KEY_LOG_PLUGIN_OUTPUT, String.valueOf(logPluginOutput));
	}

	// ==== editors

	/**
	 * @return comma separated names of the hidden action categories
	 */
	public String getCategoryVisibilities() {
		return getString(KEY_CATEGORY_VISIBILITIES, "");
	}

	public void setCategoryVisibilities(String hiddenCategories) {
		set(KEY_CATEGORY_VISIBILITIES, hiddenCategories);
	}

	/**
	 * @return one character per category of the action tree, "1" when it is expanded
	 */
	public String getCollapsedActions() {
		return getString(KEY_COLLAPSED_ACTIONS, "");
	}

	public void setCollapsedActions(String collapsed) {
		set(KEY_COLLAPSED_ACTIONS, collapsed);
	}

	public String getLastUsedIconPack(String def) {
		return getString(KEY_LAST_USED_ICON_PACK, def);
	}

	public void setLastUsedIconPack(String iconPack) {
		set(KEY_LAST_USED_ICON_PACK, iconPack);
	}

	public String getLastPathIcon() {
		return getString(KEY_LAST_PATH_ICON, "");
	}

	public void setLastPathIcon(String path) {
		set(KEY_LAST_PATH_ICON, path);
	}

	public String getLastPathBackground() {
		return getString(KEY_LAST_PATH_BACKGROUND, "");
	}

	public void setLastPathBackground(String path) {
		set(KEY_LAST_PATH_BACKGROUND, path);
	}

	public String getLastPathPageImport() {
		return getString(KEY_LAST_PATH_PAGE_IMPORT, "");
	}

	public void setLastPathPageImport(String path) {
		set(KEY_LAST_PATH_PAGE_IMPORT, path);
	}

	public String getLastPathFileIo() {
		return getString(KEY_LAST_PATH_FILE_IO, "");
	}

	public void setLastPathFileIo(String path) {
		set(KEY_LAST_PATH_FILE_IO, path);
	}

	/**
	 * @return 1 to show the states as tiles, 2 as a list
	 */
	public int getGlobalStatesListStyle() {
		return getInt(KEY_GLOBAL_STATES_LIST_STYLE, 1);
	}

	public void setGlobalStatesListStyle(int style) {
		set(KEY_GLOBAL_STATES_LIST_STYLE, String.valueOf(style));
	}

	// ==== storage

	private synchronized String getString(String key, String def) {
		return values.getProperty(key, def);
	}

	private int getInt(String key, int def) {
		try {
			return Integer.parseInt(getString(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private double getDouble(String key, double def) {
		try {
			return Double.parseDouble(getString(key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private boolean getBoolean(String key, boolean def) {
		return Boolean.parseBoolean(getString(key, String.valueOf(def)).trim());
	}

	/**
	 * Stores the value and writes the file. A null value is stored as "", as a folder path from
	 * File.getParent() can be null.
	 */
	private void set(String key, String value) {
		IOException error;
		synchronized (this) {
			values.setProperty(key, value == null ? "" : value);
			error = save();
		}
		logSaveError(error);
	}

	private IOException save() {
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			values.store(writer, null);
			return null;
		} catch (IOException e) {
			return e;
		}
	}

	/**
	 * Logs outside the lock on this Pref, since building the Logger reads from Pref.
	 */
	private void logSaveError(IOException error) {
		if (error != null) {
			Logger.get().logError(Logger.TAG_SETTINGS, "Saving the settings failed: " + error.getMessage());
		}
	}
}
