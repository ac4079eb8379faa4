/*
 * Builds and shows JavaFX dialogs for info, errors, yes/no questions, trust and auto-fix choices,
 * and a message shown just before exiting. Each dialog gets the same styling: dialogs.css, an
 * undecorated stage, a minimum height equal to its preferred size, and in most cases the app icon.
 * Methods that return nothing queue their dialog with Platform.runLater, so any thread may call
 * them and they return at once. Methods that return a choice, and showErrorMessage(String), build
 * and block on the calling thread, so they must be called on the FX application thread.
 */
package app.core.alert;

import app.core.utilities.ExplainStage;
import app.frames.Messages;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.Tools;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MessageUtil {

	/**
	 * The values returned by showTrustYesNoMessage.
	 */
	public static final int TRUST_ID_DO_NOT_TRUST = 0;
	public static final int TRUST_ID_ALWAYS = 1;
	public static final int TRUST_ID_OK = 2;

	/**
	 * The values returned by showFixOrOKMessage; they sit apart from the trust ids.
	 */
	public static final int FIX_AUTO = 10;
	public static final int FIX_OK = 11;

	public static void showInfoMessage(String title, String msg) {

		// The caller does not wait; showAndWait later blocks only this queued task on the FX
		// thread.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				Alert alert = new Alert(AlertType.INFORMATION);
				alert.getDialogPane().getStylesheets().add("dialogs.css");
				alert.initStyle(StageStyle.UNDECORATED);
				alert.setHeaderText(title);
				alert.setContentText(msg);
				// Letting the minimum height follow the preferred size makes the pane grow to fit
				// long wrapped text instead of clipping it.
				alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				// The dialog's window exists once the pane has a scene, and casting it to Stage
				// allows setting the icon.
				Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
				stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
				alert.showAndWait();
			}
		});
	}
	
	public static void showInfoMessageWithImageAndLink(String title, String msg, Image image, String link, String linktext, String prelinkText) {

		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				// A plain Dialog with custom content is used here instead of Alert text, so an
				// image and a link can sit below the message.
				Dialog dlg = new Dialog();
				dlg.initStyle(StageStyle.UNDECORATED);
				dlg.setHeaderText(title);
				
				VBox box = new VBox();
				
				// Content label
				Label lbl = new Label(msg);
				lbl.setWrapText(true);
				// The label wraps against this fixed 509 pixel width.
				JavaFXUtils.setNodeExactWidth(lbl, 509);
				box.getChildren().add(lbl);
				VBox.setMargin(lbl, new Insets(20,20,20,20));
				
				// image
				ImageView imageView = new ImageView(image);
				box.getChildren().add(imageView);
				VBox.setMargin(imageView, new Insets(20,20,20,20));

				// Hyperlink
				HBox linkbox = new HBox(10);
				Label moreinfo = new Label(prelinkText);
				linkbox.getChildren().add(moreinfo);
				HBox.setMargin(moreinfo, new Insets(3,0,0,0));
				Hyperlink hlink = new Hyperlink(linktext);
				// Clicking the link opens the site and leaves the dialog open.
				hlink.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent e) {
                    	Tools.openWebsite(link);
                    }
                });
                linkbox.getChildren().add(hlink);
				box.getChildren().add(linkbox);
				VBox.setMargin(linkbox, new Insets(20,20,20,20));

				// Activate
				dlg.getDialogPane().setContent(box);
				dlg.getDialogPane().getStylesheets().add("dialogs.css");
				// OK is the only button, and a JavaFX Dialog with no button cannot be closed
				// normally.
				dlg.getDialogPane().getButtonTypes().addAll(ButtonType.OK);
				Stage stage = (Stage) dlg.getDialogPane().getScene().getWindow();
				stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
				dlg.showAndWait();
			}
		});
		
	}

	/**
	 * Same as the titled variant, but the header is the localized info title.
	 */
	public static void showInfoMessage(String msg) {

		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				Alert alert = new Alert(AlertType.INFORMATION);
				alert.getDialogPane().getStylesheets().add("dialogs.css");
				alert.initStyle(StageStyle.UNDECORATED);
				alert.setHeaderText(Messages.getString("General_msg_info_title"));
				alert.setContentText(msg);
				alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
				stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
				alert.showAndWait();
			}
		});
	}

	public static void showErrorMessage(String title, String msg) {

		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				Alert alert = new Alert(AlertType.ERROR);
				alert.getDialogPane().getStylesheets().add("dialogs.css");
				alert.initStyle(StageStyle.UNDECORATED);
				alert.setHeaderText(title);
				alert.setContentText(msg);
				alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
				stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
				alert.showAndWait();
			}
		});
	}

	/**
	 * It blocks the calling thread until the alert is closed, and no window icon is set.
	 */
	public static void showErrorMessage(String msg) {

		// shown directly on the calling thread, without Platform.runLater
		Alert alert = new Alert(AlertType.ERROR);
		alert.getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.setHeaderText(Messages.getString("General_msg_error_title"));
		alert.setContentText(msg);
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		alert.showAndWait();
	}

	public static boolean showYesNoMessage(String msg) {

		// Returns true only for Yes; any other way of closing gives false.
		return new TPAlertYesNo(msg).showAndWaitForResult();
	}

	public static int showFixOrOKMessage(String string) {

		// Both buttons share OK_DONE, so the chosen one is told apart by comparing button text,
		// ignoring case.
		ButtonType trust = new ButtonType("Try Auto Fix", ButtonData.OK_DONE);
		ButtonType ok = new ButtonType("Ok", ButtonData.OK_DONE);

		Alert alert = new Alert(AlertType.WARNING, string, trust, ok);
		alert.getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		alert.showAndWait();
		// Any result other than the auto-fix button, including Ok, gives FIX_OK.
		if (alert.getResult().getText().equalsIgnoreCase(trust.getText())) {
			return FIX_AUTO;
		} else {
			return FIX_OK;
		}
	}

	public static int showTrustYesNoMessage(String string) {

		ButtonType trust = new ButtonType("Trust Always", ButtonData.OK_DONE);
		ButtonType ok = new ButtonType("Ok", ButtonData.OK_DONE);
		ButtonType no = new ButtonType("No", ButtonData.CANCEL_CLOSE);

		Alert alert = new Alert(AlertType.WARNING, string, trust, ok, no);
		alert.getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		alert.showAndWait();
		// "Trust Always" gives 1, "Ok" gives 2, and anything else, including No, gives 0.
		if (alert.getResult().getText().equalsIgnoreCase(trust.getText())) {
			return TRUST_ID_ALWAYS;
		} else if (alert.getResult().getText().equalsIgnoreCase(ok.getText())) {
			return TRUST_ID_OK;
		}
		return TRUST_ID_DO_NOT_TRUST;
	}

	public static void showDynamicInfoMessage(Stage ref, String msg) {
		
		// Unlike the other methods it uses show(), so it returns at once. Owned by ref and
		// application-modal, it blocks input to the app's other windows while open.
		ExplainStage wnd = new ExplainStage(msg);
		wnd.initOwner(ref);
		wnd.initModality(Modality.APPLICATION_MODAL);
		wnd.show();
	}

	public static void showInfoMessageThenExit(String msg) {
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {

				Alert alert = new Alert(AlertType.INFORMATION);
				alert.getDialogPane().getStylesheets().add("dialogs.css");
				alert.initStyle(StageStyle.UNDECORATED);
				alert.setHeaderText(Messages.getString("General_msg_info_title"));
				alert.setContentText(msg);
				alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
				stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));
				alert.showAndWait();
				// The process ends only after the user dismisses the alert, with exit status 1.
				Platform.exit();
				System.exit(1);
				
			}
		});
		
	}

}
