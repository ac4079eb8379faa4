/*
 * Builds a dark side panel with a title, a short wrapped explanation 180 px wide, and a bordered
 * link that opens the asset gallery's index page through Tools.openWebsite.
 */
package app.mainscreen.views.assetmarket;

import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.views.BaseMainScreenView;
import app.utils.JavaFXUtils;
import app.utils.Tools;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class AssetsInfoView extends BaseMainScreenView{

	public AssetsInfoView() {
		super();
		setStyle("-fx-background-color: #2a2a2a;");
		Label lbl = new Label(Messages.getString("MainStage.sub_title_assets_info"));
		lbl.getStyleClass().add("titlePageSetting");
		lbl.getStyleClass().add("whiteLabel");
		getChildren().add(lbl);
		Label moreAssetsMessage=new Label(Messages.getString("AssetsInfo.explain_text"));
		moreAssetsMessage.setStyle("-fx-text-fill: white;");
		moreAssetsMessage.setWrapText(true);
		JavaFXUtils.setNodeExactWidth(moreAssetsMessage, 180);
		VBox.setMargin(moreAssetsMessage, new Insets(10,10,20,10));
		getChildren().add(moreAssetsMessage);
		Hyperlink hl = new Hyperlink();
		hl.setStyle("\t-fx-text-fill: #ffffff;\t-fx-font-size: 12;\t-fx-padding: 4 10 4 10;-fx-border-color: #5f5f5f;-fx-border-size: 1px;-fx-border-radius: 6px;");
		hl.setText(Messages.getString("AssetsMarket.label_button_more_assets_link"));
		hl.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// The gallery address is read from preferences at click time, so a changed setting
				// takes effect without rebuilding the panel.
				Tools.openWebsite(Pref.get().getAssetGalleryUrl() + "/index.php");
			}
		});
		getChildren().add(hl);
		VBox.setMargin(hl, new Insets(0,0,0,10));
	}
	
	@Override
	public void cleanup() {
		// Removes the panel's nodes before the base cleanup, which does nothing in the base class.
		getChildren().clear();
		super.cleanup();
	}
	
}
