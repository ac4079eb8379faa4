package app.mainscreen.views.pages;

/**
 * Geometry of the device preview in the pages view: a phone-shaped frame fitted and centred in
 * the available area, and the screen (button field) inside it. From the outside in there is a
 * fixed margin (offset), the frame line (ridge), the bezel (border) and then the field. The frame
 * keeps the aspect ratio of the connected device.
 */
public class PreviewDeviceData {

	private static final int OFFSET = 10;
	private static final int RIDGE = 2;

	private double areaWidth;
	private double areaHeight;
	private int fieldMarginPercent;

	private int deviceWidth;
	private int deviceHeight;
	private int deviceRadius;
	private int deviceBorder;
	private int offsetHorizontal;
	private int offsetVertical;
	private int fieldWidth;
	private int fieldHeight;

	/**
	 * @param areaWidth width available for the preview
	 * @param areaHeight height available for the preview
	 * @param fieldMarginPercent the page's field margin, in percent of the smaller field side
	 */
	public PreviewDeviceData(double areaWidth, double areaHeight, int fieldMarginPercent) {
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		this.fieldMarginPercent = fieldMarginPercent;
	}

	/**
	 * Fits the frame to the device's button field. Orientation 1 is landscape (long side
	 * horizontal), anything else portrait.
	 */
	public void updateAspectRatioByDeviceResolution(int deviceFieldWidth, int deviceFieldHeight, int orientation) {
		double longSide = Math.max(deviceFieldWidth, deviceFieldHeight);
		double shortSide = Math.min(deviceFieldWidth, deviceFieldHeight);
		double ratio = (orientation == 1) ? longSide / shortSide : shortSide / longSide;

		double availableWidth = areaWidth - 2 * OFFSET;
		double availableHeight = areaHeight - 2 * OFFSET;

		// The bezel is 3% of the smaller available side; the field gets what is left inside it.
		deviceBorder = (int) Math.round(0.03 * Math.min(availableWidth, availableHeight));
		int frame = 2 * (deviceBorder + RIDGE);

		double maxFieldWidth = availableWidth - frame;
		double maxFieldHeight = availableHeight - frame;
		if (maxFieldWidth / maxFieldHeight > ratio) {
			fieldHeight = (int) maxFieldHeight;
			fieldWidth = (int) (maxFieldHeight * ratio);
		} else {
			fieldWidth = (int) maxFieldWidth;
			fieldHeight = (int) (maxFieldWidth / ratio);
		}

		deviceWidth = fieldWidth + frame;
		deviceHeight = fieldHeight + frame;
		deviceRadius = (int) Math.round(0.05 * Math.min(deviceWidth, deviceHeight));

		offsetHorizontal = (int) ((availableWidth - deviceWidth) / 2);
		offsetVertical = (int) ((availableHeight - deviceHeight) / 2);
	}

	public double getAreaWidth() {
		return areaWidth;
	}

	public double getAreaHeight() {
		return areaHeight;
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}

	public int getDeviceRadius() {
		return deviceRadius;
	}

	/**
	 * Width of the frame line around the bezel.
	 */
	public int getDeviceRidge() {
		return RIDGE;
	}

	/**
	 * Width of the bezel between the frame line and the field.
	 */
	public int getDeviceBorder() {
		return deviceBorder;
	}

	/**
	 * Horizontal distance from the outer margin to the frame, which centres the frame.
	 */
	public int getOffsetHorizontal() {
		return offsetHorizontal;
	}

	public int getOffsetVertical() {
		return offsetVertical;
	}

	/**
	 * The fixed outer margin around the frame.
	 */
	public int getOffset() {
		return OFFSET;
	}

	public int getFieldWidth() {
		return fieldWidth;
	}

	public int getFieldHeight() {
		return fieldHeight;
	}

	/**
	 * One percent of the smaller field side, in pixels.
	 */
	public float getOnePercent() {
		return 0.01f * Math.min(fieldWidth, fieldHeight);
	}

	/**
	 * The page's field margin in pixels.
	 */
	public double getFieldMarginCalculated() {
		return fieldMarginPercent * getOnePercent();
	}
}
