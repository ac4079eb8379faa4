package app.utils;

import app.core.logging.Logger;

import java.io.InputStream;

import javafx.scene.text.Font;
import javafx.stage.Stage;

/**
 * Loads the fonts bundled under /resources/fonts/ so buttons and styles can use them by family
 * name.
 */
public class FontUtils {

	private static final String FONT_FOLDER = "/resources/fonts/";

	/**
	 * The files of the fonts offered in FontApi, plus Roboto, the default button font.
	 */
	private static final String[] FONT_FILES = { "RobotoRegular.ttf", "AbrilFatfaceRegular.ttf", "CrimsonTextRegular.ttf",
			"DancingScriptBold.ttf", "IndieFlowerRegular.ttf", "OpenSansCondensedLight.ttf", "QuicksandRegular.ttf",
			"RobotoSlabRegular.ttf", "SairaExtraCondensedSemiBold.ttf", "ShadowsIntoLightRegular.ttf", "SyneMonoRegular.ttf" };

	private static boolean isLoaded = false;

	/**
	 * Loads the bundled fonts once per run. Called by each main window before its scene is shown.
	 */
	public static synchronized void setup(Stage stage) {
		if (isLoaded) {
			return;
		}
		isLoaded = true;

		for (String fileName : FONT_FILES) {
			try (InputStream in = FontUtils.class.getResourceAsStream(FONT_FOLDER + fileName)) {
				if (in == null || Font.loadFont(in, 12) == null) {
					Logger.get().logError(Logger.TAG_INIT, "Could not load font " + FONT_FOLDER + fileName);
				}
			} catch (Exception e) {
				Logger.get().logError(Logger.TAG_INIT, "Could not load font " + fileName + ": " + e.getMessage());
			}
		}
	}
}
