package app.utils;

import app.core.localevents.AppIsClosingMessage;
import app.core.localevents.CloseAppGracefullyEvent;
import app.core.logging.Logger;
import app.mainscreen.MainStage;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Operating system checks and the system tray icon.
 */
public class OSUtils {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	/**
	 * @return true when running on macOS
	 */
	public static boolean isMacOs() {
		return OS_NAME.contains("mac");
	}

	/**
	 * @return true when running on Windows
	 */
	public static boolean isWindowsOs() {
		return OS_NAME.contains("win");
	}

	/**
	 * Adds the tray icon with an Open and an Exit entry. Clicking the icon (or its balloon message)
	 * shows the main window. Only one icon is ever added, because other code reads the first tray
	 * icon to show balloon messages. Called on a background thread.
	 */
	public static synchronized void addSystemTrayBehaviour() {
		try {
			if (!SystemTray.isSupported()) {
				Logger.get().log(Logger.TAG_INIT, "System tray is not supported on this system.");
				return;
			}

			SystemTray tray = SystemTray.getSystemTray();
			if (tray.getTrayIcons().length > 0) {
				return;
			}

			BufferedImage image;
			try (InputStream in = OSUtils.class.getResourceAsStream("/resources/androidicon.png")) {
				image = in != null ? ImageIO.read(in) : null;
			}
			if (image == null) {
				image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			}

			ActionListener openListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (MainStage.ref != null) {
						MainStage.ref.showTouchPortal();
					}
				}
			};

			PopupMenu popup = new PopupMenu();
			MenuItem openItem = new MenuItem("Open");
			openItem.addActionListener(openListener);
			popup.add(openItem);

			MenuItem exitItem = new MenuItem("Exit");
			exitItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					PubSub.get().post(new AppIsClosingMessage());
					PubSub.get().post(new CloseAppGracefullyEvent());
				}
			});
			popup.add(exitItem);

			String title = MainStage.ref != null ? MainStage.ref.getTitle() : "";
			TrayIcon trayIcon = new TrayIcon(image, title, popup);
			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(openListener);
			tray.add(trayIcon);
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_INIT, "Could not add the system tray icon: " + e.getMessage());
		}
	}
}
