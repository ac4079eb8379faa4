package app.core.api;

import app.core.alert.MessageUtil;
import app.core.connection.ConnectedDeviceInfo;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.utils.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.filechooser.FileSystemView;

/**
 * Used to connect all to all system in one place.
 * 
 */
public class Api {
	
	public static ConnectedDeviceInfo deviceConnected = new ConnectedDeviceInfo();
	
	/**
	 * Cache for getBaseDataDir; a null or empty value makes the next call recompute it.
	 */
	public static String touchPortalBaseDir;
	
	/** The length of the application code. */
	public static final int CODE_LENGTH = 9;
	
	/** The file extension for exported files **/
	public static final String EXPORT_EXTENTION = ".tpz";
	
	public static final String EXTENSION_PAGES = ".tml";
	
	public static final String BASE_TEMPLATE_NAME = "(main)";
	
	/**
	 * Return codes that importPage puts on its Summary.
	 */
	public static final int IMPORT_STATE_SUCCESS = 0;
	public static final int IMPORT_STATE_FAILED = 1;
	public static final int IMPORT_STATE_FILES_EXIST = 2;
	/**
	 * Returned only when an imported page file had to take a numbered name.
	 */
	public static final int IMPORT_STATE_SUCCESS_BUT_RENAMED = 99;
	
	public static final String COMMUNICATION_RESULT_COLUMNS = "KEY_PAGE_LAYOUT_COLUMNS";
	public static final String COMMUNICATION_RESULT_ROWS = "KEY_PAGE_LAYOUT_ROWS";
	public static final String COMMUNICATION_RESULT_PAGE = "COMMUNICATION_RESULT_PAGE";
	public static final String COMMUNICATION_RESULT_CODE = "COMMUNICATION_RESULT_CODE";
	public static final String COMMUNICATION_RESULT_IMAGE = "COMMUNICATION_RESULT_IMAGE";
	public static final String COMMUNICATION_RESULT_IMAGE_NAME = "COMMUNICATION_RESULT_IMAGE_NAME";
	public static final String COMMUNICATION_RESULT_EXRA_STRING = "COMMUNICATION_RESULT_EXRA_STRING";
	public static final String COMMUNICATION_RESULT_MINIMUM_REQUIRED_VERSION_ANDROID = "MIN_A"; // minimum required version of the Android app
	public static final String COMMUNICATION_RESULT_MINIMUM_REQUIRED_VERSION_IOS = "MIN_I"; // minimum required version of the iOS app
	/** The Desktop version code from Api. */
	public static final String COMMUNICATION_RESULT_DESKTOP_VERSION_CODE = "TPDV";
	public static final String COMMUNICATION_RESULT_NEED_PING = "NEED_PING";
	public static final String COMMUNICATION_RESULT_UPDATE_BUTTON = "UPDATE_BUTTON";
	
	public static final String API_REQUEST_PAGE = "getCurrentPage";
	public static final String API_DOWNLOAD_IMAGE = "downloadImage";
	// ==== actions lists 
	public static final int ACTION_LIST_TYPE_ON_PRESS = 1;
	public static final int ACTION_LIST_TYPE_ON_EVENT = 2;
	public static final int ACTION_LIST_TYPE_ON_HOLD = 3;

	/**
	 * Retrieves the directory to the base dir.
	 *
	 * @return directory path
	 */
	public final static String getBaseDataDir() {
		// The path is worked out once and cached in touchPortalBaseDir, so later calls skip the
		// filesystem checks.
		if(touchPortalBaseDir==null||touchPortalBaseDir.isEmpty()) {
			String dir = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
			// A default folder already named like Documents gets only TouchPortal appended, so
			// Documents is never doubled. For example, a default of /home/x becomes
			// /home/x/Documents/TouchPortal.
			if(dir.contains("ocument")) {
				dir += File.separator+"TouchPortal";
			}else {
				dir += File.separator+"Documents"+File.separator+"TouchPortal";
			}
	
			File baseDir = new File(dir);
			// On macOS the Documents path is always used, even when it does not exist yet. On
			// other systems a missing folder falls back to TouchPortal under APPDATA when that is
			// set. The chosen folder is created.
			if( !baseDir.exists() && !OSUtils.isMacOs() && System.getenv("APPDATA") != null) {
				String appdata = System.getenv("APPDATA");
				touchPortalBaseDir = appdata+File.separator+"TouchPortal";
			}else {
				touchPortalBaseDir = baseDir.getAbsolutePath();
			}
			new File(touchPortalBaseDir).mkdirs();
		}
		return touchPortalBaseDir;
	}
	
	/**
	 * Gets the export dir.
	 *
	 * @return the export dir
	 */
	public static final String getExportDir() {
		return getBaseDataDir()+File.separator+"export";
	}
	
	/**
	 * Gets the backup folder, creating it if it does not exist.
	 *
	 * @return the backup folder
	 */
	public static final String getBackupFolder() {
		// Uses the same Documents rule as getBaseDataDir but is never cached. The folder is
		// created on demand, and the result of mkdirs is not checked.
		String dir = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
		if(dir.contains("ocument")) {
			dir += File.separator+"Touch Portal Backups";
		}else {
			dir += File.separator+"Documents"+File.separator+"Touch Portal Backups";
		}

		File baseDir = new File(dir);
		if(!baseDir.exists()) {
			baseDir.mkdirs();
		}
		return baseDir.getAbsolutePath();
	}
	
