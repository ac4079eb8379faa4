/*
 * A named, numbered list of actions that round-trips through JSON under the keys id, name and
 * flow. Each flow entry is rebuilt by ActionFactory and written back with that action's own
 * toJson. getAllSubFlows walks the ExecuteFlowTemplateAction entries, resolves their target ids
 * through TemplateManager and recurses, so every template reachable from this one is collected
 * once.
 */
package app.mainscreen.views.templates;

import app.categories.logic.actions.ExecuteFlowTemplateAction;
import app.core.api.actions.ActionFactory;
import app.core.api.actions.BaseAction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowTemplate 
{
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_FLOW = "flow";

    /**
     * -1 marks a template with no assigned id; the edit callback in TemplateView replaces it only
     * in that case.
     */
    private int id = -1;
    private String name;
    private ArrayList<BaseAction> flow = new ArrayList<>();

    public FlowTemplate() {}

    public FlowTemplate(int id, String name, ArrayList<BaseAction> flow) 
    {
        this.id = id;
        this.name = name;
        this.flow = flow;
    }

    @Override
    public String toString()
	{
    	return this.name;
	}
    
    /**
     * Any missing key leaves its default: id -1, a null name, or an empty flow.
     */
    public static FlowTemplate createFromJson(JSONObject json)
	{
		FlowTemplate template = new FlowTemplate();
		
		if(json.has(KEY_ID)){
			template.setId(json.getInt(KEY_ID));
		}
		if(json.has(KEY_NAME)){
			template.setName(json.getString(KEY_NAME));
		}
		
		if(json.has(KEY_FLOW))
		{
			JSONArray array = json.getJSONArray(KEY_FLOW);
			if(array != null)
			{	
				for(int i =0;i<array.length();i++)
				{
					// Each array element is turned back into a string because the factory parses
					// from text.
					BaseAction action = ActionFactory.getActionFromJsonString(array.getJSONObject(i).toString());
					template.addActionToFlow(action);
				}
			}
		}
		
		return template;
	}

    private void addActionToFlow(BaseAction action) 
    {
		this.flow.add(action);
	}

	public JSONObject toJson()
	{
		JSONObject result = new JSONObject();
		
		result.put(KEY_ID, id);
		result.put(KEY_NAME, name);
		
		JSONArray array = new JSONArray();
		
		for(BaseAction action : flow)
		{
			array.put(action.toJson());
		}
		
		result.put(KEY_FLOW, array);
		
		return result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<BaseAction> getFlow() {
		return flow;
	}

	public void setFlow(ArrayList<BaseAction> flow) {
		this.flow = flow;
	}

	/**
	 * The list serves as both the result and the visited set, so cycles end. With A calling B and
	 * B calling A, starting from A with an empty list: B is added and B is scanned, A is added and
	 * A is scanned, then B is found and the walk stops. Ids with no matching template are skipped.
	 */
	public void getAllSubFlows(ArrayList<FlowTemplate> flows)
	{
		for(BaseAction action : flow)
		{
			if(action instanceof ExecuteFlowTemplateAction)
			{
				//check if we already have this flow
				boolean isNew = true;
				for(FlowTemplate tempFlow : flows) {
					if(((ExecuteFlowTemplateAction)action).getFlowId() == tempFlow.getId())
					{
						isNew = false;
						break;
					}
				}
				
				if(isNew)
				{
					FlowTemplate newFlow = TemplateManager.get().getFlowById(((ExecuteFlowTemplateAction)action).getFlowId());
					if(newFlow != null)
					{
						flows.add(newFlow);
						
						newFlow.getAllSubFlows(flows);//and all of its sub flows
					}
				}
			}
		}
	}
}
