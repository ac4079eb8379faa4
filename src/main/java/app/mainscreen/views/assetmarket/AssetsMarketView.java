/*
 * Shows the asset gallery as two tabs, pages and icon packs, that share one scroll pane and one
 * list box. Selecting a tab moves the shared scroll pane into it, clears the list and starts a
 * daemon thread that fetches the tab's JSON list. That thread turns the result into AssetItemView
 * rows, which are then placed in the list on the JavaFX thread. The constructor and updateVisuals
 * set the title margin from whether the free-version message is showing, and cleanup detaches the
 * shared nodes.
 */
package app.mainscreen.views.assetmarket;

import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.BaseMainScreenView;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsMarketView extends BaseMainScreenView {

	/**
	 * Both endpoints are built from the gallery URL preference once, when the view is created, so
	 * later changes apply only to new views.
	 */
	private final String urlRestGetPages = Pref.get().getAssetGalleryUrl() + "/api/pages.php";
	private final String urlRestGetIconpacks = Pref.get().getAssetGalleryUrl() + "/api/iconpacks.php";

	private ScrollPane scrollContainer;
	private VBox assetListContainer;

	private Label title = new Label(Messages.getString("MainStage.title_asset_gallery"));

	private Tab tabPages;
	private Tab tabIconpacks;

	public AssetsMarketView() {
		//
		// title
		//
		title.getStyleClass().add("MainScreenTitleText");
		getChildren().add(title);
		if(MainStage.ref.isFreeMessageShowing()) {
			// The title gets a 40 px top margin while the free-version message shows and 10 px
			// otherwise; updateVisuals repeats this choice.
			VBox.setMargin(title, new Insets(40,0,20,0));
		} else {
			VBox.setMargin(title, new Insets(10,0,20,0));
		}
		
		//
		// explain text
		//
		Label desc = new Label(Messages.getString("AssetsMarket.welcome_message"));
		desc.getStyleClass().add("MainScreenNormalText");
		JavaFXUtils.setNodeExactWidth(desc, 600);
		desc.setWrapText(true);
		getChildren().add(desc);
		VBox.setMargin(desc, new Insets(0,20,20,20));
		
		//
		// tab pane
		//
		TabPane assetsPane = new TabPane();
		//
		// tab pages
		//
		tabPages = new Tab(Messages.getString("AssetsMarket.tab_title_pages"));
		tabPages.setClosable(false);
		tabPages.setOnSelectionChanged(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				if(tabPages.isSelected()) {
					// The other tab's content is set to null so that only one tab at a time holds
					// the shared scroll pane.
					tabIconpacks.setContent(null);
					assetListContainer.getChildren().clear();
					loadAssets(urlRestGetPages,tabPages);
				}
			}
		});
		//
		// tab iconpacks
		//
		tabIconpacks = new Tab(Messages.getString("AssetsMarket.tab_title_icon_packs"));
		tabIconpacks.setClosable(false);
		tabIconpacks.setOnSelectionChanged(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				if(tabIconpacks.isSelected()) {
					tabPages.setContent(null);
					assetListContainer.getChildren().clear();
					loadAssets(urlRestGetIconpacks,tabIconpacks);
				}
			}
		});

		//
		// asset list
		//
		assetListContainer = new VBox();
		scrollContainer = new ScrollPane();
		scrollContainer.setContent(assetListContainer);
		scrollContainer.setStyle("-fx-background: #2a2a2a;");
		assetListContainer.setStyle("-fx-background-color: #2a2a2a;");
		
		assetsPane.getTabs().add(tabPages);
		assetsPane.getTabs().add(tabIconpacks);
		VBox.setVgrow(assetsPane, Priority.ALWAYS);
		assetsPane.getStyleClass().add("ActionsTabPane");
		getChildren().add(assetsPane);

	}

	

	private void loadAssets(String url, final Tab tab) {
		// Content is set before the request starts, so the tab shows the emptied list while
		// loading.
		tab.setContent(scrollContainer);

		AssetsDownloadThread th = new AssetsDownloadThread(url, new AssetsDownloadThread.AssetsDownloadListener() {
			@Override
			public void onAssetsReady(JSONObject resultJson) {
				Logger.get().log("Asset Gallery","Succesfull retrieved assets list");
				// A reply without a data key is ignored, leaving the list empty; each entry in
				// data becomes an AssetModel.
				if(resultJson.has("data")) {
					JSONArray assetList = resultJson.getJSONArray("data");
					if(assetList != null) {
						final ArrayList<AssetItemView> viewList = new ArrayList<AssetItemView>();
						for(int i=0;i<assetList.length();i++) {
							JSONObject assetJson = assetList.getJSONObject(i);

							AssetModel asset = AssetModel.createFromJson(assetJson);
							if(!asset.getFileUrl().endsWith(".zip")) {
								// disable "old" zip assets
								AssetItemView view = new AssetItemView(asset);
								viewList.add(view);
							}
							
						}
						// update gui
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								// A response for a tab that is no longer selected is dropped.
								if(!tab.isSelected()) {
									return;
								}
								assetListContainer.getChildren().clear();
								for(AssetItemView assetView : viewList) {
									assetListContainer.getChildren().add(assetView);	
								}
								
							}
						});
						
						// cleanup threadwise
						resultJson = null;
						assetList = null;
					}	
				}
				
			}

			@Override
			public void onAssetsFailed(int errorCode) {
				Logger.get().logError("Asset Gallery","Failed retrieving assets list, error code: " + errorCode);
			}
		});
		// Marked daemon so that an unfinished request does not keep the JVM alive.
		th.setDaemon(true);
		th.start();
	}
	
	@Override
	public void cleanup() {
		PubSub.get().unregister(this);
		// Both tabs drop the shared scroll pane before the children are cleared.
		tabPages.setContent(null);
		tabIconpacks.setContent(null);
		getChildren().clear();

		super.cleanup();
		
	}
	
	@Override
	public void updateVisuals() {
		if(MainStage.ref.isFreeMessageShowing()) {
			VBox.setMargin(title, new Insets(40,0,20,0));	
		} else {
			VBox.setMargin(title, new Insets(10,0,20,0));
		}
	}
}
