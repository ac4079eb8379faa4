/*
 * Polls tracked button texts and pushes the new text to a button on the current page whenever the
 * state-formatted result changes. Trackers come from PubSub events posted on other threads: a
 * PageHasUpdaterEvent adds one per button position and a ClearAllAutoUpdaterTrackersEvent drops
 * them all. Between passes the loop sleeps 500 ms while trackers exist and 2000 ms after a clear.
 */
package app.core.dynamictext;

import app.core.api.PageManager;
import app.core.dynamictext.msg.ClearAllAutoUpdaterTrackersEvent;
import app.core.dynamictext.msg.PageHasUpdaterEvent;
import app.utils.PubSub;
import app.utils.StateStore;
import app.utils.StateUtils;

import com.google.common.eventbus.Subscribe;

import java.util.ConcurrentModificationException;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoTextUpdaterThread extends Thread {
    private volatile boolean isRunning = true;
    /**
     * Volatile because the event handlers write it from the poster's thread while run reads it.
     */
    private volatile boolean pageHasUpdaters = false;

    private CopyOnWriteArrayList<DynamicTextTracker> tracking = new CopyOnWriteArrayList<>();

    public AutoTextUpdaterThread() {
        // Registering here means events are delivered as soon as the object exists, even before
        // start is called.
        PubSub.get().register(this);
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                for (DynamicTextTracker tracker : tracking) {
                    String s = StateStore.formatWithStateReplacement(tracker.getText());

                    // Text that differs only in letter case is not resent unless the tracker
                    // itself asks for an update.
                    if (!s.equalsIgnoreCase(tracker.getLastGeneratedText()) || tracker.needsUpdate()) {
                        tracker.setLastGeneratedText(s);

                        String currentPage = StateStore.getInstance().getString("CURRENT_PAGE");

                        // The CURRENT_PAGE key in StateStore wins; PageManager's current page is
                        // used only when that key is unset.
                        if (currentPage == null) {
                            currentPage = PageManager.getInstance().getCurrentPage().getTitle();
                        }

                        StateUtils.doChangeButtonTextWith(PageManager.getInstance().getPage(currentPage)
                                .getTitle(), tracker.getBtnLocation(), s);

                        tracker.lastUpdated(System.currentTimeMillis());
                    }
                }
            } catch (ConcurrentModificationException e) {
                // trackers changed while iterating; the next cycle picks them up
            }

            try {
                if (pageHasUpdaters) {
                    sleep(500);
                } else {
                    sleep(2000);
                }
            } catch (InterruptedException e) {
            }

        }
    }

    @Subscribe
    public void OnPageHasUpdaterEvent(PageHasUpdaterEvent event) {
        DynamicTextTracker tracker = new DynamicTextTracker();
        tracker.setButtonIndex(event.getX(), event.getY());
        tracker.setText(event.getText());

        // This runs on the poster's thread, not this one. The list is copy-on-write, so run's
        // pass goes on over the trackers it started with.
        tracking.add(tracker);

        pageHasUpdaters = true;
    }

    @Subscribe
    public void OnClearAllAutoUpdaterTrackersEvent(ClearAllAutoUpdaterTrackersEvent event) {
        tracking.clear();
        pageHasUpdaters = false;
    }
}
