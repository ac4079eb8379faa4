/*
 * Drives the mouse and keyboard actions against a single AWT window opened for the class. Setup
 * clicks the field with the left button so that it has the focus. One test checks that a right
 * click reaches the field's listener. The other types Shift+A and then text, and checks what the
 * field contains.
 */
package app.categories.input.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.categories.input.RawKeyInfo;
import app.core.api.Api;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The actions work on an AWT window of the test's own X display (Xvfb): the mouse click gives its
 * text field the focus, then keys and text arrive there.
 */
class InputActionsTest {

	@TempDir
	static Path dir;
	private static Frame frame;
	private static TextField field;
	/**
	 * mousePressed runs on the AWT event thread while the test thread reads the count, so the
	 * counter is atomic.
	 */
	private static final AtomicInteger rightClicks = new AtomicInteger();

	@BeforeAll
	static void openWindow() throws Exception {
		Api.touchPortalBaseDir = dir.toString();
		frame = new Frame("input test");
		field = new TextField(30);
		field.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// Only BUTTON3 is counted, so the left click in setup does not add to the count
				// and the test can expect exactly 1.
				if (event.getButton() == MouseEvent.BUTTON3) {
					rightClicks.incrementAndGet();
				}
			}
		});
		frame.add(field);
		frame.setBounds(100, 100, 300, 80);
		frame.setVisible(true);
		// getLocationOnScreen throws while a component is not showing, so the window has to be
		// visible and settled before the first click.
		settle();
		clickField(MouseClickAction.BUTTON_LEFT);
	}

	@AfterAll
	static void closeWindow() {
		frame.dispose();
	}

	private static void settle() throws Exception {
		// waitForIdle waits until the AWT event queue is empty, and the sleep adds a 300 ms
		// margin.
		new Robot().waitForIdle();
		Thread.sleep(300);
	}

	private static void clickField(int button) throws Exception {
		Point position = field.getLocationOnScreen();
		MouseClickAction click = new MouseClickAction();
		// Clicks 10 pixels to the right of and below the field's top-left corner, with a click
		// count of 1.
		click.setClick(position.x + 10, position.y + 10, button, 1);
		click.doAction();
		settle();
	}

	@Test
	void mouseClickReachesTheWindowUnderThePointer() throws Exception {
		clickField(MouseClickAction.BUTTON_RIGHT);
		assertEquals(1, rightClicks.get());
	}

	@Test
	void keyCombinationAndTextAreTyped() throws Exception {
		// Clearing first keeps the result independent of whatever the field held before.
		field.setText("");
		KeyPressAction keyPress = new KeyPressAction();
		// Shift plus VK_A types "A". Because " grüße" stays lower case, Shift is no longer held
		// when the text is typed.
		keyPress.setKeys(new ArrayList<>(Arrays.asList(new RawKeyInfo(KeyEvent.VK_SHIFT, "Shift"), new RawKeyInfo(KeyEvent.VK_A, "A"))), false);
		keyPress.doAction();

		WriteTextAction writeText = new WriteTextAction();
		writeText.fromJsonString(new JSONObject().put("kT", " grüße").toString());
		writeText.doAction();
		settle();

		assertEquals("A grüße", field.getText());
	}
}
