package app.core.objects;

import java.awt.Color;

public class ButtonStyle {

	private Color backgroundColorStart;
	private Color backgroundColorEnd;
	private boolean backgroundRoundedCorners;
	private boolean backgroundIsTransparent;
	private int backgroundDirection;
	
	private boolean isIconStretched;
	
	private int textPosition;
	private int textAlignment;
	private Color textColor;
	private int textSize;
	private boolean useTextShadow;
	
	private int columnSpan;
	private int rowSpan;
	
	private int graphicsUpgradeId;
	private String graphicsUpgradeData;
	
	private String fontFamily = "Default";
	
	/**
	 * @return the backgroundColorStart
	 */
	public Color getBackgroundColorStart() {
		return backgroundColorStart;
	}
	/**
	 * @param backgroundColorStart the backgroundColorStart to set
	 */
	public void setBackgroundColorStart(Color backgroundColorStart) {
		this.backgroundColorStart = backgroundColorStart;
	}
	/**
	 * @return the backgroundColorEnd
	 */
	public Color getBackgroundColorEnd() {
		return backgroundColorEnd;
	}
	/**
	 * @param backgroundColorEnd the backgroundColorEnd to set
	 */
	public void setBackgroundColorEnd(Color backgroundColorEnd) {
		this.backgroundColorEnd = backgroundColorEnd;
	}
	/**
	 * @return the backgroundRoundedCorners
	 */
	public boolean isBackgroundRoundedCorners() {
		return backgroundRoundedCorners;
	}
	/**
	 * @param backgroundRoundedCorners the backgroundRoundedCorners to set
	 */
	public void setBackgroundRoundedCorners(boolean backgroundRoundedCorners) {
		this.backgroundRoundedCorners = backgroundRoundedCorners;
	}
	/**
	 * @return the backgroundIsTransparent
	 */
	public boolean isBackgroundIsTransparent() {
		return backgroundIsTransparent;
	}
	/**
	 * @param backgroundIsTransparent the backgroundIsTransparent to set
	 */
	public void setBackgroundIsTransparent(boolean backgroundIsTransparent) {
		this.backgroundIsTransparent = backgroundIsTransparent;
	}
	/**
	 * @return the textPosition
	 */
	public int getTextPosition() {
		return textPosition;
	}
	/**
	 * @param textPosition the textPosition to set
	 */
	public void setTextPosition(int textPosition) {
		this.textPosition = textPosition;
	}
	/**
	 * @return the textColor
	 */
	public Color getTextColor() {
		return textColor;
	}
	/**
	 * @param textColor the textColor to set
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	/**
	 * @param isIconStretched the isIconStretched to set
	 */
	public void setIsIconStretched(boolean isIconStretched) {
		this.isIconStretched = isIconStretched;
	}
	/**
	 * @return the isIconStretched
	 */
	public boolean isIconStretched() {
		return isIconStretched;
	}
	/**
	 * @return the columnSpan
	 */
	public int getColumnSpan() {
		return columnSpan;
	}
	/**
	 * @param columnSpan the columnSpan to set
	 */
	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}
	/**
	 * @return the rowSpan
	 */
	public int getRowSpan() {
		return rowSpan;
	}
	/**
	 * @param rowSpan the rowSpan to set
	 */
	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}
	public int getTextAlignment() {
		return textAlignment;
	}
	public void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	public void setUseTextShadow(boolean useTextShadow) {
		this.useTextShadow = useTextShadow;
	}
	
	public boolean useTextShadow() {
		return useTextShadow;
	}
	/**
	 * @return the backgroundDirection
	 */
	public int getBackgroundDirection() {
		return backgroundDirection;
	}
	/**
	 * @param backgroundDirection the backgroundDirection to set
	 */
	public void setBackgroundDirection(int backgroundDirection) {
		this.backgroundDirection = backgroundDirection;
	}
	/**
	 * @param graphicsUpgradeId the graphicsUpgradeId to set
	 */
	public void setGraphicsUpgradeId(int graphicsUpgradeId) {
		this.graphicsUpgradeId = graphicsUpgradeId;
	}
	/**
	 * @return the graphicsUpgradeData
	 */
	public String getGraphicsUpgradeData() {
		return graphicsUpgradeData;
	}
	/**
	 * @param graphicsUpgradeData the graphicsUpgradeData to set
	 */
	public void setGraphicsUpgradeData(String graphicsUpgradeData) {
		this.graphicsUpgradeData = graphicsUpgradeData;
	}
	
	public int getGraphicsUpgradeId() {
		return graphicsUpgradeId;
	}
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}
	
	public String getFontFamily() {
		return this.fontFamily;
	}
}
