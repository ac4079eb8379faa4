package app.utils;

import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.api.ApiUtils;
import app.core.localevents.RestoreFailedEvent;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.NetworkObject;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.sdk.Sdk;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * General helpers: text, layout, network, files, archives and the browser.
 */
public class Tools {

	/**
	 * Milliseconds to wait for the running instance when sending it a message.
	 */
	private static final int RESTORE_CONNECT_TIMEOUT = 2000;

	/**
	 * Files in the data folder that a backup leaves out.
	 */
	private static final String[] BACKUP_EXCLUDED_FILES = { "log.txt", "asset.tmp" };

	/**
	 * @return true when the text is null or holds only white space
	 */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	/**
	 * Blocks the calling thread for the given time. An interrupt ends the wait early and keeps the
	 * thread's interrupt flag set.
	 */
	public static void waitBlockingFor(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns the text between the first start marker and the first end marker after it. Both
	 * markers are plain text, not patterns. Without an end marker the rest of the text is
	 * returned; without a start marker the result is empty.
	 */
	public static String parseFrom(String source, String start, String end) {
		int startIndex = source.indexOf(start);
		if (startIndex < 0) {
			return "";
		}
		startIndex += start.length();

		int endIndex = source.indexOf(end, startIndex);
		if (endIndex < 0) {
			return source.substring(startIndex);
		}
		return source.substring(startIndex, endIndex);
	}

	/**
	 * Turns a grid location into the index of the cell when the grid is read row by row.
	 */
	public static int gridLocationToIndex(GridLocation location, int columns) {
		return location.y * columns + location.x;
	}

	/**
	 * Measures the height of a text wrapped at the given width in the default font family of the
	 * given size.
	 */
	public static double getTextHeight(String text, double wrapWidth, double fontSize) {
		Text measure = new Text(text);
		measure.setFont(Font.font(fontSize));
		measure.setWrappingWidth(wrapWidth);
		return measure.getLayoutBounds().getHeight();
	}

	/**
	 * Sizes a text field to fit its text.
	 */
	public static void autoResizeTextField(TextField field) {
		Text measure = new Text(field.getText());
		measure.setFont(field.getFont());
		double width = Math.max(40, measure.getLayoutBounds().getWidth() + 20);
		field.setPrefWidth(width);
		field.setMinWidth(width);
		field.setMaxWidth(width);
	}

	/**
	 * Shows the wait cursor on the scene while the code runs on the FX thread, and puts the
	 * previous cursor back afterwards.
	 */
	public static void runCodeWaitCursor(Scene scene, Runnable code) {
		final Cursor previous = scene.getCursor();
		scene.setCursor(Cursor.WAIT);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					code.run();
				} finally {
					scene.setCursor(previous);
				}
			}
		});
	}

	/**
	 * Opens the address in the system browser. Runs on a background thread.
	 */
	public static void openWebsite(String url) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						Desktop.getDesktop().browse(new URI(url));
					} else if (OSUtils.isWindowsOs()) {
						new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
					} else if (OSUtils.isMacOs()) {
						new ProcessBuilder("open", url).start();
					} else {
						new ProcessBuilder("xdg-open", url).start();
					}
				} catch (Exception e) {
					Logger.get().logError(Logger.TAG_TOOLS, "Could not open website " + url + ": " + e.getMessage());
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Packs the whole data folder (pages, icons, icon packs, plugins, settings...) into a zip file
	 * in the backup folder, on a background thread. The user is told where the backup went.
	 */
	public static void createBackup(Stage owner) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File baseDir = new File(Api.getBaseDataDir());
				String name = "backup_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".zip";
				File backupFile = new File(Api.getBackupFolder(), name);

				Logger.get().log(Logger.TAG_TOOLS, "Creating backup " + backupFile.getAbsolutePath());
				try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(backupFile))) {
					addFolderToZip(zos, baseDir, "");
					zos.finish();
					MessageUtil.showInfoMessage(Messages.getString("Tools.backup_created") + " " + backupFile.getAbsolutePath());
				} catch (IOException e) {
					Logger.get().logError(Logger.TAG_TOOLS, "Could not create backup: " + e.getMessage());
					MessageUtil.showInfoMessage(Messages.getString("Tools.backup_failed") + " " + e.getMessage());
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static void addFolderToZip(ZipOutputStream zos, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String entryName = prefix + file.getName();
			if (file.isDirectory()) {
				addFolderToZip(zos, file, entryName + "/");
			} else if (!(prefix.isEmpty() && isExcludedFromBackup(file.getName()))) {
				ApiUtils.addFileToZip(zos, file.getAbsolutePath(), entryName);
			}
		}
	}

	private static boolean isExcludedFromBackup(String fileName) {
		for (String excluded : BACKUP_EXCLUDED_FILES) {
			if (excluded.equalsIgnoreCase(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets the user pick an icon pack file (.tpi) and unpacks it into the icon packs folder.
	 *
	 * @return the folder the pack was unpacked into, or null when cancelled or failed
	 */
	public static File triggerImportIconPack(Stage owner) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(Messages.getString("MainFrame.MenuItem_import_icon_pack"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(Messages.getString("Tools.file_type_icon_pack"), "*.tpi"));
		File file = chooser.showOpenDialog(owner);
		if (file == null) {
			return null;
		}
		return importIconPackByFile(file);
	}

	/**
	 * Unpacks an icon pack file into its own folder in the icon packs folder. The folder is named
	 * after the pack's name in its info.txt, or after the file when it has none. May run on a
	 * background thread.
	 *
	 * @return the folder the pack was unpacked into, or null when it failed
	 */
	public static File importIconPackByFile(File file) {
		try {
			File outputFolder = new File(Api.getIconPacksDir(), toFolderName(getIconPackName(file)));
			if (!isInsideDir(outputFolder.getParentFile(), outputFolder)) {
				throw new IOException("Invalid icon pack name: " + outputFolder.getName());
			}
			unzip(file, outputFolder);
			Logger.get().log(Logger.TAG_TOOLS, "Imported icon pack into " + outputFolder.getAbsolutePath());
			return outputFolder;
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_TOOLS, "Could not import icon pack " + file.getAbsolutePath() + ": " + e.getMessage());
			MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_importing_icon_packs_error_prefix") + e.getMessage());
			return null;
		}
	}

	private static String getIconPackName(File file) throws IOException {
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry info = zip.getEntry("info.txt");
			if (info != null) {
				Properties properties = new Properties();
				try (InputStream in = zip.getInputStream(info)) {
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
				String name = properties.getProperty("name", "").trim();
				if (!name.isEmpty()) {
					return name;
				}
			}
		}
		return getBaseName(file);
	}

	/**
	 * Lets the user pick a plugin file (.tpp) and unpacks it into the plugins folder. A package
	 * with its entry.tp at the top gets a folder of its own, named after the file. The plugin is
	 * loaded and started at once; a plugin whose entry.tp is broken is refused with a message.
	 *
	 * @return the chosen file, or null when cancelled or failed
	 */
	public static File triggerImportPlugin(Stage owner) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(Messages.getString("MainFrame.MenuItem_import_plugin"));
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(Messages.getString("Tools.file_type_plugin"), "*.tpp"));
		File file = chooser.showOpenDialog(owner);
		if (file == null) {
			return null;
		}

		try {
			File outputFolder = new File(Api.getPluginsDir());
			String description = "entry.tp";
			try (ZipFile zip = new ZipFile(file)) {
				if (zip.getEntry("entry.tp") != null) {
					outputFolder = new File(outputFolder, toFolderName(getBaseName(file)));
				} else {
					description = zip.stream().map(ZipEntry::getName).filter(name -> name.endsWith("/entry.tp")).findFirst().orElse(description);
				}
			}
			unzip(file, outputFolder);
			Sdk.get().installPlugin(new File(outputFolder, description).getParentFile());
			Logger.get().log(Logger.TAG_PLUGIN, "Imported plugin " + file.getName() + " into " + outputFolder.getAbsolutePath());
			return file;
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_PLUGIN, "Could not import plugin " + file.getAbsolutePath() + ": " + e.getMessage());
			MessageUtil.showErrorMessage(Messages.getString("Tools.plugin_import_failed") + " " + e.getMessage());
			return null;
		}
	}

	private static String getBaseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	private static String toFolderName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * Unpacks a zip file into the folder. Entries that would land outside the folder are refused.
	 */
	private static void unzip(File zipFile, File outputFolder) throws IOException {
		outputFolder.mkdirs();
		try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipFile.toPath()))) {
			ZipEntry entry = zis.getNextEntry();
			if (entry == null) {
				throw new IOException("The file is empty or not a package: " + zipFile.getName());
			}
			while (entry != null) {
				File newFile = new File(outputFolder, entry.getName());
				if (!isInsideDir(outputFolder, newFile)) {
					throw new IOException("Entry is outside of the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					newFile.mkdirs();
				} else {
					newFile.getParentFile().mkdirs();
					Files.copy(zis, newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				zis.closeEntry();
				entry = zis.getNextEntry();
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * @return the first IPv4 address of an active interface that is not loopback, or 127.0.0.1
	 */
	public static String getLocalIp() {
		for (NetworkObject networkObject : getLocalIpAddresses()) {
			if (!isLoopback(networkObject.getIp())) {
				return networkObject.getIp();
			}
		}
		return "127.0.0.1";
	}

	/**
	 * Lists one entry per IPv4 address of every active, non-virtual network interface. Loopback
	 * addresses come last.
	 */
	public static ArrayList<NetworkObject> getLocalIpAddresses() {
		ArrayList<NetworkObject> result = new ArrayList<>();
		ArrayList<NetworkObject> loopback = new ArrayList<>();
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp() || networkInterface.isVirtual()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!(address instanceof Inet4Address)) {
						continue;
					}
					NetworkObject networkObject = new NetworkObject(address.getHostAddress(), networkInterface.getDisplayName());
					if (address.isLoopbackAddress()) {
						loopback.add(networkObject);
					} else {
						result.add(networkObject);
					}
				}
			}
		} catch (SocketException e) {
			Logger.get().logError(Logger.TAG_CONNECTION, "Could not list network interfaces: " + e.getMessage());
		}
		result.addAll(loopback);
		return result;
	}

	private static boolean isLoopback(String ip) {
		return ip.startsWith("127.");
	}

	/**
	 * Returns the network interface the server uses: the one saved in the "usedNetworkInterface"
	 * setting when it is still present, else the first one listed. Never null: without any
	 * interface the loopback address is returned.
	 */
	public static NetworkObject getCurrentNetworkInterface() {
		ArrayList<NetworkObject> interfaces = getLocalIpAddresses();
		String saved = SettingsUtil.getInstance().getSetting("usedNetworkInterface", "");

		if (!saved.isEmpty()) {
			NetworkObject savedObject = NetworkObject.parse(saved);
			for (NetworkObject networkObject : interfaces) {
				if (networkObject.toString().equals(saved)) {
					return networkObject;
				}
			}
			if (savedObject != null) {
				for (NetworkObject networkObject : interfaces) {
					if (networkObject.getIp().equals(savedObject.getIp())) {
						return networkObject;
					}
				}
			}
		}

		if (!interfaces.isEmpty()) {
			return interfaces.get(0);
		}
		return new NetworkObject("127.0.0.1", "loopback");
	}

	/**
	 * Sends a message line to the instance that is already running, on the address and port this
	 * instance would use. When it cannot be reached, a RestoreFailedEvent is posted: the port is
	 * then held by another program.
	 */
	public static void sendMessageRestore(String msg) {
		String ip = getCurrentNetworkInterface().getIp();
		int port = Pref.get().getPortOne();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, port), RESTORE_CONNECT_TIMEOUT);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			writer.println(msg);
			Logger.get().log(Logger.TAG_CONNECTION, "Sent '" + msg + "' to the running instance on " + ip + ":" + port);
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_CONNECTION, "Could not reach the running instance on " + ip + ":" + port + ": " + e.getMessage());
			PubSub.get().post(new RestoreFailedEvent());
		}
	}

	/**
	 * Stops the auto-repeat of the spinner's arrow buttons, so a change handler that takes long or
	 * opens a dialog does not keep stepping the value.
	 *
	 * @return false when the spinner has no value, so the change must be ignored
	 */
	public static boolean stopSpinner(Spinner<Integer> spinner) {
		if (spinner.getValue() == null) {
			return false;
		}
		releaseArrowButtons(spinner);
		return true;
	}

	/**
	 * Same as {@link #stopSpinner(Spinner)} for spinners of decimal numbers.
	 */
	public static boolean stopDoubleSpinner(Spinner<Double> spinner) {
		if (spinner.getValue() == null) {
			return false;
		}
		releaseArrowButtons(spinner);
		return true;
	}

	private static void releaseArrowButtons(Spinner<?> spinner) {
		for (String selector : new String[] { ".increment-arrow-button", ".decrement-arrow-button" }) {
			Node arrow = spinner.lookup(selector);
			if (arrow != null) {
				arrow.fireEvent(new MouseEvent(MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
						false, false, false, false, true, false, false, false, false, false, null));
			}
		}
	}
}
