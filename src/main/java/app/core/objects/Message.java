package app.core.objects;

import app.core.logging.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
	
	public static final String PARAM_VERSION = "v";
	public static final String PARAM_APP_CODE = "pAC";
	public static final String PARAM_DATA = "pD";
	public static final String PARAM_UPGRADE_PRO = "pUP";
	public static final String PARAM_UPGRADE_SLIDERS = "pUS";
	public static final String PARAM_UPGRADE_MULTI = "pUM";
	public static final String PARAM_ACCESS_TOKEN = "pAT";
	public static final String PARAM_TYPE = "pT";
	public static final String PARAM_OS = "pOS";
	public static final String PARAM_ORIENTATION = "pSO";
	public static final String PARAM_RESOLUTION_X = "pRX";
	public static final String PARAM_RESOLUTION_Y = "pRY";
	public static final String PARAM_DEVICE_NAME = "pDN";
	public static final String PARAM_UPGRADEINFO = "pUI";
	
	public static final String MESSAGE_TYPE_BUTTON_ACTION = "BTN";
	public static final String MESSAGE_TYPE_BUTTON_UP_ACTION = "BTNU";
	public static final String MESSAGE_TYPE_BUTTON_DOWN_ACTION = "BTND";
	public static final String MESSAGE_TYPE_REQUEST_IMAGE = "IMG";
	public static final String MESSAGE_TYPE_TEST_CONNECTION = "PING";
	public static final String MESSAGE_TYPE_REQUEST_PAGE = "PAGE";
	public static final String MESSAGE_TYPE_VAL_ACTION = "VAL";
	public static final String MESSAGE_TYPE_EMPTY = "EMPTY";
	
	
	private boolean upgradePro = false;
	private boolean upgradeMulti = false;
	private boolean upgradeSliders = false;
	private String appcode;
	private JSONObject data = null;
	private String type = MESSAGE_TYPE_EMPTY;
	private String accessToken;
	private int version = 1;
	private String os;
	private int resolutionX;
	private int resolutionY;
	private int orientation;
	private String deviceName = "Touch Portal Device";
	private HashMap<Integer, Boolean> upgradeInfo = new HashMap<Integer, Boolean>();
	
	public static Message fromJsonString(String jsonString) {
		Message msg = new Message();
		try {
			JSONObject json = new JSONObject(jsonString);
			msg.setType(json.getString(PARAM_TYPE));
			msg.setUpgradePro(json.getBoolean(PARAM_UPGRADE_PRO));
			msg.setAccessToken(json.getString(PARAM_ACCESS_TOKEN));
			msg.setData(json.getJSONObject(PARAM_DATA));
			msg.setVersion(json.getInt(PARAM_VERSION));
			msg.setAppcode(json.getString(PARAM_APP_CODE));
			msg.setOs(json.getString(PARAM_OS));
			msg.setResolutionX(json.getInt(PARAM_RESOLUTION_X));
			msg.setResolutionY(json.getInt(PARAM_RESOLUTION_Y));
			msg.setOrientation(json.getInt(PARAM_ORIENTATION));
			msg.setDeviceName(json.optString(PARAM_DEVICE_NAME, "Touch Portal Device"));
			
			// optional parameters
			if (json.has(PARAM_UPGRADEINFO)) {
				JSONObject upgradeInfoObject = json.getJSONObject(PARAM_UPGRADEINFO);
				Iterator<String> upgradeInfoIterator = upgradeInfoObject.keys();
				while (upgradeInfoIterator.hasNext()) {
					String id = upgradeInfoIterator.next();
					boolean isActive = upgradeInfoObject.getBoolean(id);
					try {
						int upgradeId = Integer.parseInt(id);
						msg.getUpgradeInfoMap().put(upgradeId, isActive);
					} catch (Exception e) {
						Logger.get().logError("Error code: 885p1004");
					}
				}
			}
			
		} catch (JSONException e) {
			// malformed or incomplete message: keep what was parsed so far
		}		
		return msg;
	}
	
	public HashMap<Integer, Boolean> getUpgradeInfoMap() {
		return upgradeInfo;
	}
	
	/**
	 * @return the upgradePro
	 */
	public boolean isUpgradePro() {
		return upgradePro;
	}
	/**
	 * @param upgradePro the upgradePro to set
	 */
	public void setUpgradePro(boolean upgradePro) {
		this.upgradePro = upgradePro;
	}
	
	public boolean isUpgradeMulti() {
		return upgradeMulti;
	}
	
	public void setUpgradeMulti(boolean upgradeMulti) {
		this.upgradeMulti = upgradeMulti;
	}
	
	public boolean isUpgradeSliders() {
		return upgradeSliders;
	}
	
	public void setUpgradeSliders(boolean upgradeSliders) {
		this.upgradeSliders = upgradeSliders;
	}

	/**
	 * @return the appcode
	 */
	public String getAppcode() {
		return appcode;
	}
	/**
	 * @param appcode the appcode to set
	 */
	public void setAppcode(String appcode) {
		this.appcode = appcode;
	}
	/**
	 * @return the data
	 */
	public JSONObject getData() {
		return data;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(JSONObject data) {
		this.data = data;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}
	/**
	 * @param accessToken the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	/**
	 * @return the os
	 */
	public String getOs() {
		return os;
	}
	
	/**
	 * @param os the os to set
	 */
	public void setOs(String os) {
		this.os = os;
	}
	/**
	 * @return the resolutionX
	 */
	public int getResolutionX() {
		return resolutionX;
	}
	/**
	 * @param resolutionX the resolutionX to set
	 */
	public void setResolutionX(int resolutionX) {
		this.resolutionX = resolutionX;
	}
	/**
	 * @return the resolutionY
	 */
	public int getResolutionY() {
		return resolutionY;
	}
	/**
	 * @param resolutionY the resolutionY to set
	 */
	public void setResolutionY(int resolutionY) {
		this.resolutionY = resolutionY;
	}
	/**
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}
	/**
	 * @param orientation the orientation to set
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}
	/**
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
