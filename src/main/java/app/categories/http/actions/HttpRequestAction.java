package app.categories.http.actions;

import app.core.api.InlineActionContainer;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;
import app.frames.Messages;
import app.utils.StateStore;
import app.utils.Tools;

import javafx.scene.layout.Pane;

/**
 * Base of the HTTP GET, POST and PUT actions: sends a request to a URL, with a body for POST and
 * PUT, and optionally writes the answer into a custom state. State tags in the URL and the body
 * are filled in first. Made and edited by the AddHttp…ActionStage dialogs.
 */
public abstract class HttpRequestAction extends BaseAction {

	protected static final String KEY_URL = "kU";
	protected static final String KEY_BODY = "kB";
	protected static final String KEY_CONTENT_TYPE = "kC";
	protected static final String KEY_STATE = "kS";

	public static final String DEFAULT_CONTENT_TYPE = "application/json";

	private final String method;

	protected HttpRequestAction(String type, String name, String method) {
		this.method = method;
		setInfo("kActionType", type);
		setInfo("kName", name);
		setInfo("kColorIndex", 2);
		setInfo("kIsEvent", false);
		setInfo("kIsEdit", true);
		setInfo("kIsOnHoldReady", false);
		addData(KEY_URL, "");
		addData(KEY_BODY, "");
		addData(KEY_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
		addData(KEY_STATE, "");
	}

	/**
	 * @param url the address, state tags allowed
	 * @param body the request body (ignored by GET)
	 * @param contentType the body's content type (used by POST)
	 * @param state the custom state that receives the answer, or null for none
	 */
	public void setRequest(String url, String body, String contentType, CustomState state) {
		updateData(KEY_URL, url);
		updateData(KEY_BODY, body);
		updateData(KEY_CONTENT_TYPE, contentType);
		updateData(KEY_STATE, state == null ? "" : state.getJson().toString());
	}

	public String getUrl() {
		return (String) getData(KEY_URL);
	}

	public String getBody() {
		return (String) getData(KEY_BODY);
	}

	public String getContentType() {
		return (String) getData(KEY_CONTENT_TYPE);
	}

	/**
	 * @return the state that receives the answer, or null when the answer is not kept
	 */
	public CustomState getState() {
		try {
			return CustomState.fromJsonString((String) getData(KEY_STATE));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sends the request.
	 *
	 * @return the answer's body, "" when there is none or the request failed
	 */
	protected abstract String send(String url, String body, String contentType);

	@Override
	public void doAction() {
		String url = StateStore.formatWithStateReplacement(getUrl());
		if (Tools.isNullOrEmpty(url)) {
			Logger.get().logError("HTTP Request", "Cannot send a request when no url has been set, skipping action");
			return;
		}
		String answer = send(url.trim(), StateStore.formatWithStateReplacement(getBody()), getContentType());
		CustomState state = getState();
		if (state != null) {
			StateAwarenessManager.getInstance().updateState(state.getId(), answer == null ? "" : answer);
		}
	}

	@Override
	public Pane getActionLayout(int radius, int topMargin, int bottomMargin, int overrideRadiusLeftTop, int overrideRadiusLeftBottom) {
		CustomState state = getState();
		InlineActionContainer container = new InlineActionContainer(this);
		container.addLabel(1, "HTTP " + method);
		if (state == null) {
			container.addLabelDark(3, getUrl());
		} else {
			container.addLabelDark(2, getUrl());
			container.addLabel(3, Messages.getString("HttpRequestAction.answer_to_state") + " " + state.getPrettyName());
		}
		return container;
	}

	@Override
	public boolean isValid() {
		if (Tools.isNullOrEmpty(getUrl())) {
			return false;
		}
		return super.isValid();
	}

	@Override
	public String getInvalidMessage() {
		if (Tools.isNullOrEmpty(getUrl())) {
			return Messages.getString("HttpRequestAction.error_no_url");
		}
		return super.getInvalidMessage();
	}
}
