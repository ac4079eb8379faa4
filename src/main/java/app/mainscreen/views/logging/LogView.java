/*
 * Shows the log file in a monospace text area. The file is read on a daemon background thread and
 * its text is copied in on the JavaFX thread. Reading starts just after construction and again on
 * each RefreshLogMsg from PubSub. cleanup unregisters and nulls the text area so late results are
 * dropped.
 */
package app.mainscreen.views.logging;

import app.core.logging.Logger;
import app.mainscreen.MainStage;
import app.mainscreen.views.BaseMainScreenView;
import app.mainscreen.views.logging.msg.RefreshLogMsg;
import app.utils.FileUtil;
import app.utils.OSUtils;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.nio.charset.Charset;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class LogView extends BaseMainScreenView {

	private Label title;
	private TextArea fileContainer;

	public LogView() {
		PubSub.get().register(this);

		// --- Add page title label
		title = new Label("Logs"); //$NON-NLS-1$
		title.getStyleClass().add("MainScreenTitleText");
		getChildren().add(title);
		if (MainStage.ref.isFreeMessageShowing())
			VBox.setMargin(title, new Insets(40, 0, 20, 0));
		else
			VBox.setMargin(title, new Insets(10, 0, 20, 0));

		// --- TextArea
		fileContainer = new TextArea();
		// Monospace font chosen per OS.
		if (OSUtils.isWindowsOs()) {
			fileContainer.setStyle("-fx-text-fill: #eeeeee;-fx-font-family: Consolas;"); //$NON-NLS-1$ 
		} else {
			fileContainer.setStyle("-fx-text-fill: #eeeeee;-fx-font-family: Courier;"); //$NON-NLS-1$ 
		}
		this.getChildren().add(fileContainer);
		VBox.setVgrow(fileContainer, Priority.ALWAYS);
		fileContainer.setText("Loading the log file... Please wait..."); //$NON-NLS-1$

		// Deferring the first read lets the constructor return and the placeholder text show
		// before loading starts.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				init();
			}
		});
	}

	@Override
	public void cleanup() {
		PubSub.get().unregister(this);
		fileContainer.clear();
		fileContainer = null;
		this.getChildren().clear();
		super.cleanup();
	}

	@Override
	public void updateVisuals() {
		if (MainStage.ref.isFreeMessageShowing())
			VBox.setMargin(title, new Insets(40, 0, 20, 0));
		else
			VBox.setMargin(title, new Insets(10, 0, 20, 0));
	}

	@Subscribe
	public void onRefreshLogMsg(RefreshLogMsg msg) {
		// init touches no UI directly, so it can run on whichever thread posted the message.
		init();
	}

	private void init() {
		// --- Read the log file in the background and show it when done
		final Task<String> task = new Task<String>() {
			@Override
			protected String call() throws Exception {
				// Reads the whole file into memory on each refresh. If this throws, the task fails
				// and the text area keeps its current text.
				final String file = FileUtil.readFile(Logger.LOG_PATH.toFile().getAbsolutePath(),
						Charset.forName("UTF-8")); //$NON-NLS-1$
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// The view may have been cleaned up before the read finished.
						if (fileContainer != null) {
							fileContainer.clear();
							fileContainer.setText(file);
							fileContainer.appendText(" ");
							// Scrolls to the bottom, where the newest entries are.
							fileContainer.setScrollTop(Double.MAX_VALUE);
						}
					}
				});
				// The task's return value is unused; the text reaches the UI through runLater
				// instead.
				return null;
			}
		};

		Thread th = new Thread(task);
		// As a daemon, the thread does not keep the JVM alive at exit.
		th.setDaemon(true);
		th.start();
	}
}
