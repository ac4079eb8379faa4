/*
 * A main screen that lists flow templates as TemplateView cards in a scrolling tile pane, with a
 * button that opens FlowEditorStage to create a new one. A saved new flow becomes a FlowTemplate
 * that TemplateManager adds and saves, after which the whole screen refreshes. Cards are rebuilt
 * from the manager's list on each visual update and on each FlowTemplateRemovedMsg from PubSub.
 * Old cards are cleared first so they unregister, and cleanup does the same and then unregisters
 * the screen.
 */
package app.mainscreen.views.templates;

import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.BaseMainScreenView;
import app.mainscreen.views.templates.msg.FlowTemplateRemovedMsg;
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
import javafx.scene.layout.Priority;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

public class TemplatesScreen extends BaseMainScreenView
{
	private TilePane eventContainer;
	private Label title;
		
	public TemplatesScreen()
	{
		PubSub.get().register(this);
		
		title = new Label(Messages.getString("MainStage.title_flow_templates"));
		title.getStyleClass().add("MainScreenTitleText");
		
		this.getChildren().add(title);
		
		// The title gets a 40 top margin while the free message is showing and 10 otherwise;
		// updateVisuals repeats this check.
		if(MainStage.ref.isFreeMessageShowing())
		{
			VBox.setMargin(title, new Insets(40, 0, 20, 0));
		}
		else
		{
			VBox.setMargin(title, new Insets(10, 0, 20, 0));
		}
		
		Button btnAddEvent = new Button(Messages.getString("TemplatesScreen.btn_add_template"));
		btnAddEvent.getStyleClass().add("StandardInframeButton");
		btnAddEvent.getStyleClass().add("FixedWidthInframeButton");
		JavaFXUtils.setNodeExactWidth(btnAddEvent, 200);
		btnAddEvent.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// Passing null opens the editor on a new, empty flow.
				FlowEditorStage flowEditor = new FlowEditorStage(null,4,new FlowEditorStage.OnFlowEditListener()
				{

					@Override
					public void onFlowSaved(int id,String name, BaseAction chosenEvent, ArrayList<BaseAction> result,ActionInfo roomInfo,long cooldownTime, int queueIndex) 
					{
						FlowTemplate model = new FlowTemplate();
						model.setFlow(result);
						// The editor's id is stored as given; add does not check it against
						// existing templates.
						model.setId(id);
						model.setName(name);
					
						TemplateManager.get().addAndSave(model);
							
						//update ui
						updateVisuals();
					}

					@Override
					public void onCanceled() 
					{
								
					}
						
				});
					
				flowEditor.initOwner(MainStage.ref);
				flowEditor.showScreenAware();
			}
				
		});
			
		VBox.setMargin(btnAddEvent, new Insets(10,10,10,10));
		this.getChildren().add(btnAddEvent);
		
		ScrollPane eventsScrollContainer = new ScrollPane();
		eventsScrollContainer.setStyle("-fx-background-color: #2a2a2a;-fx-background: #2a2a2a;");
		VBox.setVgrow(eventsScrollContainer, Priority.ALWAYS);
		this.getChildren().add(eventsScrollContainer);
			
		eventContainer = new TilePane();
		eventContainer.setStyle("-fx-background-color: #2a2a2a;-fx-padding: 10px 10px 10px 10px;");
	
		// A 1280-wide stage gives 1280 - 204 - 200 = 876. updateVisuals subtracts a further 40,
		// giving 836 for the same stage.
		double width = MainStage.ref.getWidth() - 204 - 200;
	
		// Setting pref, min and max to one value pins the width, so the tile pane wraps cards at
		// that width instead of growing.
		eventContainer.setPrefWidth(width); 
		eventContainer.setMinWidth(width);
		eventContainer.setMaxWidth(width);
	
		eventsScrollContainer.setContent(eventContainer);
		reloadFlowViews();
		
	}

	@Override
	public void updateVisuals()
	{
		if(MainStage.ref.isFreeMessageShowing())
		{
			VBox.setMargin(title, new Insets(40, 0, 20, 0));
		}
		else
		{
			VBox.setMargin(title, new Insets(10, 0, 20, 0));
		}
		
		double width = MainStage.ref.getWidth() - 204 - 200 - 40;
		
		eventContainer.setPrefWidth(width); 
		eventContainer.setMinWidth(width);
		eventContainer.setMaxWidth(width);
		
		reloadFlowViews();
	}
	
	private void reloadFlowViews() 
	{
		// Old cards are cleared first so each one unregisters from PubSub before it is replaced.
		clearFlowViews();
		
		if(TemplateManager.get().getTemplates() != null)
		{
			for(FlowTemplate model :TemplateManager.get().getTemplates())
			{
				TemplateView view = TemplateView.createFromModel(model);
				TilePane.setMargin(view,new Insets(10,10,10,10));
		
				eventContainer.getChildren().add(view);
			}
		}
	}

	private void clearFlowViews()
	{
		// The cast holds because reloadFlowViews is the only code that adds children, and it adds
		// only TemplateView cards.
		for(Node n : eventContainer.getChildren())
		{
			((TemplateView)n).clear();
		}
		
		eventContainer.getChildren().clear();
	}
	
	@Subscribe
	public void onFlowTemplateRemovedMsg(FlowTemplateRemovedMsg msg)
	{
		// The handler runs on whatever thread posted the message, so the rebuild is moved onto the
		// JavaFX application thread.
		Platform.runLater(new Runnable() 
	    {
		    @Override
		    public void run() 
		    {
		    	reloadFlowViews();
		    }
		});
	}

	@Override
	public void cleanup()
	{
		// Unregisters every card before unregistering the screen and running base cleanup.
		clearFlowViews();
		PubSub.get().unregister(this);
		super.cleanup();
	}
	
}
