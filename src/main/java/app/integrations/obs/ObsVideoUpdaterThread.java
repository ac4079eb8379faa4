/*
 * Polls for screenshots of one source at a fixed interval by posting RequestNewSourceScreenshot on
 * PubSub. When a matching ObsSourceOutputImageAvailable arrives, it pushes the image as a button
 * background at its grid position and page through a new DeviceUpdateWithPackageThread. If the
 * source name equals the localized "current scene" or "current preview scene" label, it starts
 * from the scene stored in StateStore and follows later StateChangeEvents. run registers the
 * thread with PubSub and kill unregisters it.
 */
package app.integrations.obs;

import app.core.connection.DeviceUpdateWithPackageThread;
import app.core.states.localevents.StateChangeEvent;
import app.frames.Messages;
import app.integrations.obs.msg.ObsSourceOutputImageAvailable;
import app.integrations.obs.msg.RequestNewSourceScreenshot;
import app.utils.PubSub;
import app.utils.StateStore;

import com.google.common.eventbus.Subscribe;

import org.json.JSONObject;

public class ObsVideoUpdaterThread extends Thread {
  private static final int QUALITY_HIGH = 3;
  private static final int QUALITY_MEDIUM = 2;
  private static final int QUALITY_LOW  = 1;

  /**
   * Volatile because onStateChangeEvent can replace the name while the run loop is reading it.
   */
  private volatile String sourceName = "";
  private long interval = 1000;
  private volatile boolean isRunning = true;

  private int gridIndexX;
  private int gridIndexY;
  private String pagename;
  // output size
  private int quality;
  private int outputX = 228;
  private int outputY = 128;

  private boolean isCurrentScene = false;
  private boolean isCurrentPreviewScene = false;

  /**
   * Quality is matched case-insensitively: "high" gives 336x189, "medium" gives 228x128, and any
   * other string gives 128x72.
   */
  public ObsVideoUpdaterThread(long interval, String sourcename, int x, int y, String pagename, String quality) {
    this.interval = interval;
    this.sourceName = sourcename;
    this.gridIndexX = x;
    this.gridIndexY = y;
    this.pagename = pagename;


    if (sourcename.equalsIgnoreCase(Messages.getString("OnSourceOutputToIconEvent.current_scene"))) {
      isCurrentScene = true;
      this.sourceName = StateStore.getInstance().getStringState("STATE_ID_ON_OBS_SCENE_CHANGED");
    }
    if (sourcename.equalsIgnoreCase(Messages.getString("OnSourceOutputToIconEvent.current_preview_scene"))) {
      isCurrentPreviewScene = true;
      this.sourceName = StateStore.getInstance().getStringState("STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED");
    }


    if (quality.equalsIgnoreCase("high")) {
        this.quality = QUALITY_HIGH;
        outputX = 336;
        outputY = 189;
    } else if (quality.equalsIgnoreCase("medium")) {
        this.quality = QUALITY_MEDIUM;
        outputX = 228;
        outputY = 128;
    } else {
      // low quality
      this.quality = QUALITY_LOW;
      outputX = 128;
      outputY = 72;
    }
  }

  @Override
  public void run() {
    PubSub.get().register(this);

    while(isRunning) {
      // sourceName is read fresh on each pass, so a scene change takes effect on the next request.
      PubSub.get().post(new RequestNewSourceScreenshot(sourceName, outputX, outputY));

      try {
        // Interruptions are swallowed, so only kill ends the loop, and only after the current
        // sleep finishes.
        sleep(interval);
      } catch (InterruptedException e) {
      }
    }
  }

  public void kill() {
    isRunning = false;
    PubSub.get().unregister(this);
  }

  @Subscribe
  public void onObsSourceOutputImageAvailable(ObsSourceOutputImageAvailable event) {
    // Images for other sources are ignored; the name comparison is case-insensitive.
    if (event.getSource().equalsIgnoreCase(sourceName)) {
      final DeviceUpdateWithPackageThread updateThread = new DeviceUpdateWithPackageThread(null);

      JSONObject changeObject = new JSONObject();
      changeObject.put("type", "updateButtonBg64");
      changeObject.put("btnX", gridIndexX);
      changeObject.put("btnY", gridIndexY);
      changeObject.put("btnIcon64", event.getImg());
      changeObject.put("pageTitle", this.pagename);
      updateThread.addPackage(changeObject);

      updateThread.start();
    }
  }

  @Subscribe
  public void onStateChangeEvent(final StateChangeEvent event) {
    // && binds tighter than ||, so each state id only matters when its own tracking flag is set.
    if (isCurrentScene && event.getId().equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED") ||
        isCurrentPreviewScene && event.getId().equalsIgnoreCase("STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED")) {
      sourceName = event.getStringValue();
    }
  }
}
