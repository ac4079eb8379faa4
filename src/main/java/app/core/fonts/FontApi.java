/*
 * Keeps a fixed table of short font names mapped to TPFont entries, filled once in a static block.
 * Callers can list the short names, led by DEFAULT, or translate one into its entry's full name.
 */
package app.core.fonts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * list of names of fonts in directory that are used internally in generating fonts
 */
public class FontApi {

	public static final String DEFAULT = "Default";
	/**
	 * A HashMap, so key iteration order, and thus the listed order, is not the insertion order.
	 */
	private static HashMap<String, TPFont> fonts = new HashMap<>();

	static {
		fonts.put("Abril", new TPFont("Abril", "Abril Fatface", "AbrilFatfaceRegular.ttf"));
		fonts.put("Crimson", new TPFont("Crimson", "Crimson Text", "CrimsonTextRegular.ttf"));
		fonts.put("Dancing", new TPFont("Dancing", "Dancing Script", "DancingScriptBold.ttf"));
		fonts.put("Indie Flower", new TPFont("Indie Flower", "Indie Flower", "IndieFlowerRegular.ttf"));
		fonts.put("Open Sans", new TPFont("Open Sans", "Open Sans Condensed Light", "OpenSansCondensedLight.ttf"));
		fonts.put("Quicksand", new TPFont("Quicksand", "Quicksand", "QuicksandRegular.ttf"));
		fonts.put("Roboto Slab", new TPFont("Roboto Slab", "Roboto Slab", "RobotoSlabRegular.ttf"));
		fonts.put("Saira", new TPFont("Saira", "Saira ExtraCondensed SemiBold", "SairaExtraCondensedSemiBold.ttf"));
		fonts.put("Shadows Into Light", new TPFont("Shadows Into Light", "Shadows Into Light", "ShadowsIntoLightRegular.ttf"));
		fonts.put("Syne Mono", new TPFont("Syne Mono", "Syne Mono", "SyneMonoRegular.ttf"));
	}

    /**
     * Scans entries case-insensitively, so "quicksand" matches "Quicksand"; unknown names, null,
     * and DEFAULT itself fall back to "Roboto".
     */
    public static String translateFontSimpleNameToCssName(String simpleFontFamily) {
		for(Map.Entry<String, TPFont> pair : fonts.entrySet()) {
			if(pair.getKey().equalsIgnoreCase(simpleFontFamily)) {
				return pair.getValue().getFullName();
			}			
		}
		return "Roboto";
    }

    public static ArrayList<String> getAvailableFontsInSimpleNames() {
		ArrayList<String> listOfFonts = new ArrayList<>();
		// DEFAULT is listed first but has no map entry; each call builds a fresh list of eleven
		// names.
		listOfFonts.add(DEFAULT);
		for(String simplename : fonts.keySet()) {
			listOfFonts.add(simplename);
		}
		return listOfFonts;		
	}
}
