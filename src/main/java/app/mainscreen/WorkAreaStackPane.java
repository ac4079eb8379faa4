/*
 * Hosts the current main-screen view in a stack pane and layers alert panels over it, keeping
 * flags for which alerts should be shown. It registers with PubSub on construction, so destroy
 * must be called to unregister. Bus events for blocked connections and version state set the
 * flags, then add or update alerts on the JavaFX thread. Because setNewScreen clears all children,
 * updateAlert re-adds each flagged alert after the new view so the alerts stay stacked above it.
 */
package app.mainscreen;

import app.core.api.Api;
import app.core.connection.localevents.UnsecureCommunicationEvent;
import app.core.connection.localevents.UpdateVersionMessageEvent;
import app.core.localevents.ShowMessageNeedMobileUpdateEvent;
import app.mainscreen.views.BaseMainScreenView;
import app.mainscreen.views.alerts.MainScreenAlertFreeVersion;
import app.mainscreen.views.alerts.MainScreenAlertSecureCode;
import app.mainscreen.views.alerts.MainScreenAlertUpdateRequired;
import app.utils.OSUtils;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.awt.SystemTray;
import java.awt.TrayIcon;

import javafx.application.Platform;
import javafx.scene.layout.StackPane;

public class WorkAreaStackPane extends StackPane{

	private boolean isUpdateRequired = false;
	private MainScreenAlertUpdateRequired updateRequiredAlert;

	private boolean isFreeMessageActive = false;
	private MainScreenAlertFreeVersion freeVersionAlert = null;

	private boolean isSecureCodeMessageActive = false;
	
	private String secureConnectionName = "";
	private String secureConnectionCode = "";
	private MainScreenAlertSecureCode secureAlert;

	public WorkAreaStackPane(){
		PubSub.get().register(this);
	}

	public void destroy() {
		PubSub.get().unregister(this);
	}

	public void setNewScreen(BaseMainScreenView currentMainView) {
		getChildren().clear();
		getChildren().add(currentMainView);

		updateAlert();
	}

	/**
	 * Each call builds fresh alert nodes for every active flag, so it expects those alerts not to
	 * be among the children already, as after the clear in setNewScreen.
	 */
	public void updateAlert() {
		if(isFreeMessageActive) {
			addFreeMessage();
		}

		if(isSecureCodeMessageActive) {
			addSecureMessage();
		}

		if(isUpdateRequired) {
			addUpdateRequiredMessage();
		}
	}
	
	private void addUpdateRequiredMessage() {
	
	}

	/**
	 * Replaces the secureAlert reference with a new panel. Either listener answer clears the flag
	 * first, so a later screen change does not show the alert again.
	 */
	private void addSecureMessage() {
		secureAlert = new MainScreenAlertSecureCode(secureConnectionName, secureConnectionCode, new MainScreenAlertSecureCode.Listener() {
			@Override
			public void onDisallowed() {
				isSecureCodeMessageActive = false;
				removeSecureMessage();
			}

			@Override
			public void onAllowed() {
				isSecureCodeMessageActive = false;
				removeSecureMessage();
			}
		});
		getChildren().add(secureAlert);
	}

	protected void removeSecureMessage() {
		getChildren().remove(secureAlert);
		secureAlert = null;
	}

	private void addFreeMessage() {
		freeVersionAlert = new MainScreenAlertFreeVersion();
		getChildren().add(freeVersionAlert);
	}
	protected void removeFreeAlert() {
		getChildren().remove(freeVersionAlert);
		freeVersionAlert = null;
	}

	//
	// PUBSUB stuff
	//

	@Subscribe
	public void onUnsecureCommunicationEvent(UnsecureCommunicationEvent event) {
		// Name and code are stored here so that an alert rebuilt later by updateAlert shows the
		// most recent blocked device.
		secureConnectionCode = event.getAppCode();
		secureConnectionName = event.getDeviceName();

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Only a connection the Api reports as not allowed produces a notice. If a secure
				// alert is already shown, its text is updated instead of stacking a second panel.
				if(Api.checkIfConnectionNotAllowedByCode(event.getDeviceName(),event.getAppCode())) {
					if(OSUtils.isWindowsOs()) {
						SystemTray.getSystemTray().getTrayIcons()[0].displayMessage("Touch Portal", "Blocked connection from device \'" + event.getDeviceName() + "\' with code " + event.getAppCode() + ". Click to allow connection.", TrayIcon.MessageType.INFO);	
					}
					
					isSecureCodeMessageActive = true;
					if(secureAlert != null) {
						secureAlert.setData(secureConnectionName, secureConnectionCode);
					} else {
						addSecureMessage();	
					}
					
				}
			}
		});
	}

	@Subscribe
	public void onShowMessageNeedMobileUpdateEvent(ShowMessageNeedMobileUpdateEvent event) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if(updateRequiredAlert != null) {
					addUpdateRequiredMessage();	
				}
			}
		});


	}

	@Subscribe
	public void onVersionPopup(UpdateVersionMessageEvent event) {
		handleFullVersionPopup();
	}

	private void handleFullVersionPopup() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// When the upgrade state at index 1 is active, the free alert is removed and its
				// flag cleared. Otherwise a free alert is added only if none exists, so repeated
				// events show one panel.
				if(Api.deviceConnected.getUpgradeState(1).isActive()) {
					// we are full
					removeFreeAlert();
					isFreeMessageActive = false;
				} else {
					// we are free - so maybe show alert
					if(freeVersionAlert == null) {
						isFreeMessageActive = true;
						addFreeMessage();
						MainStage.ref.updateVisuals(false);
					}
				}
			}
		});
	}

	public boolean isFreeVersionMessageShowing() {
		return isFreeMessageActive;
	}
	

}
