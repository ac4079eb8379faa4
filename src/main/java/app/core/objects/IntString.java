package app.core.objects;

/**
 * A choice in a list: a number kept in the action data and the text shown for it. Two choices
 * with the same number are equal, so a list finds its entry for a stored number.
 */
public class IntString {

	private final int key;
	private final String value;

	public IntString(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntString && ((IntString) obj).key == key;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(key);
	}

	@Override
	public String toString() {
		return value;
	}
}
