package app.mainscreen.views.assetmarket;

import app.core.logging.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Downloads one list of the asset gallery and hands it to the listener, on this thread.
 */
public class AssetsDownloadThread extends Thread {

	public interface AssetsDownloadListener {
		void onAssetsReady(JSONObject resultJson);

		/**
		 * @param errorCode the HTTP status of the answer, or -1 when no list could be read
		 */
		void onAssetsFailed(int errorCode);
	}

	private static final int TIMEOUT = 10000;

	private final String url;
	private final AssetsDownloadListener listener;

	public AssetsDownloadThread(String url, AssetsDownloadListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void run() {
		JSONObject result;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				listener.onAssetsFailed(status);
				return;
			}
			try (InputStream in = connection.getInputStream()) {
				result = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			Logger.get().logError("Asset Gallery", "Could not read " + url + ": " + e.getMessage());
			listener.onAssetsFailed(-1);
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		listener.onAssetsReady(result);
	}
}
