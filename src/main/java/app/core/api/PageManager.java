/*
 * Keeps the in-memory list of template pages loaded from the pages directory and moves the
 * connected device between them. Loading builds three lookup structures from each page's settings:
 * activation tokens mapped to page titles, a single default target page, and titles that refuse
 * automatic switching. tryAutoChangePage uses these to pick a page, and changePageOnMobile records
 * it in StateStore, sends it to the device, and re-posts the page's updater, video and
 * file-watcher registrations on PubSub. One lazily created instance is shared, and it subscribes
 * to refresh and state events.
 */
package app.core.api;

import app.categories.fileio.events.OnFileChangesEvent;
import app.categories.fileio.msg.AddFileWatcherMsg;
import app.categories.fileio.msg.RemoveAllFileWatchersMsg;
import app.categories.logic.events.AutoUpdaterEvent;
import app.core.alert.MessageUtil;
import app.core.api.actions.BaseAction;
import app.core.connection.localevents.SendUpdatePageToDeviceEvent;
import app.core.dynamictext.msg.ClearAllAutoUpdaterTrackersEvent;
import app.core.dynamictext.msg.PageHasUpdaterEvent;
import app.core.localevents.RefreshPageManagerEvent;
import app.core.logging.Logger;
import app.core.objects.GridLocation;
import app.core.objects.Summary;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.core.states.StateAwareChangeEvent;
import app.core.states.localevents.StateChangeEvent;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.integrations.obs.events.OnObsCPUToTextEvent;
import app.integrations.obs.events.OnSourceOutputToIconEvent;
import app.integrations.obs.msg.AddNewObsVideoListener;
import app.integrations.obs.msg.ClearObsVideoThreads;
import app.utils.PubSub;
import app.utils.StateStore;
import app.utils.StateUtils;
import app.utils.Tools;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PageManager {

	public static final String EXTENSION_PAGES = ".tml";

	/**
	 * Holds only pages whose loadFromFile returned 1; lookups scan it in order and compare titles.
	 */
	private ArrayList<TemplatePage> pages = new ArrayList<TemplatePage>();
	private boolean isLoaded = false;
	private TemplatePage currentPage = null;
	/**
	 * Maps an activation token to the page title to open when a process name contains that token.
	 */
	private HashMap<String, String> autoNavigationsProcesses = new HashMap<String, String>();
	/**
	 * An empty string means no default page; at most one title is held.
	 */
	private String defaultNavigateToPage = "";
	/**
	 * Titles of pages that auto-switching must not leave, compared exactly against the
	 * CURRENT_PAGE state.
	 */
	private ArrayList<String> blockingPages= new ArrayList<String>();


	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile PageManager instance;

	private PageManager() {
		// Registering before load lets the @Subscribe methods receive events as soon as the
		// instance exists.
		PubSub.get().register(this);
		load();
	}

	public static PageManager getInstance() {
		if (instance == null) {
			synchronized (PageManager.class) {
				if (instance == null) {
					instance = new PageManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Rebuilds every lookup from disk, but leaves currentPage set so it can be rematched by id
	 * below. The constructor calls this, so the first getInstance scans the directory.
	 */
	public void load() {
		System.out.println("PageManager - Load manager");
		this.pages.clear();
		this.autoNavigationsProcesses.clear();
		this.blockingPages.clear();
		this.defaultNavigateToPage="";

		String currentStoredDefaultPage = Pref.get().getDefaultPage();

		// Check if current page is set and actually exists
		if (!doesPageExist(currentStoredDefaultPage)) {
			// A stored default with no file falls back to the title "(main)" when choosing the
			// first current page.
			currentStoredDefaultPage = "(main)";
		}

		// Load through directory and find all loadable pages
		File pagesDirectory = new File(Api.getPagesDir());
		File[] templates = pagesDirectory.listFiles();
		if (templates != null) {
			for (File templatePath : templates) {
				String filename = templatePath.getName();
				// Every other entry in the directory is tried, whatever its extension; only a
				// result of 1 from loadFromFile adds it to the list.
				if (filename != null && !filename.contains("null" + EXTENSION_PAGES) && !filename.contains("DS_Store")) {
					String filePath = Api.getPagesDir() + File.separator + filename;
					TemplatePage page = new TemplatePage();
					int result = page.loadFromFile(filePath);
					if (result == 1) {
						this.pages.add(page);
					}
					// With no current page yet, the title match against the stored default is
					// case- and whitespace-insensitive. Once a current page exists, the freshly
					// loaded object with the same id replaces it, so callers do not keep the
					// object from the previous load.
					if (this.currentPage == null && page != null && page.getTitle() != null) {
						System.out.println("Checking: " + currentStoredDefaultPage + " - " + page.getTitle());
						if (page.getTitle().trim().equalsIgnoreCase(currentStoredDefaultPage.trim())) {
							this.currentPage = page;
						}
					} else if (this.currentPage != null) {
						if (this.currentPage.getId() != null && this.currentPage.getId().equals(page.getId())) {
							this.currentPage = page;
						}
					}
					
					// Check if it can be blocked from autoswitching
					if (page.isShouldBlockPageNavigation()) {
						blockingPages.add(page.getTitle());
					}

					// Activation type 1 registers a non-blank token for this page; type 3 makes it
					// the default target, and a later file with type 3 overwrites an earlier one.
					switch (page.getActivationType()) {

					case 1:
						if (page.getActivationToken() != null && !page.getActivationToken().trim().isEmpty()) {
							autoNavigationsProcesses.put(page.getActivationToken(), page.getTitle());
						}
						break;
					case 3:
						defaultNavigateToPage = page.getTitle();
						break;
					}

				}
			}
		}
		isLoaded = true;
	}

	/**
	 * The title match is case-insensitive, but the file path is built from the stored title. The
	 * existing object is cleaned and refilled in place, so references held elsewhere see the new
	 * content.
	 */
	public void reloadPage(String pageTitle) {
		System.out.println("PageManager - reload page " + pageTitle);
		for (TemplatePage searchPage : this.pages) {
			if (searchPage.getTitle().equalsIgnoreCase(pageTitle)) {
				String filePath = Api.getPagesDir() + File.separator + searchPage.getTitle() + EXTENSION_PAGES;
				
				searchPage.softCleanUp();
				searchPage.loadFromFile(filePath);
				return;
			}
		}
		Logger.get().logError("Failed to locally update page " + pageTitle);
	}

	/**
	 * A null or empty id means the current page. Returns an empty string when there is no page to
	 * render.
	 */
	public String getPageJson(String pageId) {
		TemplatePage page = null;
		if (pageId != null && !pageId.isEmpty()) {
			page = getPage(pageId);
		} else {
			page = this.currentPage;
		}

		if (page != null) {
			return page.toJsonString();
		}
		return "";
	}

	public String getPageJsonForMobile(String pageId) {
		TemplatePage page = null;
		if (pageId != null && !pageId.isEmpty()) {
			page = getPage(pageId);
		} else {
			page = this.currentPage;
		}

		if (page != null) {
			return page.toJsonForMobile().toString();
		}
		return "";
	}

	public TemplatePage getCurrentPage() {
		return this.currentPage;
	}

	/**
	 * The title match is exact. An unknown id returns the current page rather than null, so
	 * callers such as findLocationById get a page as long as one is current.
	 */
	public TemplatePage getPage(String pageId) {
		for (TemplatePage page : this.pages) {
			if (page.getTitle().equals(pageId)) {
				return page;
			}
		}

		return this.currentPage;
	}

	public TemplatePage getPageIfExistsOrNull(String pageId) {
		for (TemplatePage page : this.pages) {
			if (page.getTitle().equals(pageId)) {
				return page;
			}
		}
		return null;
	}

	public boolean isLoaded() {
		return this.isLoaded;
	}

	/**
	 * An unknown title leaves the current page unchanged.
	 */
	public void setCurrentPage(String pageId) {
		for (TemplatePage page : this.pages) {
			if (page.getTitle().equals(pageId)) {
				this.currentPage = page;
			}
		}
	}

	@Subscribe
	public void onPageManagerNeedsRefresh(RefreshPageManagerEvent event) {
		reloadPage(event.getTitle());
	}

	/**
	 * Button states and StateStore states start the matching button events.
	 */
	@Subscribe
	public void onStateChange(StateChangeEvent event) {
		StateUtils.runMatchingButtonEvents(event);
	}

	@Subscribe
	public void onStateAwareChange(StateAwareChangeEvent event) {
		StateUtils.runMatchingButtonEvents(event.getId(), event.getStringValue());
	}

	public GridLocation findLocationById(String pageId, String buttonId) {
		TemplatePage page = getPage(pageId);
		GridLocation button = page.getButtonLocationById(buttonId);
		return button;
	}

	public ArrayList<TemplatePage> getPageList() {
		return this.pages;
	}

	/**
	 * The process name is lowercased and each token is checked as a substring in HashMap order, so
	 * if two tokens match, which one wins is unspecified. For example, "c:\games\foo.exe" matches
	 * the token "Foo". With no match, the default page is used.
	 */
	public void tryAutoChangePage(String process) {
		process=process.toLowerCase();
		String pageIdToAutoLoad = "";

		// Check first for a process
		for (String key : autoNavigationsProcesses.keySet()) {
			if (process.contains(key.toLowerCase())) {
				pageIdToAutoLoad = autoNavigationsProcesses.get(key);
				break;
			}
		}

		// Otherwise use default page route
		if (pageIdToAutoLoad.isEmpty() && !defaultNavigateToPage.isEmpty()) {
			pageIdToAutoLoad = defaultNavigateToPage;
		}
		
		String currentPage = StateStore.getInstance().getString("CURRENT_PAGE");
		if (currentPage == null) {
			currentPage="";
		}
		
		// A switch happens only when a target exists, the current page is not blocking, and the
		// target differs from CURRENT_PAGE, ignoring case. The else branches log which of these
		// conditions stopped it.
		if (!pageIdToAutoLoad.isEmpty() && !blockingPages.contains(currentPage)
				&& !currentPage.equalsIgnoreCase(pageIdToAutoLoad)) {
			changePageOnMobile(pageIdToAutoLoad);

			Logger.get().log("Page Navigation",
					"Auto Switch, switching to page: " + pageIdToAutoLoad);
		} else if (pageIdToAutoLoad.isEmpty()) {
			Logger.get().log("Page Navigation",
					"No auto switch, no page set for this process and no default page is set.");
		}else if(blockingPages.contains(currentPage)){
			Logger.get().log("Page Navigation",
					"No auto switch, this page is blocked from auto switching.");
		}else if (currentPage.equalsIgnoreCase(pageIdToAutoLoad)) {
			Logger.get().log("Page Navigation", "No auto switch, already on the page.");
		}
	}

	public void changePageOnMobile(String pageToLoad) {
		// Without the pro version only one extra page besides the main page is allowed
		String freeExtraPage = StateStore.getInstance().getString("FREE_EXTRA_PAGE");
		
		if (!Api.deviceConnected.getUpgradeState(1).isActive()) {
			// Once FREE_EXTRA_PAGE holds a title, any other page without "(main)" in its name is
			// refused. For example, with "Stream" stored, a request for "Music" returns here,
			// while "(main)" or "Stream" proceed.
			if (freeExtraPage != null && !freeExtraPage.isEmpty() && !freeExtraPage.equals(pageToLoad) && !pageToLoad.contains("(main)") ) {
				Logger.get().logError("Page Navigation", "Not allowed to switch to that page because no pro version and free pages already used.");
				return;
			}
		}
		
		// Every accepted page other than main or the previous-page marker becomes the remembered
		// free page.
		if (!pageToLoad.contains("(main)") && !pageToLoad.contains("(Previous Page)") ) {
			StateStore.getInstance().setString("FREE_EXTRA_PAGE", pageToLoad);
		}
		
		// The marker is replaced by the title popped from history, and the rest of the method uses
		// that popped title. Only this branch posts SendUpdatePageToDeviceEvent.
		if (pageToLoad.equals("(Previous Page)")) {
				pageToLoad=StateStore.getInstance().popPageFromHistory();	
				if (pageToLoad==null || pageToLoad.trim().isEmpty() ) {
					Logger.get().logError("Page Navigation", "Not allowed to switch to that page because no pro version and free pages already used.");
				} else {
					StateStore.getInstance().setString("CURRENT_PAGE", pageToLoad);
					PubSub.get().post(new SendUpdatePageToDeviceEvent());
				}
		} else {
			// Add the current one in history first so we always see the last one we come from.
			StateStore.getInstance().addPageHistory(pageToLoad);
			
			StateStore.getInstance().setString("CURRENT_PAGE", pageToLoad);
		}

		// If the title is unknown, getPage and getPageJsonForMobile fall back to the current page,
		// so the device receives that page instead.
		JSONObject result = new JSONObject();
		result.put("COMMUNICATION_RESULT_PAGE",
				PageManager.getInstance().getPageJsonForMobile(pageToLoad));

		StateStore.getInstance().getConnectionHandler().updatePageOnDevice(result.toString(), PageManager.getInstance().getPage(pageToLoad), false);

		// Register the actions for timed process
		PageManager.registerForAutoTextIfAvailable(PageManager.getInstance().getPage(pageToLoad));
		PageManager.registerFileWatchers(PageManager.getInstance().getPage(pageToLoad));

	}

	/**
	 * The two clear messages go out before any add messages, so updater and video listeners left
	 * from a previous page are dropped first. Each message carries the cell's column x and row y.
	 */
	public static void registerForAutoTextIfAvailable(TemplatePage page) {
		if (page == null) {
			return;
		}

		PubSub.get().post(new ClearAllAutoUpdaterTrackersEvent());
		PubSub.get().post(new ClearObsVideoThreads());

		for (int x = 0; x < page.getColumns(); x++) {
			for (int y = 0; y < page.getRows(); y++) {
				TouchObject btn = page.getTouchObject(x, y);
				for (BaseAction event : btn.getEvents()) {
					if (event instanceof AutoUpdaterEvent) {
						final AutoUpdaterEvent autoUpdater = (AutoUpdaterEvent) event;
						PubSub.get().post(new PageHasUpdaterEvent(x, y, autoUpdater.getUpdaterText()));
					} else if (event instanceof OnObsCPUToTextEvent) {
						PubSub.get().post(new PageHasUpdaterEvent(x, y, ((OnObsCPUToTextEvent) event).getText()));
					} else if (event instanceof OnSourceOutputToIconEvent) {
						final OnSourceOutputToIconEvent onSourceVideoEvent = (OnSourceOutputToIconEvent) event;

						PubSub.get().post(new AddNewObsVideoListener(x, y, onSourceVideoEvent.getSourceName(),
								onSourceVideoEvent.getInterval(), onSourceVideoEvent.getQuality()));
					}
				}
			}
		}
	}

	/**
	 * Like the updater registration, the existing watchers are removed first, then one watcher is
	 * added per OnFileChangesEvent on the page.
	 */
	public static void registerFileWatchers(TemplatePage page) {
		if (page == null) {
			return;
		}

		PubSub.get().post(new RemoveAllFileWatchersMsg());

		for (int x = 0; x < page.getColumns(); x++) {
			for (int y = 0; y < page.getRows(); y++) {
				TouchObject btn = page.getTouchObject(x, y);
				for (BaseAction event : btn.getEvents()) {
					if (event instanceof OnFileChangesEvent) {
						final OnFileChangesEvent onFileChangeEvent = (OnFileChangesEvent) event;
						PubSub.get().post(new AddFileWatcherMsg(onFileChangeEvent.getFilePath()));
					}
				}
			}
		}
	}

	/**
	 * With no CURRENT_PAGE, history receives the preferred default page, but the JSON and page
	 * sent use a null id, which resolves to the in-memory current page.
	 */
	public static void refreshCurrentpage(boolean shouldSendPingBack) {
		String pageId = StateStore.getInstance().getString("CURRENT_PAGE");
		if (pageId == null) {
			StateStore.getInstance().addPageHistory(Pref.get().getDefaultPage());
		} else {
			StateStore.getInstance().addPageHistory(pageId);
		}
		
		JSONObject result = new JSONObject();
		result.put("COMMUNICATION_RESULT_PAGE",
				PageManager.getInstance().getPageJsonForMobile(pageId));
		
		if (shouldSendPingBack) {
			// The NEED_PING flag is only added when the caller asks for a reply.
			result.put("NEED_PING", true);
		}

		StateStore.getInstance().getConnectionHandler().updatePageOnDevice(result.toString(), PageManager.getInstance().getPage(pageId), false);
	}
	
	
	/**
	 * Unlike load, this skips titles that are already listed, so no duplicate entries are added
	 * here.
	 */
	public void addPageToBlockingPages(String pageTitle) {
		if (!blockingPages.contains(pageTitle)) {
			blockingPages.add(pageTitle);
		}
	}
	public void removePageFromBlockingPages(String pageTitle) {
		if (blockingPages.contains(pageTitle)) {
			blockingPages.remove(pageTitle);
		}
	}

	/**
	 * Return codes 0 and 99 reload every page from disk. The listener is called for every code and
	 * must not be null.
	 */
	public void importTpzFile(File selectedFile, boolean shouldExportStatesAsWell, PageImportListener listener) {
		
		Summary result = ApiUtils.importPage(selectedFile, shouldExportStatesAsWell);
		
		switch (result.getReturnCode()) {
		case 0:
		case 99:	
			PageManager.getInstance().load();
			break;		
		}		
		listener.onResult(result.getReturnCode(), result.isOption1(), result.getStringData());
	}

	/**
	 * Checks for a file named after the page plus ".tml" in the pages directory; it does not check
	 * the loaded list.
	 */
	public boolean doesPageExist(String pageName) {
		File f = new File(Api.getPagesDir() + File.separator + pageName + EXTENSION_PAGES);
		return f.exists();
	}

	/**
	 * Drops the page's current default status and token mappings first, so changed settings leave
	 * no stale entries, then registers the new ones. Returns false only when the user declines to
	 * replace another default page. By then, this page's old mappings have already been removed.
	 */
	public boolean updateNavigationSettingsFromPage(TemplatePage page) {
		if (defaultNavigateToPage.equalsIgnoreCase(page.getTitle())) {
			defaultNavigateToPage = "";
		}
		removeAllAutoNavigationProcessesForPage(page);

		switch (page.getActivationType()) {
		case 3:
			if (Tools.isNullOrEmpty(defaultNavigateToPage)) {
				defaultNavigateToPage = page.getTitle();
			} else {
				
				if (MessageUtil
						.showYesNoMessage(
								Messages.getString("MainStage.page_navigation_default_page_already_set_msg"))) {
					// The previous default page is set to activation type 0 and saved, so it is no
					// longer the default after the next load.
					removeDefaultPage(defaultNavigateToPage);
					defaultNavigateToPage = page.getTitle();
				} else {
					return false;
				}
			}
			break;

		case 1:
			if (page.getActivationToken() != null && !page.getActivationToken().trim().isEmpty()) {
				autoNavigationsProcesses.put(page.getActivationToken(), page.getTitle());
			}
			break;
		}
		return true;
	}

	private void removeDefaultPage(String pageName) {
		TemplatePage page = getPageIfExistsOrNull(pageName);
		page.setActivationType(0);
		page.save();
		
	}

	/**
	 * The two-argument remove deletes the token only while it still maps to this title. The
	 * iterator pass then removes any entry whose value matches the title, ignoring case, which
	 * also covers tokens the page no longer carries. Removing through the iterator is what allows
	 * deleting during the loop.
	 */
	private void removeAllAutoNavigationProcessesForPage(TemplatePage page) {
		autoNavigationsProcesses.remove(page.getActivationToken(), page.getTitle());
		Iterator<Map.Entry<String, String>> it = autoNavigationsProcesses.entrySet().iterator();
		while (it.hasNext()) {
		   Map.Entry<String, String> pair = it.next();
		   if (page.getTitle().equalsIgnoreCase(pair.getValue())) {
			   it.remove(); // avoids a ConcurrentModificationException
		   }
		}
	
	}

	/**
	 * Receives the import summary's return code, option flag and string data after any reload.
	 */
	public interface PageImportListener {
		public void onResult(int resultCode, boolean option1, String stringData);
	}
}
