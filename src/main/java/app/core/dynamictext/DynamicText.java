package app.core.dynamictext;

/**
 * One entry that can be placed in button text: an id, a name shown to the user and the code that
 * is inserted into the text, for example "$obs_fps" or "${value:stateId}". The code is replaced by
 * the current value whenever the text is shown.
 */
public class DynamicText {
	private final String id;
	private final String prettyName;
	private final String code;

	public DynamicText(String id, String prettyName, String code) {
		this.id = id;
		this.prettyName = prettyName;
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public String getPrettyName() {
		return prettyName;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return prettyName;
	}
}
