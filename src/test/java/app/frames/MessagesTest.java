package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MessagesTest {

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
	void languageWithoutOwnFileFallsBackToEnglish() {
		Messages.currentLocale = new Locale("nl");
		assertEquals("Cancel", Messages.getString("General_cancel"));
	}

	@Test
	void placeholderIsReplaced() {
		assertEquals("This action is unknown to this version of the program (type X_TYPE).",
				Messages.getString("ActionFactory.msg_unknown_action", "X_TYPE"));
	}
}
