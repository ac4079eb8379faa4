package app.utils;

import java.util.Locale;

/**
 * Maps the language names offered during onboarding to locales.
 */
public class LanguageUtil {

	/**
	 * Returns the locale of a language name such as "Deutsch" or "English", ignoring case. An
	 * unknown name gives English.
	 */
	public static Locale getLocaleFromString(String languageName) {
		if (languageName == null) {
			return new Locale("en");
		}

		switch (languageName.trim().toLowerCase(Locale.ROOT)) {
		case "nederlands":
			return new Locale("nl");
		case "francais":
			return new Locale("fr");
		case "espanol":
			return new Locale("es");
		case "deutsch":
			return new Locale("de");
		case "portuguese":
			return new Locale("pt");
		case "turkish":
			return new Locale("tr");
		case "english":
		default:
			return new Locale("en");
		}
	}
}
