/*
 * Builds the pages screen from a page-management view stacked above a button field that grows to
 * take the remaining height. It routes the main screen's key and clipboard handlers to those two
 * views: escape and delete go to the management view, and select-all, copy and paste go to the
 * button field. Page switching, info-view linking, visual refreshes and touch-object saves are
 * passed straight to the management view.
 */
package app.mainscreen.views.pages;

import app.core.objects.TouchObject;
import app.mainscreen.MainStage;
import app.mainscreen.views.BaseMainScreenView;

import javafx.application.Platform;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class PagesView extends BaseMainScreenView
{
	private PageManageView pageManageContainer;
	private PageButtonFieldView buttonField;
	
	private MainStage ref;
	
	public PagesView(MainStage parent)
	{
		super();
		ref = parent;
		
		buttonField = new PageButtonFieldView();
		// The button field is built first because the management view takes it as a constructor
		// argument.
		pageManageContainer = new PageManageView(ref,buttonField);
		
		this.getChildren().add(pageManageContainer);
		this.getChildren().add(buttonField);
		
		// The button field, not the management view, absorbs extra vertical space in the parent
		// box.
		VBox.setVgrow(buttonField, Priority.ALWAYS);
		
		Platform.runLater(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	init();
		    }
		});
	}
	
	@Override
	public void cleanup()
	{
		// The management view is unloaded while the stage reference is still set, before the
		// children are dropped and base cleanup runs.
		pageManageContainer.unload();
		ref = null;
		this.getChildren().clear();
		super.cleanup();
	}
	
	@Override
	public void handleKeyEscape()
	{
		pageManageContainer.deselectAll();
	}
	
	@Override
	public void handleKeyDelete()
	{
		pageManageContainer.deleteSelectionButtons();
	}
	
	@Override
	public void handleSelectAll()
	{
		buttonField.selectAllButtons();
	}
	
	@Override
	public void handleCopy()
	{
		buttonField.copySelectedButtons();
	}
	
	@Override
	public void handlePaste()
	{
		buttonField.pasteSelectedButtons();
	}
	
	@Override
	public void updateVisuals()
	{
		// A plain refresh passes keepButtons as false.
		updateVisuals(false);
	}
	
	private void init()
	{
	
	}
	
	public void setNewPage(String pagename)
	{
		pageManageContainer.setNewPage(pagename);
	}
	
	/**
	 * Links the two views in both directions, so each one can reach the other.
	 */
	public void connectInfoView(PageInfoView infoView)
	{
		pageManageContainer.connectInfoView(infoView);
		infoView.connectParentView(pageManageContainer);
	}
	
	public void updateVisuals(boolean keepButtons)
	{
		pageManageContainer.updateVisuals(keepButtons);
	}
	
	public void setAndSaveTouchObject(int x, int y, TouchObject updatedTouchObject)
	{
		pageManageContainer.setAndSaveTouchObject(x, y, updatedTouchObject);
	}
}
