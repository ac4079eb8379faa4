package app.categories.media.actions;

import app.categories.run.StartApplicationAction;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.utils.OSUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.layout.Pane;

/**
 * Base of the media control actions (play/pause, stop, next, previous, volume up/down/mute) of
 * the player that is active on the system. On Windows the media keys are sent through the
 * WScript shell (SendKeys with the media key character); on other systems the player is
 * controlled over MPRIS with playerctl and the volume with pactl. Volume actions repeat while
 * their button is held.
 */
public abstract class MediaKeyAction extends BaseAction {

	protected static final int PLAY_PAUSE = 179;
	protected static final int STOP = 178;
	protected static final int NEXT = 176;
	protected static final int PREVIOUS = 177;
	protected static final int VOLUME_UP = 175;
	protected static final int VOLUME_DOWN = 174;
	protected static final int VOLUME_MUTE = 173;

	/**
	 * Pause between two volume steps while the button is held.
	 */
	private static final long HOLD_REPEAT_MS = 150;

	private final int mediaKey;
	private final String labelKey;
	private final AtomicBoolean isPressing = new AtomicBoolean(false);

	/**
	 * @param type the TYPE of the subclass
	 * @param name name shown in the lists
	 * @param mediaKey one of the key constants (the Windows virtual key code)
	 * @param labelKey messages key of the label
	 */
	protected MediaKeyAction(String type, String name, int mediaKey, String labelKey) {
		this.mediaKey = mediaKey;
		this.labelKey = labelKey;
		boolean isVolumeStep = mediaKey == VOLUME_UP || mediaKey == VOLUME_DOWN;
		setInfo("kActionType", type);
		setInfo("kName", name);
		setInfo("kColorIndex", 7);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", false);
		setInfo("kIsOnHoldReady", isVolumeStep);
	}

	@Override
	public void doAction() {
		StartApplicationAction.startProcess("Actions", getCommand(), null);
	}

	/**
	 * Repeats the volume step until doButtonUp.
	 */
	@Override
	public void doButtonDown() {
		isPressing.set(true);
		while (isPressing.get()) {
			doAction();
			try {
				Thread.sleep(HOLD_REPEAT_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public void doButtonUp() {
		isPressing.set(false);
	}

	/**
	 * @return the program and arguments that send this media command on this system
	 */
	List<String> getCommand() {
		if (OSUtils.isWindowsOs()) {
			return Arrays.asList("powershell.exe", "-NoProfile", "-NonInteractive", "-Command",
				"(New-Object -ComObject WScript.Shell).SendKeys([char]" + mediaKey + ")");
		}
		switch (mediaKey) {
			case VOLUME_UP:
				return Arrays.asList("pactl", "set-sink-volume", "@DEFAULT_SINK@", "+5%");
			case VOLUME_DOWN:
				return Arrays.asList("pactl", "set-sink-volume", "@DEFAULT_SINK@", "-5%");
			case VOLUME_MUTE:
				return Arrays.asList("pactl", "set-sink-mute", "@DEFAULT_SINK@", "toggle");
			case STOP:
				return Arrays.asList("playerctl", "stop");
			case NEXT:
				return Arrays.asList("playerctl", "next");
			case PREVIOUS:
				return Arrays.asList("playerctl", "previous");
			case PLAY_PAUSE:
			default:
				return Arrays.asList("playerctl", "play-pause");
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(4, Messages.getString(labelKey));
		return container;
	}

	@Override
	public Pane getHoldLayout() {
		return getActionLayout(10, 0, 0, 10, 10);
	}
}
