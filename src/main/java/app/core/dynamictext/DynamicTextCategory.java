package app.core.dynamictext;

import java.util.ArrayList;

/**
 * A named group of dynamic texts, shown as one submenu of the tag picker.
 */
public class DynamicTextCategory {
	private String name;
	private ArrayList<DynamicText> dynamicTexts = new ArrayList<>();

	public DynamicTextCategory(String name) {
		this.name = name;
	}

	public void add(DynamicText dynamicText) {
		dynamicTexts.add(dynamicText);
	}

	public String getName() {
		return name;
	}

	/**
	 * The entries in the order they were added.
	 */
	public ArrayList<DynamicText> getDynamicTexts() {
		return dynamicTexts;
	}
}
