package app.core.fonts;

/**
 * A font shipped with the program: the short name shown to the user, the family name used in CSS
 * and the name of its file.
 */
public class TPFont {

	private final String simpleName;
	private final String fullName;
	private final String fileName;

	public TPFont(String simpleName, String fullName, String fileName) {
		this.simpleName = simpleName;
		this.fullName = fullName;
		this.fileName = fileName;
	}

	public String getFullName() {
		return fullName;
	}
}
