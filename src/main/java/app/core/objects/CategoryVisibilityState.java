package app.core.objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Whether an action category is shown in the editors' action lists. The list of categories to
 * hide binds its check boxes to {@link #isVisibleProperty()}.
 */
public class CategoryVisibilityState {

	private final String name;
	private final BooleanProperty visible;

	public CategoryVisibilityState(String name, boolean visible) {
		this.name = name;
		this.visible = new SimpleBooleanProperty(visible);
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible.get();
	}

	public void setVisible(boolean visible) {
		this.visible.set(visible);
	}

	public BooleanProperty isVisibleProperty() {
		return visible;
	}

	@Override
	public String toString() {
		return name;
	}
}
