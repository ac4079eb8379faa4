/*
 * Checks message lookup through the static locale held by Messages: a known key gives its text,
 * and a missing key comes back between exclamation marks. It also checks a German translation, an
 * unlisted language falling back to English, and placeholder substitution.
 */
package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MessagesTest {

	/**
	 * Tests change the shared static locale, so it is reset to English after each one, keeping the
	 * English expectations of the other tests valid whatever order they run in.
	 */
	@AfterEach
	void restoreLocale() {
		Messages.currentLocale = new Locale("en");
	}

	@Test
	void knownKeyGivesItsTextAndMissingKeyGivesMarker() {
		assertEquals("Cancel", Messages.getString("General_cancel"));
		assertEquals("!No.such_key!", Messages.getString("No.such_key"));
	}

	@Test
	void chosenLanguageShowsItsOwnLetters() {
		Messages.currentLocale = new Locale("de");
		assertEquals("Überspringen", Messages.getString("General_skip"));
	}

	@Test
	void languageWithoutOwnFileFallsBackToEnglish() {
		Messages.currentLocale = new Locale("it");
		assertEquals("Cancel", Messages.getString("General_cancel"));
	}

	@Test
	void placeholderIsReplaced() {
		assertEquals("This action is unknown to this version of the program (type CAFÉ).",
				Messages.getString("ActionFactory.msg_unknown_action", "CAFÉ"));
	}
}