	/**
	 * Gets the pages directory from the base directory.
	 *
	 * @return the pages dir
	 */
	public static final String getPagesDir() {
		return getBaseDataDir()+File.separator+"pages";
	}
	
	/**
	 * Gets the icon directory from the base directory.
	 *
	 * @return the icons dir
	 */
	public static final String getIconsDir() {
		return getBaseDataDir()+File.separator+"icons";
	}
	
	/**
	 * Gets the icon pack directory from the base directory.
	 * 
	 * @return the icon pack dir
	 */
	public static final String getIconPacksDir() {
		return getBaseDataDir()+File.separator+"iconpacks";
	}
	
	/**
	 * Gets the exported buttons directory from the base directory.
	 *
	 * @return the exported buttons dir
	 */
	public static final String getExportedButtonsDir() {
		return getBaseDataDir()+File.separator+"buttons";
	}
	
	/**
	 * Gets the plugins directory from the base directory.
	 *
	 * @return the plugins dir
	 */
	public static final String getPluginsDir() {
		return getBaseDataDir()+File.separator+"plugins";
	}

	/**
	 * Gets the misc files directory from the base directory.
	 *
	 * @return the misc files dir
	 */
	public static final String getMiscFilesDir() {
		return getBaseDataDir()+File.separator+"misc";
	}

	/**
	 * @return the current time in milliseconds, counted up until no file named by it and the
	 *         extension lies in any of the folders, so copies made in the same millisecond keep
	 *         their own names
	 */
	public static long getFreeFileStamp(String extension, String... folders) {
		long stamp = System.currentTimeMillis();
		while (true) {
			String name = stamp + extension;
			if (Arrays.stream(folders).noneMatch(folder -> new File(folder, name).exists())) {
				return stamp;
			}
			stamp++;
		}
	}
	
	/**
	 * Gets the base directory.
	 *
	 * @return the base directory
	 */
	public static final String getBaseDir() {
		return getBaseDataDir();
	}
	
	/**
	 * Check if connection not allowed by code.
	 *
	 * @param code The application code presented by the client app
	 * @return true, if connection not allowed
	 */
	public static boolean checkIfConnectionNotAllowedByCode(String deviceName, String code) {
		return !Pref.get().isCommunicationAllowedBy(deviceName, code);
	}
	
	public static String getConnectingAppIdCode(String rawMsg) {
		// Takes the three characters at indexes 6 to 8, so rawMsg must be at least 9 characters
		// long.
		return rawMsg.substring(6, 9);
	}

	/**
	 * The format is "u", three digits, three lowercase letters, three digits, three lowercase
	 * letters: 13 characters, for example u482kzq715abc. Each number is 100 to 998. Uniqueness is
	 * not checked against existing ids.
	 */
	public static String getUniqueId() {
		// Generate a unique id.
		Random rnd = new Random();
		String id = "u";
		id+= (rnd.nextInt(899)+100);

		id+= (char)(rnd.nextInt(26) + 'a');
		id+= (char)(rnd.nextInt(26) + 'a');
		id+= (char)(rnd.nextInt(26) + 'a');

		id+= (rnd.nextInt(899)+100);

		id+= (char)(rnd.nextInt(26) + 'a');
		id+= (char)(rnd.nextInt(26) + 'a');
		id+= (char)(rnd.nextInt(26) + 'a');
		return id;
	}
	
	/**
	 * Unpacks the bundled default icon pack into the icon packs directory.
	 */
	public static void createDefaultIconPack() {
		// Reading from the classpath is tried first; a plain file at the resource URL's path is
		// the fallback.
		InputStream input = MainStage.class.getResourceAsStream("/resources/default_icons.png");
		if(input == null) {
			File iconpackfile = new File(MainStage.class.getResource("/resources/default_icons.png").getFile());
			if(iconpackfile==null||!iconpackfile.exists())
				return;			
			try {
				input = new FileInputStream(iconpackfile);
			} catch (FileNotFoundException e1) {}
		}
		if(input!=null) {
			// The bundled .png resource is read as a zip archive and unpacked into this folder.
			File outputfolder = new File(getIconPacksDir()+"/touch_portal_flat_white_iconpack");
			outputfolder.mkdirs();
			// The pack is unpacked only while the folder holds fewer than 4 entries, so an
			// existing pack is not rewritten on every call.
			if( outputfolder.isDirectory() && outputfolder.list().length<4 ) {
				byte[] buffer = new byte[1024];
				try (ZipInputStream zis = new ZipInputStream(input)) {
					ZipEntry zipEntry = zis.getNextEntry();
					while (zipEntry != null) {
						String fileName = zipEntry.getName();
						File newFile = new File(outputfolder + File.separator + fileName);
						try (FileOutputStream fos = new FileOutputStream(newFile)) {
							int len;
							while ((len = zis.read(buffer)) > 0) {
								fos.write(buffer, 0, len);
							}
						}
						zis.closeEntry();
						zipEntry = zis.getNextEntry();
					}
					zis.closeEntry();
					zis.close();
					
					input.close();
				} catch (IOException e) {
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_importing_icon_packs_error_prefix")+e.getMessage());
					e.printStackTrace();
				}
			}
		}
		// This second close also covers the path where the folder was already filled and the
		// stream was never read.
		try {
			input.close();
		} catch (IOException e) {}
	}
}
