/*
 * Tests how BaseAction picks its colours. An action with a colour index takes the entry at that
 * index from the current theme's primary and dark arrays, wrapping indices that fall outside them.
 * An action without an index has no colour. A small subclass sets the index and a name, and the
 * JavaFX toolkit is started once so that layout rows with labels can be built.
 */
package app.core.api.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.themes.ThemeUtil;

import java.awt.Color;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BaseActionTest {

	/**
	 * Stores the colour index only when one is given, so passing null exercises the uncoloured
	 * case; NAME is always set.
	 */
	static class ColouredAction extends BaseAction {
		private static final long serialVersionUID = 1L;

		ColouredAction(Integer colorIndex) {
			if (colorIndex != null) {
				setInfo(COLOR_INDEX, colorIndex);
			}
			setInfo(NAME, "value");
		}

		@Override
		public String getTypeString() {
			return "Test";
		}

		@Override
		public void doAction() {
		}
	}

	@BeforeAll
	static void startToolkit() {
		// Platform.startup throws IllegalStateException when the toolkit is already running, so a
		// second start is simply ignored.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// Another test class started it.
		}
	}

	@Test
	void actionRowTakesItsColoursFromTheCurrentTheme() {
		Color[] primary = { new Color(0x11, 0x22, 0x33), new Color(0x44, 0x55, 0x66) };
		Color[] dark = { new Color(0x01, 0x02, 0x03), new Color(0x04, 0x05, 0x06) };
		// The theme is a static global, so each test installs its own before creating actions.
		ThemeUtil.currentTheme = new ThemeUtil.Theme(primary, dark);

		BaseAction action = new ColouredAction(1);
		// Index 1 selects 0x445566 and 0x040506, which the row's first and second labels carry as
		// hex background colours.
		Pane row = action.getActionLayout(10, 2, 2, 10, 10);

		assertEquals(primary[1], action.getColorPrimary());
		assertEquals(dark[1], action.getColorPrimaryDark());
		assertTrue(((Label) row.getChildren().get(0)).getStyle().contains("-fx-background-color: #445566;"));
		assertTrue(((Label) row.getChildren().get(1)).getStyle().contains("-fx-background-color: #040506;"));
	}

	@Test
	void colourIndexBeyondTheThemeWrapsAround() {
		Color[] primary = { Color.RED, Color.GREEN };
		Color[] dark = { Color.BLACK, Color.BLUE };
		ThemeUtil.currentTheme = new ThemeUtil.Theme(primary, dark);

		// With two colours, index 3 wraps to slot 1 (GREEN) and index -1 also lands on slot 1
		// (BLUE), so negative indices wrap as well.
		assertEquals(Color.GREEN, new ColouredAction(3).getColorPrimary());
		assertEquals(Color.BLUE, new ColouredAction(-1).getColorPrimaryDark());
	}

	@Test
	void actionWithoutColourIndexHasNoColour() {
		BaseAction action = new ColouredAction(null);

		assertNull(action.getColorPrimary());
		assertNull(action.getColorPrimaryDark());
	}
}
