package app.frames;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Every lookup reloads the bundle for whatever currentLocale holds at call time. A missing key
 * returns a marker string and never throws.
 */
public class Messages {
  private static final String BUNDLE_NAME = "app.frames.messages"; //$NON-NLS-1$

  /**
   * Public and mutable: assigning it switches the language of every later lookup.
   */
  public static Locale currentLocale = new Locale("en");

  private Messages() {
  }

  public static String getString(String key) {
    try {
      //get the bundle with the given language
      ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, currentLocale);
      // Java reads the UTF-8 properties files as UTF-8, so the text needs no conversion.
      return bundle.getString(key);

    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  /**
   * Only the literal "$1" is replaced, at every occurrence.
   */
  public static String getString(String key, String replacePlaceholderZero) {
    try {
      //get the bundle with the given language
      ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, currentLocale);
      String value = bundle.getString(key);

      //replace $1 with parameter value
      return value.replace("$1", replacePlaceholderZero);

    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
