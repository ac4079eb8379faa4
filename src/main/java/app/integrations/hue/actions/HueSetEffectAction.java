/*
 * Stores a bridge effect word, colorloop or none, and sends it when run as the "effect" field of a
 * JSON body for the chosen target. The editor list shows translated names, and the word list and
 * the name list are matched by position, so both keep one order.
 */
package app.integrations.hue.actions;

import app.core.api.InlineActionContainer;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Starts or stops the colour loop of a Hue light, room or zone: the bridge's "colorloop" effect
 * cycles through all colours until the effect is set to "none".
 */
public class HueSetEffectAction extends HueBaseAction {

	private static final long serialVersionUID = -5062712563787245913L;

	public static final String TYPE = "HUE_LIGHT_SET_EFFECT_ACTION";

	public static final String EFFECT_COLORLOOP = "colorloop";
	public static final String EFFECT_NONE = "none";

	/**
	 * Index 0 is colorloop and 1 is none, as in getEffectNames.
	 */
	private static final List<String> EFFECTS = Arrays.asList(EFFECT_COLORLOOP, EFFECT_NONE);

	private static final String KEY_EFFECT = "kV";

	public HueSetEffectAction() {
		super(TYPE, Messages.getString("TouchObjectFrame.MenuItem_hue_set_special_effects"));
		// A new action starts the loop.
		addData(KEY_EFFECT, EFFECT_COLORLOOP);
	}

	public void setEffect(String effect) {
		updateData(KEY_EFFECT, effect);
	}

	public String getEffect() {
		return (String) getData(KEY_EFFECT);
	}

	@Override
	public void doAction() {
		// For example {"effect":"none"} ends a running loop.
		send(new JSONObject().put("effect", getEffect()));
	}

	/**
	 * Returns a new list on each call, and the layout's callback keeps its own copy to look chosen
	 * names up in.
	 */
	private static ArrayList<String> getEffectNames() {
		return new ArrayList<>(Arrays.asList(Messages.getString("HueAction.effect_colorloop"), Messages.getString("HueAction.effect_none")));
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		ArrayList<String> names = getEffectNames();
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(InlineActionContainer.SECTION_START, getTypeString());
		// Index -1 from a word or name not in the lists becomes 0, so it falls back to colorloop.
		container.addList(InlineActionContainer.SECTION_MIDDLE, String.class, names.get(Math.max(0, EFFECTS.indexOf(getEffect()))), names,
				value -> updateData(KEY_EFFECT, EFFECTS.get(Math.max(0, names.indexOf(value)))));
		addTarget(container, InlineActionContainer.SECTION_END, null);
		return container;
	}

	@Override
	public String getUserDataString() {
		// Same fallback as the list: an unknown stored word reads as the colour-loop name.
		return getEffectNames().get(Math.max(0, EFFECTS.indexOf(getEffect()))) + " " + getSourceName();
	}
}
