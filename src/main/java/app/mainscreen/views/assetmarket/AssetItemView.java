/*
 * Builds one horizontal row for a gallery asset: a promo image, a column with title, author and
 * wrapped description, and a column with an install button and download count. The install button
 * asks for confirmation and then opens a DownloadAssetStage with the asset's file URL, name and
 * size.
 */
package app.mainscreen.views.assetmarket;

import app.core.alert.MessageUtil;
import app.frames.Messages;
import app.utils.JavaFXUtils;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class AssetItemView extends HBox{

	public AssetItemView(AssetModel asset) {
		// The margin takes effect when this row is placed in a VBox, as in the asset list, giving
		// 10 px of space on each side.
		VBox.setMargin(this, new Insets(10,10,10,10));
		setStyle("-fx-background-color: #444444;-fx-padding: 10px 10px 10px 10px;");

		//
		// image
		//
		ImageView promoImage = new ImageView();
		promoImage.setFitHeight(102);
		promoImage.setFitWidth(200);
		if(asset.getImageUrl() != null) {
			// The true flag loads the image in the background, so the row shows before the
			// download finishes; with no URL the view stays empty at 200 by 102.
			Image image = new Image(asset.getImageUrl(), true);
			promoImage.setImage(image);	
		}
		getChildren().add(promoImage);

		//
		// title and desc
		//
		VBox dataContainer = new VBox();
		Label title = new Label(asset.getName());
		title.setStyle("-fx-text-fill: white;-fx-font-size: 18px;");
		VBox.setMargin(title, new Insets(0,0,0,10));
		// author by
		Label author = new Label("by " + asset.getAuthor().replace("&amp;", "&"));
		author.setStyle("-fx-text-fill: white;-fx-font-size: 10px;");
		VBox.setMargin(author, new Insets(0,0,0,10));
		
		Label description = new Label(asset.getDescription());
		description.setStyle("-fx-text-fill: white;");
		description.setWrapText(true);
		VBox.setMargin(description, new Insets(10,10,10,10));
		JavaFXUtils.setNodeExactWidth(description, 300);

		dataContainer.getChildren().addAll(new Node[]{title,author,description});
		getChildren().add(dataContainer);

		// 
		// details and download
		//
		VBox detailsContainer = new VBox();
		Button downloadButton = new Button(Messages.getString("AssetItemView.label_install"));
		downloadButton.setStyle("-fx-pref-height: 36px;"
						+ "-fx-background-color: #4682b4;"
						+ "-fx-background-radius: 10;"
						+ "-fx-text-fill: #ffffff;");
		downloadButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {
				// Installing proceeds only when the user answers yes to the confirmation prompt.
				if(MessageUtil.showYesNoMessage(Messages.getString("AssetItemView.sure_to_download_this_asset"))) {
					downloadAndInstallAsset(asset.getFileUrl(), asset.getName(), asset.getFileSize());
				}
			}
		});
		JavaFXUtils.setNodeExactWidth(downloadButton, 150);
		detailsContainer.getChildren().add(downloadButton);

		Label downloads = new Label("Downloads: " + asset.getDownloads());
		downloads.setStyle("-fx-text-fill: white;-fx-font-size: 16px;");
		VBox.setMargin(downloads, new Insets(10,0,0,10));
		detailsContainer.getChildren().add(downloads);

		getChildren().add(detailsContainer);
	}

	/**
	 * Opens a separate download stage on each call, so two confirmed clicks give two stages.
	 */
	protected void downloadAndInstallAsset(String fileUrl, String name, long size) {
		DownloadAssetStage stage = new DownloadAssetStage(fileUrl, name, size);
		stage.show();
	}

}
