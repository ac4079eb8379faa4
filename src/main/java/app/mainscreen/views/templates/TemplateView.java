/*
 * A card for one FlowTemplate: a blue header with its name, a summary with its action count, and
 * delete and edit buttons. Delete asks for confirmation, removes the template through
 * TemplateManager (which saves), then posts FlowTemplateRemovedMsg so listening screens rebuild.
 * Edit opens FlowEditorStage on the same model. On save it writes the new flow and name into that
 * model, persists the store and updates the labels in place. The card registers with PubSub when
 * created, and clear must be called to unregister it when the card is discarded.
 */
package app.mainscreen.views.templates;

import app.core.alert.MessageUtil;
import app.core.api.actions.ActionInfo;
import app.core.api.actions.BaseAction;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.mainscreen.views.templates.msg.FlowTemplateRemovedMsg;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class TemplateView extends VBox {

	private static final int VIEW_WIDTH = 200;
	private static final int TITLE_HEIGHT = 40;
	
	private HBox header;
	private Label title;
	private Label actionCountValue;

	public static TemplateView createFromModel(FlowTemplate model) 
	{
		TemplateView view = new TemplateView(model);
		return view;
	}

	public TemplateView(FlowTemplate model)
	{
		PubSub.get().register(this);
		
		JavaFXUtils.setNodeExactWidth(this, VIEW_WIDTH);
		
		this.setStyle("-fx-background-radius: 10 10 10 10");
		
		header = new HBox();
		JavaFXUtils.setNodeExactWidth(header, VIEW_WIDTH);
		header.setPrefHeight(TITLE_HEIGHT);
		header.setStyle("-fx-background-color: #4682d4;"
				+ "-fx-background-radius: 10 10 0 0;");
		
		title = new Label(model.getName());
		title.setStyle("-fx-padding: 5 10 5 10;");
	
		// The title takes 150 of the header's 200 width and wraps within its fixed height.
		JavaFXUtils.setNodeExactWidth(title, 150);
		JavaFXUtils.setNodeExactHeight(title, TITLE_HEIGHT);
		
		title.setWrapText(true);
		header.getChildren().add(title);
		
		title.setAlignment(Pos.CENTER_LEFT);
		
		this.getChildren().add(header);
		
		VBox summary = new VBox();
		summary.setStyle("-fx-background-color: #444444");
		
		Label actionCountDesc = new Label(Messages.getString("GlobalEventView.summary_desc_action_size"));
		actionCountDesc.getStyleClass().add("GlobalEventView_item_desc");
		summary.getChildren().add(actionCountDesc);
		
		// The count is a snapshot; only the edit callback below refreshes it.
		actionCountValue = new Label(""+model.getFlow().size());
		actionCountValue.getStyleClass().add("GlobalEventView_item_value");
		actionCountValue.setWrapText(true);
		summary.getChildren().add(actionCountValue);
		
		this.getChildren().add(summary);
		
		HBox buttonContainer = new HBox();
		buttonContainer.setStyle("-fx-background-color: transparent;");
		
		Button btnRemove = new Button(Messages.getString("GlobalEventView.btn_delete"));
		JavaFXUtils.setNodeExactWidth(btnRemove, 100);
		JavaFXUtils.setNodeExactHeight(btnRemove, 28);
		
		btnRemove.getStyleClass().add("GlobalEventView_redbutton");
		btnRemove.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event) 
			{
				// Nothing changes unless the user answers yes.
				if(MessageUtil.showYesNoMessage(Messages.getString("GlobalEventView.msg_sure_to_delete_this_event")))
				{
					TemplateManager.get().deleteTemplate(model);
					// Posted after the delete, so subscribers that reload see a list without this
					// template.
					PubSub.get().post(new FlowTemplateRemovedMsg());
				}
			}
		});
		buttonContainer.getChildren().add(btnRemove);

		Button btnEdit = new Button(Messages.getString("GlobalEventView.btn_edit"));
		JavaFXUtils.setNodeExactWidth(btnEdit, 100);
		JavaFXUtils.setNodeExactHeight(btnEdit, 28);
		
		btnEdit.getStyleClass().add("GlobalEventView_button");
		btnEdit.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event) 
			{	
				// The editor is given this model object itself. Edits therefore land in the same
				// instance that TemplateManager holds, which is why a plain save persists them.
				FlowEditorStage flowEditor = new FlowEditorStage(model,4,new FlowEditorStage.OnFlowEditListener()
				{

					@Override
					public void onFlowSaved(int id,String name, BaseAction chosenEvent, ArrayList<BaseAction> result,ActionInfo roomInfo,long cooldownTime, int queueIndex) 
					{
						model.setFlow(result);
						
						// Keeps an existing id; only a template still at -1 takes the id the
						// editor supplies.
						if(model.getId() == -1) model.setId(id);//new model
						model.setName(name);
						
						TemplateManager.get().save();
						
						// The labels are updated directly because the card is not rebuilt after an
						// edit.
						if(title != null) title.setText(model.getName());
						if(actionCountValue != null) actionCountValue.setText(""+model.getFlow().size());
					}

					@Override
					public void onCanceled() 
					{
								
					}
						
				});
					
				// The editor window is owned by the main stage.
				flowEditor.initOwner(MainStage.ref);
				flowEditor.showScreenAware();
						
			}
		});
		buttonContainer.getChildren().add(btnEdit);
		
		this.getChildren().add(buttonContainer);
	}

	//cleanup
	public void clear()
	{
		// Pairs with the registration in the constructor; cards dropped without this stay
		// registered.
		PubSub.get().unregister(this);
	}
	
}
