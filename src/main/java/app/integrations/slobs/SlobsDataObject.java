package app.integrations.slobs;

import java.util.ArrayList;

/**
 * A scene, scene item or audio source of Streamlabs, as its remote API lists it. A scene holds its
 * items as children; an item knows its scene, its source and whether it is visible; an audio
 * source whether it is muted. The resource id addresses the object in calls, e.g.
 * SceneItem["scene","item","source"] or AudioSource["source"].
 */
public class SlobsDataObject {

	private final String id;
	private final String name;
	private final String resourceId;
	private String sceneId = "";
	private String sourceId = "";
	private volatile boolean visible = true;
	private volatile boolean muted = false;
	private final ArrayList<SlobsDataObject> children = new ArrayList<>();

	public SlobsDataObject(String id, String name, String resourceId) {
		this.id = id;
		this.name = name;
		this.resourceId = resourceId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public ArrayList<SlobsDataObject> getChildren() {
		return children;
	}
}
