package app.core.objects;

/**
 * Result of an import: whether it worked, its return code (Api.IMPORT_STATE_*), whether extra
 * images came with it (option 1) and a text such as the name of the imported page.
 */
public class Summary {

	private boolean success = false;
	private int returnCode = 0;
	private boolean option1 = false;
	private String stringData = "";

	public Summary() {
	}

	public Summary setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public Summary setReturnCode(int returnCode) {
		this.returnCode = returnCode;
		return this;
	}

	public boolean isOption1() {
		return option1;
	}

	public void setOption1(boolean option1) {
		this.option1 = option1;
	}

	public String getStringData() {
		return stringData;
	}

	public void setStringData(String stringData) {
		this.stringData = stringData;
	}
}
