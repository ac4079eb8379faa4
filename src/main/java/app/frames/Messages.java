package app.frames;

import java.io.UnsupportedEncodingException;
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
      // Re-encoding the bundle text as ISO-8859-1 bytes and decoding them as UTF-8 recovers text
      // that the properties file stored as UTF-8.
      String value = bundle.getString(key);

      //convert the string from properties format
      return new String(value.getBytes("ISO-8859-1"), "UTF-8");

    } catch (MissingResourceException e) {
      return '!' + key + '!';
    } catch (UnsupportedEncodingException e) {
      return "** Invalid markup **";
    }
  }

  /**
   * Only the literal "$1" is replaced, at every occurrence. This happens before the byte
   * conversion, so the argument is converted too.
   */
  public static String getString(String key, String replacePlaceholderZero) {
    try {
      //get the bundle with the given language
      ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, currentLocale);
      String value = bundle.getString(key);

      //replace $1 with parameter value
      value = value.replace("$1", replacePlaceholderZero);

      //convert the string from properties format
      return new String(value.getBytes("ISO-8859-1"), "UTF-8");

    } catch (MissingResourceException e) {
      return '!' + key + '!';
    } catch (UnsupportedEncodingException e) {
      return "** Invalid markup **";
    }
  }
}
