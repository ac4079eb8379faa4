package app.mainscreen.views.assetmarket;

import org.json.JSONObject;

/**
 * One entry of the asset gallery: a page (.tpz) or an icon pack (.tpi) that can be downloaded and
 * installed.
 */
public class AssetModel {

	private static final String KEY_NAME = "name";
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_FILE_URL = "fileUrl";
	private static final String KEY_FILE_SIZE = "fileSize";
	private static final String KEY_DOWNLOADS = "downloads";

	private String name = "";
	private String author = "";
	private String description = "";
	private String imageUrl = null;
	private String fileUrl = "";
	private long fileSize = 0;
	private int downloads = 0;

	/**
	 * Every key is optional. Without an image url the entry shows no preview.
	 */
	public static AssetModel createFromJson(JSONObject json) {
		AssetModel asset = new AssetModel();
		asset.name = json.optString(KEY_NAME, "");
		asset.author = json.optString(KEY_AUTHOR, "");
		asset.description = json.optString(KEY_DESCRIPTION, "");
		asset.imageUrl = json.optString(KEY_IMAGE_URL, null);
		asset.fileUrl = json.optString(KEY_FILE_URL, "");
		asset.fileSize = json.optLong(KEY_FILE_SIZE, 0);
		asset.downloads = json.optInt(KEY_DOWNLOADS, 0);
		return asset;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	/**
	 * @return the size of the file in bytes, which the download progress is measured against
	 */
	public long getFileSize() {
		return fileSize;
	}

	public int getDownloads() {
		return downloads;
	}
}
