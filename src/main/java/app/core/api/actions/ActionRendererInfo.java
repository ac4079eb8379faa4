package app.core.api.actions;

import javafx.scene.control.Hyperlink;

/**
 * The values an editor passes when it asks an action for its row layout, in one object: corner
 * radius, margins, the left corner radii of block lines, the row's error link and the nesting
 * level.
 */
public class ActionRendererInfo {

	public final int radius;
	public final int topMargin;
	public final int bottomMargin;
	public final int overrideRadiusLeftTop;
	public final int overrideRadiusLeftBottom;
	public final Hyperlink errorLabel;
	public final int level;

	public ActionRendererInfo(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom, Hyperlink errorLabel, int level) {
		this.radius = radius;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.overrideRadiusLeftTop = overrideRadiusLeftTop;
		this.overrideRadiusLeftBottom = overrideRadiusLeftBottom;
		this.errorLabel = errorLabel;
		this.level = level;
	}
}
