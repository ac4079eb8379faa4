package app.mainscreen.views.globalevents;

import app.categories.fileio.events.OnFileChangesEvent;
import app.categories.fileio.msg.AddFileWatcherMsg;
import app.categories.fileio.msg.FileChangedMsg;
import app.core.api.Api;
import app.core.api.ExecuteFlowThread;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.states.StateAwareChangeEvent;
import app.core.states.localevents.StateChangeEvent;
import app.integrations.twitch.events.TwitchEvent;
import app.integrations.twitch.msg.TwitchEventMessage;
import app.mainscreen.views.globalevents.msg.GlobalEventRemovedMsg;
import app.utils.CryptoUtils;
import app.utils.PubSub;
import app.utils.StateUtils;
import app.utils.Tools;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton holding the global events. They are stored together as one encrypted
 * JSON array in globalevents.dat in the data folder and read when the manager is created.
 * <br><br>
 * The manager listens for the same things that start the events on the buttons (state changes,
 * Twitch messages, changed files) and runs the flow of every enabled global event whose event
 * matches, through ExecuteFlowThread without a button. A run is skipped while the event's cooldown
 * has not passed since its last run. Flows in the same queue lane (0 to 5) run one after another;
 * flows that are not queued each run on their own thread at once.
 */
public class GlobalEventManager
{
	private static final String DATA_FILE_NAME = "globalevents.dat";
	private static final int QUEUE_LANES = 6;

	private static volatile GlobalEventManager instance;

	private ArrayList<GlobalEventModel> events = new ArrayList<>();
	private final HashMap<GlobalEventModel, Long> lastRunTimes = new HashMap<>();
	private final ExecutorService[] queueLanes = new ExecutorService[QUEUE_LANES];

	private GlobalEventManager()
	{
		PubSub.get().register(this);
		load();
	}

	public static GlobalEventManager get()
	{
		if (instance == null)
		{
			synchronized (GlobalEventManager.class)
			{
				if (instance == null)
					instance = new GlobalEventManager();
			}
		}
		return instance;
	}

	/**
	 * Returns the live list that save writes out.
	 */
	public ArrayList<GlobalEventModel> getEvents()
	{
		return events;
	}

	public void addAndSave(GlobalEventModel model)
	{
		events.add(model);
		save();
	}

	public void delete(GlobalEventModel model)
	{
		events.remove(model);
		save();
	}

	/**
	 * Switches the events with this id: 1 disables, 2 enables, 3 toggles. An open events screen
	 * is told to show the change.
	 */
	public void toggleEvent(int eventId, int action)
	{
		for (GlobalEventModel model : events)
		{
			if (model.getId() == eventId)
			{
				switch (action)
				{
					case 1:
						model.setEnabled(false);
						break;
					case 2:
						model.setEnabled(true);
						break;
					case 3:
						model.setEnabled(!model.isEnabled());
						break;
				}
				Logger.get().log("Global Events", "Event '" + model.getName() + "' is " + (model.isEnabled() ? "enabled" : "disabled"));
			}
		}
		save();
		PubSub.get().post(new GlobalEventRemovedMsg());
	}

	/**
	 * Reads the events from the data file, replacing the ones in memory. A missing or unreadable
	 * file leaves no events.
	 */
	public void load()
	{
		events.clear();

		File file = getDataFile();
		if (!file.exists())
			return;

		try
		{
			JSONArray array = new JSONArray(CryptoUtils.decrypt(FileUtils.readFileToString(file, "UTF-8")));
			for (int i = 0; i < array.length(); i++)
			{
				events.add(GlobalEventModel.createFromJson(array.getJSONObject(i)));
			}
		}
		catch (Exception e)
		{
			Logger.get().logError("Global Events Loading error: " + e.getMessage());
		}
		watchFiles();
	}

