package app.integrations.obs;

/**
 * One data entry of an OBS request: the key name and its value, for example a source name or a
 * Boolean flag.
 */
public class ObsActionDataSet {
	private String name;
	private Object val;

	public ObsActionDataSet(String name, Object val) {
		this.name = name;
		this.val = val;
	}

	public String getName() {
		return name;
	}

	public Object getVal() {
		return val;
	}
}
