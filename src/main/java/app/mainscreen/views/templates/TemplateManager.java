/*
 * A process-wide store of flow templates, persisted as one JSON array that CryptoUtils encrypts
 * into templates.dat in the API base data directory. The lazily created singleton registers with
 * PubSub and loads the file when it is first built. Callers change the list and then call save,
 * which rewrites the whole file. Lookups by id and by name scan the list in order.
 */
package app.mainscreen.views.templates;

import app.core.api.Api;
import app.core.logging.Logger;
import app.utils.CryptoUtils;
import app.utils.PubSub;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateManager 
{
	 public static final Path EVENTS_DATAFILE_PATH = Paths.get(Api.getBaseDataDir() + File.separator + "templates.dat");
	 
	 private ArrayList<FlowTemplate> templates = new ArrayList<>();
	 
	 /**
	  * volatile makes double-checked locking in get publish a fully constructed instance to other
	  * threads.
	  */
	 private static volatile TemplateManager instance;
	 private TemplateManager()
	 {
		 init();
	     load();
	 }
	 
	 private void init()
	 {
		 PubSub.get().register(this);
	 }
	 
	 public static TemplateManager get()
	 {
		if (instance == null) 
		{
			synchronized (TemplateManager.class)
			{
				if (instance == null)
					instance = new TemplateManager();
			}
		}
			
		return instance;

	 }
	 
	 /**
	  * Returns the live list, so changes made through it alter the store but are not saved.
	  */
	 public ArrayList<FlowTemplate> getTemplates()
	 {
		return templates;
	 }

	 public void addAndSave(FlowTemplate model)
	 {
		add(model);
		save();
	 }
	 
	 /**
	  * Appends without a save and without a check for duplicate ids.
	  */
	 public void add(FlowTemplate model)
	 {
		 templates.add(model);
	 }
	 
	public void load() 
	{
		 
		if(templates == null)
		{
		   templates = new ArrayList<>();	
		}
	
	   // The list is cleared first so a reload replaces entries instead of appending to them. If
	   // reading, decrypting or parsing fails, the error is logged and the list keeps only the
	   // templates parsed before the failure, possibly none.
	   templates.clear();
	   
	   try 
	   {
		   String data = FileUtils.readFileToString(EVENTS_DATAFILE_PATH.toFile(), "UTF-8");
			   
		   String deScrambled = CryptoUtils.decrypt(data);
			
		   JSONArray array = new JSONArray(deScrambled);
			   
		   if(array != null)
		   {
			   for(int i =0;i<array.length();i++)
			   {
				   JSONObject eventModel = array.getJSONObject(i);
				   FlowTemplate globalEventModel = FlowTemplate.createFromJson(eventModel);
					   
				   if(globalEventModel != null)
				   {
					   templates.add(globalEventModel);
				   }
			   }
		    }
		}
		catch(Exception e)
		{	
			Logger.get().logError("Global Events Loading error: " + e.getMessage());
		}
	}

	public void save() 
	{
		JSONArray output = new JSONArray();
		
		for(FlowTemplate model : templates)
		{
			output.put(model.toJson());
		}
			
		try 
		{
			String scrambled = CryptoUtils.encrypt(output.toString());
			FileUtils.writeStringToFile(EVENTS_DATAFILE_PATH.toFile(), scrambled, "UTF-8");
		}
		catch (Exception e1) 
		{
			try 
			{
				Thread.sleep(500);
				String scrambled = CryptoUtils.encrypt(output.toString());
				FileUtils.writeStringToFile(EVENTS_DATAFILE_PATH.toFile(), scrambled, "UTF-8");
			} 
			catch (Exception e2) 
			{
					e1.printStackTrace();
					Logger.get().logError("Templates saving error: " + e2.getMessage());
			}
		}
	}

	public void deleteTemplate(FlowTemplate model) 
	{
		// FlowTemplate does not override equals, so only this exact object is removed.
		templates.remove(model);
		save();
	}

	/**
	 * Returns the first template with this id, or null if none has it.
	 */
	public FlowTemplate getFlowById(int flowId) 
	{
		for(FlowTemplate flow : templates) {
			if(flow.getId() == flowId) return flow;
		}
		return null;
	}

	public boolean hasTemplateWithName(String title) 
	{
		for(FlowTemplate flow : templates) {
			// The name comparison ignores case.
			if(flow.getName().equalsIgnoreCase(title)) return true;
		}
		return false;
	}
	 
}