	/**
	 * Writes every event; a failed write is tried once more after half a second. The files that
	 * the events wait for are watched from then on.
	 */
	public void save()
	{
		JSONArray output = new JSONArray();
		for (GlobalEventModel model : events)
		{
			output.put(model.toJson());
		}

		try
		{
			FileUtils.writeStringToFile(getDataFile(), CryptoUtils.encrypt(output.toString()), "UTF-8");
		}
		catch (Exception e1)
		{
			try
			{
				Thread.sleep(500);
				FileUtils.writeStringToFile(getDataFile(), CryptoUtils.encrypt(output.toString()), "UTF-8");
			}
			catch (Exception e2)
			{
				Logger.get().logError("Global Events Saving error: " + e2.getMessage());
			}
		}
		watchFiles();
	}

	private File getDataFile()
	{
		return new File(Api.getBaseDataDir() + File.separator + DATA_FILE_NAME);
	}

	/**
	 * Asks for a lasting file watcher for every file an event waits for. The server thread
	 * ignores files it already watches.
	 */
	private void watchFiles()
	{
		for (GlobalEventModel model : new ArrayList<>(events))
		{
			if (model.getEvent() instanceof OnFileChangesEvent)
			{
				String path = ((OnFileChangesEvent) model.getEvent()).getFilePath();
				if (!Tools.isNullOrEmpty(path))
					PubSub.get().post(new AddFileWatcherMsg(path, false));
			}
		}
	}

	//
	// PUBSUB stuff
	//

	@Subscribe
	public void onStateChange(StateChangeEvent event)
	{
		// A button's own on/off state belongs to that button, not to a global event.
		if (!event.isBoolState())
			onState(event.getId(), event.getStringValue());
	}

	@Subscribe
	public void onStateAwareChange(StateAwareChangeEvent event)
	{
		onState(event.getId(), event.getStringValue());
	}

	@Subscribe
	public void onTwitchEventMessage(TwitchEventMessage message)
	{
		runMatching(event -> event instanceof TwitchEvent && ((TwitchEvent) event).matches(message));
	}

	@Subscribe
	public void onFileChanged(FileChangedMsg msg)
	{
		runMatching(event -> event instanceof OnFileChangesEvent && ((OnFileChangesEvent) event).getFilePath().equalsIgnoreCase(msg.getFile()));
	}

	private void onState(String stateId, String value)
	{
		if (stateId != null && value != null)
			runMatching(event -> StateUtils.isMatching(event, stateId, value));
	}

	private void runMatching(Predicate<BaseAction> isMatching)
	{
		for (GlobalEventModel model : new ArrayList<>(events))
		{
			if (model.isEnabled() && model.getEvent() != null && isMatching.test(model.getEvent()))
				run(model);
		}
	}

	/**
	 * Runs the event's flow unless its cooldown has not passed yet.
	 */
	private void run(GlobalEventModel model)
	{
		long now = System.currentTimeMillis();
		synchronized (lastRunTimes)
		{
			Long lastRun = lastRunTimes.get(model);
			if (lastRun != null && now - lastRun < model.getCooldownTime())
			{
				Logger.get().log("Global Events", "Event '" + model.getName() + "' is cooling down, not executed");
				return;
			}
			lastRunTimes.put(model, now);
		}

		Logger.get().log("Global Events", "Executing event '" + model.getName() + "'");
		ExecuteFlowThread flow = new ExecuteFlowThread(model.getFlow(), null, null, false);
		int lane = model.getQueueIndex();
		if (lane >= 0 && lane < QUEUE_LANES)
			getQueueLane(lane).execute(flow::run);
		else
			flow.start();
	}

	private synchronized ExecutorService getQueueLane(int lane)
	{
		if (queueLanes[lane] == null)
		{
			queueLanes[lane] = Executors.newSingleThreadExecutor(runnable -> {
				Thread thread = new Thread(runnable, "Global events queue " + lane);
				thread.setDaemon(true);
				return thread;
			});
		}
		return queueLanes[lane];
	}
}
