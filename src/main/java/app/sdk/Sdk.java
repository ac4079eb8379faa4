package app.sdk;

import app.core.api.Api;
import app.core.api.actions.ActionInfo;
import app.core.dynamictext.DynamicText;
import app.core.logging.Logger;
import app.core.states.StateAwareness;
import app.core.states.StateAwarenessManager;
import app.core.states.StateInfo;
import app.sdk.localmessages.SendClosePluginMessage;
import app.utils.OSUtils;
import app.utils.PubSub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;

/**
 * The plugin system. Each plugin is a folder in the plugins folder of the data folder with a
 * description file (entry.tp) that names its categories, actions, events, states, settings and
 * the command that starts its program. The program connects to 127.0.0.1 on {@link #PORT}, pairs
 * with its id and then talks one JSON object per line (see PluginCommunicationInstanceThread).
 * The Sdk loads the descriptions, starts the programs, accepts their connections, offers their
 * actions and events to the editors and closes them when the application closes.
 */
public class Sdk {

	public static final int SDK_VERSION = 3;
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 45600;
	/** Category numbers of plugins start here, well above the built-in ones (1 to 17). */
	private static final int FIRST_CATEGORY_ID = 100;
	/** How long closing waits for the plugins to end by themselves before ending them. */
	private static final long CLOSE_WAIT_MILLIS = 1000;

	private static Sdk instance;

	private final CopyOnWriteArrayList<Plugin> plugins = new CopyOnWriteArrayList<>();
	private final CopyOnWriteArrayList<PluginCommunicationInstanceThread> instances = new CopyOnWriteArrayList<>();
	private final CopyOnWriteArrayList<DynamicText> variables = new CopyOnWriteArrayList<>();
	/** Categories that got entries in the last loadActions/loadEvents pass, for loadCategories. */
	private final HashSet<Integer> categoriesWithEntries = new HashSet<>();
	private int nextCategoryId = FIRST_CATEGORY_ID;
	private ServerSocket serverSocket;

	private Sdk() {
	}

	public static synchronized Sdk get() {
		if (instance == null) {
			instance = new Sdk();
		}
		return instance;
	}

	public int getSdkVersion() {
		return SDK_VERSION;
	}

