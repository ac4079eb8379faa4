package app.utils;

import app.core.logging.Logger;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/**
 * Loads the images bundled under /resources/ once and hands out the cached copies.
 */
public class ImagePool {

	private static final String RESOURCE_FOLDER = "/resources/";

	private static ImagePool instance;

	private final ConcurrentHashMap<String, Image> images = new ConcurrentHashMap<>();

	private ImagePool() {
	}

	public static synchronized ImagePool get() {
		if (instance == null) {
			instance = new ImagePool();
		}
		return instance;
	}

	/**
	 * Returns the bundled image with the given file name in its own size.
	 *
	 * @param name file name inside /resources/, e.g. "androidicon.png"
	 */
	public Image getImage(String name) {
		return images.computeIfAbsent(name, key -> load(key, 0, 0));
	}

	/**
	 * Returns the bundled image with the given file name scaled to fit the given size, keeping its
	 * ratio.
	 */
	public Image getImage(String name, double width, double height) {
		return images.computeIfAbsent(name + "@" + width + "x" + height, key -> load(name, width, height));
	}

	private Image load(String name, double width, double height) {
		try (InputStream in = ImagePool.class.getResourceAsStream(RESOURCE_FOLDER + name)) {
			if (in != null) {
				return new Image(in, width, height, true, true);
			}
			Logger.get().logError(Logger.TAG_TOOLS, "Image not found: " + RESOURCE_FOLDER + name);
		} catch (Exception e) {
			Logger.get().logError(Logger.TAG_TOOLS, "Could not load image " + name + ": " + e.getMessage());
		}
		return new WritableImage(1, 1);
	}
}
