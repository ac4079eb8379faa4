/*
 * Holds one piece of text as a non-editable event entry. The text round-trips through JSON under
 * KEY_TEXT next to the TYPE tag. It is shown after the bracketed pretty type in the detailed
 * string. Running the action does nothing.
 */
package app.integrations.obs.events;

import app.core.api.actions.BaseAction;
import app.core.themes.ThemeUtil;
import app.frames.Messages;

import java.awt.Color;

import org.json.JSONObject;

public class OnObsCPUToTextEvent extends BaseAction
{
	private static final long	serialVersionUID	= -3815236215307417046L;

	public static final String	TYPE				= "ON_OBS_CPU_TO_TEXT";
	public static final String	PRETTY_TYPE			= Messages.getString("OBSActions.when_obs_statistics_change");// $NON-NLS-1$

	public static final int		THEME_COLOR_INDEX	= 0;

	private static final String	KEY_TEXT			= "KEY_TEXT";												// $NON-NLS-1$

	/**
	 * Shown until fromJsonString or setText replaces it, so an entry loaded from JSON without
	 * KEY_TEXT still displays "error".
	 */
	private String				text				= "error";

	@Override
	public void doAction()
	{
		// NA
	}

	@Override
	public String toJsonString()
	{
		return this.toJson().toString();
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject object = new JSONObject();
		// The TYPE tag is stored under KEY_TYPE beside the text, so the JSON carries which event
		// it came from.
		object.put("KEY_TYPE", TYPE);
		object.put(KEY_TEXT, this.text);
		return object;
	}

	@Override
	public void fromJsonString(String string)
	{
		JSONObject object = new JSONObject(string);
		// When the key is absent, the current text is kept rather than cleared, so a fresh
		// instance keeps "error".
		if (object.has(OnObsCPUToTextEvent.KEY_TEXT))
		{
			this.text = object.getString(OnObsCPUToTextEvent.KEY_TEXT);
		}

	}

	@Override
	public String toDetailedString()
	{
		final StringBuilder stringBuilder = new StringBuilder();
		// With text "12%" the result is "[", then the pretty type, then "] 12%".
		stringBuilder.append("["); //$NON-NLS-1$
		stringBuilder.append(this.getTypeString());
		stringBuilder.append("] "); //$NON-NLS-1$
		stringBuilder.append(this.getUserDataString());
		return stringBuilder.toString();
	}

	@Override
	public String getTypeString()
	{
		return PRETTY_TYPE;
	}

	@Override
	public String getUserDataString()
	{
		return this.text;
	}

	@Override
	public Color getColorPrimary()
	{
		return ThemeUtil.currentTheme.getPrimaryColor(THEME_COLOR_INDEX);
	}

	@Override
	public Color getColorPrimaryDark()
	{
		return ThemeUtil.currentTheme.getDarkColor(THEME_COLOR_INDEX);
	}

	@Override
	public boolean isEditable()
	{
		return false;
	}

	@Override
	public boolean isEvent()
	{
		return true;
	}

	/**
	 * @return the text
	 */
	public String getText()
	{
		return this.text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text)
	{
		this.text = text;
	}

}