	/**
	 * Opens the plugin port, then loads and starts every plugin in the plugins folder. A plugin
	 * whose description is broken is logged and left out.
	 */
	public void start() {
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(HOST, PORT));
			Thread acceptThread = new Thread(this::acceptPlugins, "Plugin connections");
			acceptThread.setDaemon(true);
			acceptThread.start();
			Logger.get().log(Logger.TAG_PLUGIN, "Listening for plugins on " + HOST + ":" + PORT);
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_PLUGIN, "Could not open the plugin port " + PORT + ", plugins cannot connect: " + e.getMessage());
		}

		File[] folders = new File(Api.getPluginsDir()).listFiles(File::isDirectory);
		if (folders == null) {
			return;
		}
		for (File folder : folders) {
			if (new File(folder, Plugin.DESCRIPTION_FILE).exists()) {
				try {
					loadPlugin(folder);
				} catch (IOException e) {
					Logger.get().logError(Logger.TAG_PLUGIN, "Skipping plugin: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Loads and starts the plugin that was just unpacked into this folder. When its description is
	 * broken the plugin is refused: its folder is removed again and the reason is thrown.
	 */
	public void installPlugin(File folder) throws IOException {
		try {
			loadPlugin(folder);
		} catch (IOException e) {
			if (new File(Api.getPluginsDir()).getCanonicalFile().equals(folder.getCanonicalFile().getParentFile())) {
				FileUtils.deleteDirectory(folder);
			}
			throw e;
		}
	}

	private void loadPlugin(File folder) throws IOException {
		Plugin plugin;
		synchronized (this) {
			plugin = new Plugin(folder, () -> nextCategoryId++);
		}
		Plugin old = getPluginById(plugin.getId());
		if (old != null) {
			stopPlugin(old);
		}
		plugins.add(plugin);
		registerStates(plugin);
		Logger.get().log(Logger.TAG_PLUGIN, "Loaded plugin " + plugin.getId() + " (" + plugin.getName() + ") from " + folder.getAbsolutePath());
		startProcess(plugin);
	}

	/**
	 * Registers the states the description declares, each with its dynamic text.
	 */
	private void registerStates(Plugin plugin) {
		for (PluginCategory category : plugin.getCategories()) {
			for (Map.Entry<StateInfo, String> state : category.getStates().entrySet()) {
				StateAwarenessManager.getInstance().registerState(state.getKey(), state.getValue());
				DynamicText dynamicText = new DynamicText(state.getKey().id, state.getKey().prettyName, "${value:" + state.getKey().id + "}");
				category.getDynamicTexts().add(dynamicText);
				addVariable(dynamicText, plugin.getId(), false);
			}
		}
		StateAwarenessManager.getInstance().reloadOtherStatesList();
	}

	/**
	 * Runs the start command of the plugin in its folder through the system shell. What the
	 * program prints goes to the log.
	 */
	private void startProcess(Plugin plugin) {
		if (plugin.getStartCmd().trim().isEmpty()) {
			return;
		}
		try {
			Process process = shellCommand(plugin.getStartCmd(), plugin.getFolder()).start();
			plugin.setProcess(process);
			Thread output = new Thread(() -> {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line; (line = reader.readLine()) != null;) {
						Logger.get().log(Logger.TAG_PLUGIN_INSTANCE, plugin.getId() + ": " + line);
					}
				} catch (IOException e) {
					// The process ended.
				}
				Logger.get().log(Logger.TAG_PLUGIN, "Plugin " + plugin.getId() + " ended");
			}, "Plugin " + plugin.getId());
			output.setDaemon(true);
			output.start();
			Logger.get().log(Logger.TAG_PLUGIN, "Started plugin " + plugin.getId() + ": " + plugin.getStartCmd());
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_PLUGIN, "Could not start plugin " + plugin.getId() + ": " + e.getMessage());
		}
	}

	/**
	 * @return a builder that runs the command line through the system shell in this folder, with
	 *         error output joined to the output
	 */
	static ProcessBuilder shellCommand(String command, File folder) {
		ProcessBuilder builder = OSUtils.isWindowsOs() ? new ProcessBuilder("cmd", "/c", command) : new ProcessBuilder("sh", "-c", command);
		return builder.directory(folder).redirectErrorStream(true);
	}

	private void acceptPlugins() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				PluginCommunicationInstanceThread connection = new PluginCommunicationInstanceThread(socket) {
					@Override
					public void run() {
						super.run();
						closeGracefully();
						instances.remove(this);
					}
				};
				instances.add(connection);
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					Logger.get().logError(Logger.TAG_PLUGIN, "Could not accept a plugin connection: " + e.getMessage());
				}
			}
		}
	}

	private void stopPlugin(Plugin plugin) {
		PubSub.get().post(new SendClosePluginMessage(plugin.getId()));
		endProcess(plugin, System.currentTimeMillis() + CLOSE_WAIT_MILLIS);
		plugins.remove(plugin);
		for (PluginCategory category : plugin.getCategories()) {
			variables.removeAll(category.getDynamicTexts());
		}
		variables.removeAll(plugin.getDynamicCreatedVariables());
	}

	private void endProcess(Plugin plugin, long waitUntil) {
		Process process = plugin.getProcess();
		if (process == null) {
			return;
		}
		try {
			process.waitFor(Math.max(0, waitUntil - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}

	/**
	 * Asks every plugin to close itself. The message is written to each connection before this
	 * returns: closing the program calls this while the event bus still delivers the close event,
	 * and the bus would hold a message posted then until after the program ended.
	 */
	public void stopAllPlugins() {
		for (Plugin plugin : plugins) {
			SendClosePluginMessage message = new SendClosePluginMessage(plugin.getId());
			for (PluginCommunicationInstanceThread connection : instances) {
				connection.onSendClosePluginMessage(message);
			}
		}
	}

	/**
	 * Ends the plugin programs that did not close themselves, closes every connection and the
	 * plugin port.
	 */
	public void killAll() {
		long waitUntil = System.currentTimeMillis() + CLOSE_WAIT_MILLIS;
		for (Plugin plugin : plugins) {
			endProcess(plugin, waitUntil);
		}
		for (PluginCommunicationInstanceThread connection : instances) {
			connection.closeGracefully();
		}
		instances.clear();
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				Logger.get().logError(Logger.TAG_PLUGIN, "Could not close the plugin port: " + e.getMessage());
			}
		}
	}

	/**
	 * @return the loaded plugin with this id, or null
	 */
	public Plugin getPluginById(String id) {
		for (Plugin plugin : plugins) {
			if (plugin.getId().equalsIgnoreCase(id)) {
				return plugin;
			}
		}
		return null;
	}

	public ArrayList<Plugin> getPlugins() {
		return new ArrayList<>(plugins);
	}

	/**
	 * @return the dynamic texts of every plugin state
	 */
	public ArrayList<DynamicText> getVariables() {
		return new ArrayList<>(variables);
	}

	/**
	 * Adds the dynamic text of a plugin state, replacing one with the same id. A text the plugin
	 * created while running is also listed with the plugin.
	 */
	public void addVariable(DynamicText dynamicText, String pluginId, boolean createdByPlugin) {
		variables.removeIf(variable -> variable.getId().equals(dynamicText.getId()));
		variables.add(dynamicText);
		Plugin plugin = getPluginById(pluginId);
		if (createdByPlugin && plugin != null) {
			plugin.getDynamicCreatedVariables().removeIf(variable -> variable.getId().equals(dynamicText.getId()));
			plugin.getDynamicCreatedVariables().add(dynamicText);
		}
	}

	public void removeVariable(String id, String pluginId) {
		variables.removeIf(variable -> variable.getId().equals(id));
		Plugin plugin = getPluginById(pluginId);
		if (plugin != null) {
			plugin.getDynamicCreatedVariables().removeIf(variable -> variable.getId().equals(id));
			for (PluginCategory category : plugin.getCategories()) {
				category.getDynamicTexts().removeIf(variable -> variable.getId().equals(id));
			}
		}
	}

	/**
	 * Replaces the code of every plugin dynamic text in the text with the current value of its
	 * state.
	 */
	public String replaceStateIdsWithValue(String text) {
		if (text == null) {
			return null;
		}
		for (DynamicText variable : variables) {
			if (text.contains(variable.getCode())) {
				StateAwareness<?> state = StateAwarenessManager.getInstance().getStateById(variable.getId());
				if (state != null && state.get() instanceof String) {
					text = text.replace(variable.getCode(), (String) state.get());
				}
			}
		}
		return text;
	}

	/**
	 * Tells every plugin that the device shows another page.
	 */
	public void notifyPluginsPageChanged(String page) {
		PubSub.get().post(new PluginBroadcastMessage(PluginBroadcastMessage.EVENT_PAGE_CHANGE, page));
	}

	/**
	 * Adds the editor entries of every plugin action. While searching only entries whose name or
	 * category contains the (lower case) key are added; holdCapableOnly keeps only actions that
	 * can be held.
	 */
	public void loadActions(ArrayList<ActionInfo> actions, boolean isSearching, String searchKey, boolean holdCapableOnly) {
		for (Plugin plugin : plugins) {
			for (PluginCategory category : plugin.getCategories()) {
				for (ActionInfo info : category.getActions()) {
					if ((!holdCapableOnly || (Boolean) info.getArgs()[9]) && matches(info, category, isSearching, searchKey)) {
						actions.add(info);
						categoriesWithEntries.add(category.getCatId());
					}
				}
			}
		}
	}

	/**
	 * Adds the editor entries of every plugin event, with the same search rule as loadActions.
	 */
	public void loadEvents(ArrayList<ActionInfo> actions, boolean isSearching, String searchKey) {
		for (Plugin plugin : plugins) {
			for (PluginCategory category : plugin.getCategories()) {
				for (ActionInfo info : category.getEvents()) {
					if (matches(info, category, isSearching, searchKey)) {
						actions.add(info);
						categoriesWithEntries.add(category.getCatId());
					}
				}
			}
		}
	}

	private boolean matches(ActionInfo info, PluginCategory category, boolean isSearching, String searchKey) {
		return !isSearching || info.getName().toLowerCase().contains(searchKey) || category.getName().toLowerCase().contains(searchKey);
	}

	/**
	 * Adds a category node for each plugin category that got entries from the loadActions and
	 * loadEvents calls just before, unless the user hid it in the editor. The editor then hangs
	 * the entries under these nodes.
	 */
	public void loadCategories(Stage stage, TreeItem<ActionInfo> rootNode, boolean isSearching, boolean holdCapableOnly) {
		for (Plugin plugin : plugins) {
			for (PluginCategory category : plugin.getCategories()) {
				if (categoriesWithEntries.contains(category.getCatId()) && shouldShowCategory(stage, category.getName())) {
					ImageView icon = new ImageView();
					if (category.getIconFile() != null && category.getIconFile().exists()) {
						icon.setImage(new Image(category.getIconFile().toURI().toString(), 16, 16, true, true));
					}
					rootNode.getChildren().add(new TreeItem<>(new ActionInfo(category.getName(), category.getCatId(), icon)));
				}
			}
		}
		categoriesWithEntries.clear();
	}

	/**
	 * Both editors (TouchButtonStage, FlowEditorStage) have a public shouldShowCategory(String);
	 * it is called by name so the plugin system does not depend on the editors.
	 */
	private boolean shouldShowCategory(Stage stage, String name) {
		try {
			return (Boolean) stage.getClass().getMethod("shouldShowCategory", String.class).invoke(stage, name);
		} catch (ReflectiveOperationException e) {
			return true;
		}
	}
}
