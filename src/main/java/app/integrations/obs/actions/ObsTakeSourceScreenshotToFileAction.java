/*
 * Saves a screenshot of a chosen source to a file. Its settings live in the BaseAction data map
 * under short keys, and doAction reads them and posts an ObsTakeScreenshotMsg. The stored path
 * goes through StateStore.formatWithStateReplacement each time the action runs, so the path that
 * is posted can differ from the stored text. getActionLayout builds an InlineActionContainer whose
 * controls write every change straight back with updateData.
 */
package app.integrations.obs.actions;

import app.core.api.DataStore;
import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.frames.Messages;
import app.integrations.obs.msg.ObsTakeScreenshotMsg;
import app.utils.PubSub;
import app.utils.StateStore;

import java.util.ArrayList;

import javafx.scene.layout.HBox;

public class ObsTakeSourceScreenshotToFileAction extends BaseAction {
	
	private static final long serialVersionUID = -6823775214147447347L;
    public static final String TYPE = "ON_SOURCE_OUTPUT_TO_FILE";
    private static final String KEY_SOURCE_NAME = "kS";
    private static final String KEY_FORMAT = "kT";
    private static final String KEY_QUALITY = "kQ";
    private static final String KEY_FILE = "kF";
    
    /**
     * The defaults are an empty source and file, PNG, and quality 100; the 100 matches the last
     * entry of the quality list built in the layout.
     */
    public ObsTakeSourceScreenshotToFileAction() {
    	setInfo("kActionType", TYPE);
        setInfo("kName", "OBS source screenshot to File");
        setInfo("kColorIndex", 9);
        setInfo("kIsEvent", false);
        setInfo("kIsEdit", false);
        setInfo("kIsOnHoldReady", false);
    	addData(KEY_SOURCE_NAME, "");
    	addData(KEY_FILE, "");
    	addData(KEY_FORMAT, "PNG");
    	addData(KEY_QUALITY, 100);
    }

	@Override
	public String getDescription(int type) {
		String sourceName = (String) getData(KEY_SOURCE_NAME);
		String format = (String) getData(KEY_FORMAT);
		String filePath = (String) getData(KEY_FILE);
		// The cast unboxes an Integer, so the quality entry must hold an Integer, as the
		// constructor and the quality handler store.
		int quality = (int) getData(KEY_QUALITY);
		filePath = StateStore.formatWithStateReplacement(filePath);
		
		String result = "Screenshot of '" + sourceName + "' in format " + format + " and quality of " + quality + "% to " + StateStore.formatWithStateReplacement(filePath);
		return result;
	}
	
	@Override
	public void doAction() {
		String sourceName = (String) getData(KEY_SOURCE_NAME);
		String filePath = (String) getData(KEY_FILE);
		String format = (String) getData(KEY_FORMAT);
		int quality = (int) getData(KEY_QUALITY);
		
		// The replacement runs on every run, not at save time, so it reflects the StateStore state
		// of that moment.
		filePath = StateStore.formatWithStateReplacement(filePath);

		// direct screenshot
		PubSub.get().post(new ObsTakeScreenshotMsg(sourceName, filePath, format, quality));
	}

	@Override
	public HBox getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> sources = new ArrayList<String>();
		sources.addAll(DataStore.getInstance().getObsScenesStrings());
		// Two extra choices after the scene names let the user target the current scene or the
		// current preview scene.
		sources.add(Messages.getString("OnSourceOutputToIconEvent.current_scene"));
		sources.add(Messages.getString("OnSourceOutputToIconEvent.current_preview_scene"));

		ArrayList<String> formats = new ArrayList<String>();
		formats.add("PNG");
		formats.add("BMP");
		
		// Kept in the same order as formats, so PNG pairs with "*.png" and BMP with "*.bmp".
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add("*.png");
		extensions.add("*.bmp");

		ArrayList<String> qualities = new ArrayList<String>();
		// Builds "10" to "100" in steps of ten: i = 1 gives "10" and i = 10 gives "100".
		for (int i = 1; i < 11; i++) {
			qualities.add("" + (i * 10));
		}
		
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, Messages.getString("ObsTakeSourceScreenshotToFileAction.prefix_source"), true);
		container.addList(2, String.class, (String) getData(KEY_SOURCE_NAME), sources, newValue -> {
			updateData(KEY_SOURCE_NAME, (String) newValue);
		});
		container.addLabel(2, Messages.getString("ObsTakeSourceScreenshotToFileAction.prefix_format"), true);
		container.addList(2, String.class, (String) getData(KEY_FORMAT), formats, newValue -> {
			updateData(KEY_FORMAT, (String) newValue);
		});
		container.addLabel(2, Messages.getString("ObsTakeSourceScreenshotToFileAction.prefix_quality"), true);
		// The quality is shown as text so it can match the string items, for example 100 becomes
		// "100".
		container.addList(2, String.class, ((Integer) getData(KEY_QUALITY)) + "", qualities, newValue -> {
			// If the chosen text is not a number, the quality falls back to 100.
			int quality = 100;
			try {
				quality = Integer.parseInt((String) newValue);
			} catch (NumberFormatException e) {
			}
			updateData(KEY_QUALITY, quality);
		});
		container.addLabel(2, Messages.getString("ObsTakeSourceScreenshotToFileAction.prefix_file"), true);
		container.addFileValueEnabled(3, ((String) getData(KEY_FILE)), extensions, newValue -> {
			updateData(KEY_FILE, (String) newValue);
		});
        return container;
	}
}
