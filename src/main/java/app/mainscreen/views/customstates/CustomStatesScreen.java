/*
 * Main-screen view that lists every custom state from CustomStateManager as CustomStateView
 * children, either as tiles in a TilePane or as rows in a VBox, inside one scroll pane. The style
 * is loaded from Pref and saved whenever the user switches modes. Every rebuild goes through
 * reloadGlobalStatesViews, which first clears the old views, unregistering each one, and then
 * fills the container for the current style. The screen also listens on PubSub for
 * GlobalStateRemovedMsg and rebuilds after a delete, and cleanup unregisters it and disposes its
 * views.
 */
package app.mainscreen.views.customstates;

import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.BaseMainScreenView;
import app.mainscreen.views.customstates.msg.GlobalStateRemovedMsg;
import app.mainscreen.views.customstates.stages.AddCustomStateStage;
import app.upgrades.UpgradePopup;
import app.upgrades.model.ProUpgradeModel;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

public class CustomStatesScreen
	extends BaseMainScreenView
{

	private TilePane stateContainer;
	private VBox stateListContainer;
	private ScrollPane scrollContainer;
	private Label title;

	/**
	 * These values are also switched on by the CustomStateView constructor to choose its layout.
	 */
	public static final int LIST_TYPE_TILES = 1;
	public static final int LIST_TYPE_LIST = 2;
	private int listStyle = LIST_TYPE_TILES;
	/**
	 * Content width in pixels, recomputed as the main stage width minus 444; it fixes both
	 * containers' width and is passed to each view.
	 */
	private double width = 100;

	public CustomStatesScreen()
	{
		super();
		PubSub.get().register(this);

		listStyle = Pref.get().getGlobalStatesListStyle();

		title = new Label(Messages.getString("MainStage.title_global_states"));
		title.getStyleClass().add("MainScreenTitleText");
		getChildren().add(title);
		// The title gets a larger top margin (40 instead of 10) while the free message is showing;
		// updateVisuals repeats this check.
		if (MainStage.ref.isFreeMessageShowing())
			VBox.setMargin(title, new Insets(40,0,20,0));
		else
			VBox.setMargin(title, new Insets(10,0,20,0));

		HBox actionsList = new HBox(10);

		Button btnAddEvent = new Button(Messages.getString("CustomStateScreen.btn_add_custom_state"));
		btnAddEvent.getStyleClass().add("StandardInframeButton");
		btnAddEvent.getStyleClass().add("FixedWidthInframeButton");
		JavaFXUtils.setNodeExactHeight(btnAddEvent, 32);
		btnAddEvent.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The add dialog opens only when UpgradePopup returns RESULT_CONTINUE; a
				// successful add rebuilds the views so the new state appears.
				if (UpgradePopup.showWarning(2,
						ProUpgradeModel.getProUpgradeWarningInfo(
							ProUpgradeModel.getOptionIdForGlobalStates())
							.setDetailedMessage(Messages.getString("ProUpgrade.msg_global_states_needs_pro")),
							true,
							false) == UpgradePopup.RESULT_CONTINUE)
				{
					AddCustomStateStage wnd = new AddCustomStateStage(null, new AddCustomStateStage.OnResultListener() {

						@Override
						public void onSuccess(CustomState state) {
							reloadGlobalStatesViews(width);
						}

						@Override
						public void onCanceled() {
						}
					});
					wnd.initOwner(MainStage.ref);
					wnd.initModality(Modality.APPLICATION_MODAL);
					wnd.show();
				}
			}
		});

		actionsList.getChildren().add(btnAddEvent);
		HBox.setMargin(btnAddEvent, new Insets(0,30,10,0));

		Button btnTilesList = new Button();
		btnTilesList.getStyleClass().add("btnShowTiles");
		btnTilesList.setTooltip(new Tooltip("Switch to Tile-mode"));
		btnTilesList.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The choice is saved to Pref, so the next screen instance starts in the same
				// mode.
				listStyle = LIST_TYPE_TILES;
				Pref.get().setGlobalStatesListStyle(listStyle);
				reloadGlobalStatesViews(width);
			}
		});
		actionsList.getChildren().add(btnTilesList);

		Button btnList = new Button();
		btnList.getStyleClass().add("btnShowList");
		btnList.setTooltip(new Tooltip("Switch to Row-mode"));
		btnList.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				listStyle = LIST_TYPE_LIST;
				Pref.get().setGlobalStatesListStyle(listStyle);
				reloadGlobalStatesViews(width);
			}
		});
		actionsList.getChildren().add(btnList);

		VBox.setMargin(actionsList, new Insets(10,10,10,10));

		getChildren().add(actionsList);

		/*
		 * Scrollcontainer
		 */
		scrollContainer = new ScrollPane();
		scrollContainer.setStyle("-fx-background-color: #2a2a2a;-fx-background: #2a2a2a;");
		VBox.setVgrow(scrollContainer, Priority.ALWAYS);
		getChildren().add(scrollContainer);

		// For a 1200px stage this gives 756px; both containers get the same fixed width so tiles
		// wrap and rows span the same area.
		width = MainStage.ref.getWidth()-444;

		stateContainer = new TilePane();

		stateContainer.setStyle("-fx-background-color: #2a2a2a; -fx-padding: 0 0 30 0;");
		stateContainer.setPrefWidth(width);
		stateContainer.setMinWidth(width);
		stateContainer.setMaxWidth(width);

		stateListContainer = new VBox();
		stateListContainer.setStyle("-fx-background-color: #2a2a2a; -fx-padding: 0 0 30 0;");
		stateListContainer.setPrefWidth(width);
		stateListContainer.setMinWidth(width);
		stateListContainer.setMaxWidth(width);

		reloadGlobalStatesViews(width);
	}

	@Override
	public void updateVisuals()
	{
		if (MainStage.ref.isFreeMessageShowing())
			VBox.setMargin(title, new Insets(40,0,20,0));
		else
			VBox.setMargin(title, new Insets(10,0,20,0));

		width = MainStage.ref.getWidth()-444;
		stateContainer.setPrefWidth(width);
		stateContainer.setMinWidth(width);
		stateContainer.setMaxWidth(width);
		stateListContainer.setPrefWidth(width);
		stateListContainer.setMinWidth(width);
		stateListContainer.setMaxWidth(width);
		// Only the row container gets top padding here, separating the first row from the top of
		// the scroll area.
		stateListContainer.setPadding(new Insets(10,0, 30,0));

		// Rebuilding here lets row widths follow the new width, since each view computes its sizes
		// only once, when it is built.
		reloadGlobalStatesViews(width);
	}

	private void fillList()
	{
		ArrayList<CustomState> customStates = CustomStateManager.getInstance().getStates();
		for(CustomState state : customStates)
		{
			// Each row receives the current width, which its layout splits into fixed parts.
			CustomStateView view = new CustomStateView(state, this.listStyle, width);
			VBox.setMargin(view, new Insets(5,5,0,5));
			stateListContainer.getChildren().add(view);
		}
	}

	private void fillTiles()
	{
		ArrayList<CustomState> customStates = CustomStateManager.getInstance().getStates();
		for(CustomState state : customStates)
		{
			CustomStateView view = new CustomStateView(state, this.listStyle, width);
			TilePane.setMargin(view, new Insets(10,10,10,10));
			stateContainer.getChildren().add(view);
		}
	}

	/**
	 * Any style other than LIST_TYPE_LIST falls through to tiles, and the scroll pane shows only
	 * the container that was just filled.
	 */
	private void reloadGlobalStatesViews(double width) {
		// Old views are cleared first so they unregister from PubSub before new views for the same
		// states register.
		clearList();

		switch(listStyle)
		{
			case LIST_TYPE_LIST :
				fillList();
				scrollContainer.setContent(stateListContainer);
			break;
			default:
				fillTiles();
				scrollContainer.setContent(stateContainer);
			break;
		}
	}

	private void clearList()
	{
		// Both containers are cleared because the style may have changed since the last fill,
		// leaving views in the other container.
		for(Node n : stateContainer.getChildren())
		{
			if (n instanceof CustomStateView)
				((CustomStateView) n).clear();
		}
		stateContainer.getChildren().clear();
		for(Node n : stateListContainer.getChildren())
		{
			if (n instanceof CustomStateView)
				((CustomStateView) n).clear();
		}
		stateListContainer.getChildren().clear();
	}

	@Subscribe
	public void onGlobalEventRemovedMsg(GlobalStateRemovedMsg msg)
	{
		// The rebuild is deferred with runLater so it runs after the current event handling
		// returns, with the width refreshed first.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				width = MainStage.ref.getWidth()-444;
				reloadGlobalStatesViews(width);
			}
		});
	}

	@Override
	public void cleanup()
	{
		// The screen unregisters before its views are disposed, so no removal message can trigger
		// a rebuild during cleanup.
		PubSub.get().unregister(this);
		clearList();
		getChildren().clear();
		super.cleanup();
	}
}
