/*
 * Packs one page into a zip archive with the page file, every icon, background and clipboard image
 * it refers to, and the custom states its actions use in states.json, and unpacks such archives
 * back into the data folder. On import, a page or image whose name is taken is written under a new
 * name. The page text is then rewritten so it points to the renamed images and the re-numbered
 * state ids. It also lists the saved page names.
 */
package app.core.api;

import app.categories.fileio.actions.FileContentsToStateAction;
import app.categories.logic.actions.LogicIfAction;
import app.categories.logic.events.OnStateAwarenessChangedEvent;
import app.categories.states.actions.LogicIncrementCustomState;
import app.categories.states.actions.LogicRandomizeCustomState;
import app.categories.states.actions.LogicSetCustomStateAction;
import app.categories.utility.actions.CopyImageToClipboardAction;
import app.categories.visuals.ChangeButtonVisualsAction;
import app.core.api.actions.BaseAction;
import app.core.logging.Logger;
import app.core.objects.ExportSummary;
import app.core.objects.Summary;
import app.core.objects.TemplatePage;
import app.core.objects.TouchObject;
import app.core.states.customstates.CustomState;
import app.core.states.customstates.CustomStateManager;
import app.utils.FileUtil;
import app.utils.OSUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utiltiy class for interacting with the library from outside.
 * 
 */
public class ApiUtils {
	
	/**
	 * Internally called get pages.
	 *
	 * @return the pages
	 */
	public static final String[] getPagesArray() {
		// toArray fills the presized array in place, so the result has exactly the list's order
		// and length.
		ArrayList<String> pages = getPagesList();
		String[] pagesArray = new String[pages.size()];
		pagesArray = pages.toArray(pagesArray);
		return pagesArray;
	}
	
	/**
	 * Returns page names in the order listFiles gives them, which is unspecified; a missing or
	 * unreadable pages folder makes listFiles return null and yields an empty list.
	 */
	public static final ArrayList<String> getPagesList() {
		ArrayList<String> pages = new ArrayList<>();
		File file = new File(Api.getPagesDir());

		File[] templates = file.listFiles();
		if(templates!=null) {
			for (final File templatePath : templates) {
				if (!templatePath.isDirectory()) {
					String filename = templatePath.getName();
					// These are substring tests, so any file whose name merely contains one of
					// these texts is skipped; replace then strips every ".tml", so "home.tml"
					// becomes "home".
					if (filename != null && !filename.contains("null.tml") && !filename.contains("DS_Store") && !filename.contains("Choose Page...")) {
						pages.add(filename.replace(".tml", ""));
					}
				}

			}
			return pages;
		}
		
		return pages;
	}
	
	/**
	 * Used to export a page. You must provide the data to export, 
	 * the data ordered as for a page cannot be provided by the API.
	 * 
	 * @param pageData the JSON data from the page (provided by the API)
	 * @param newPagename the name of the new page
	 * 
	 * @return an ExportSummary
	 * 
	 */
	public static final ExportSummary exportPage(JSONObject pageData, String newPagename) throws IOException {
		// States are gathered across all buttons into one list so that states.json is written
		// once, at the end, after all files.
		ExportSummary summary = new ExportSummary(true);
		ArrayList<CustomState> states = new ArrayList<>();
		TemplatePage currentPage = new TemplatePage();
		currentPage.fromJson(pageData.toString());
		currentPage.setTitle(newPagename);
		// The page is first saved to a temporary file, so it can be copied into the archive
		// through addFileToZip like any other file.
		File tempFileLocation = currentPage.saveTemporaryVersion();
		String exportFilePath = Api.getExportDir()+File.separator+newPagename+Api.EXPORT_EXTENTION;
		// An earlier export with the same page name is overwritten; if the file cannot be opened
		// the exception is thrown before any entry is written.
		FileOutputStream fout = new FileOutputStream(exportFilePath);
		ZipOutputStream zout = new ZipOutputStream(fout);
		try {
		
		String pathCurrentPageFile = tempFileLocation.getAbsolutePath();

		// Entry names are built with File.separator, so an export made on Windows holds names like
		// "pages\home.tml"; importPage turns backslashes back into separators on macOS.
		ApiUtils.addFileToZip(zout, pathCurrentPageFile, "pages"+File.separator+newPagename+Api.EXTENSION_PAGES);
		
		// Every cell of the columns by rows grid is visited; for each button its own icon, images
		// used by its actions and events, and the icon of its hold visual action are packed.
		for(int x=0; x < currentPage.getColumns(); x++) {
			for(int y=0; y < currentPage.getRows(); y++) {
				TouchObject touchObject = currentPage.getTouchObject(x, y);
				if(touchObject.getImageName()!=null && !touchObject.getImageName().isEmpty()) {
					ApiUtils.addFileToZip(zout, touchObject.getImagePath(), "icons"+File.separator+touchObject.getImageName());
				}
				addImagesToZip(zout, touchObject.getActions(), summary);
				addStates(states, touchObject.getActions());
				addImagesToZip(zout, touchObject.getEvents(), summary);
				addStates(states, touchObject.getEvents());
				if (touchObject.getHoldChangeVisualAction() instanceof ChangeButtonVisualsAction) {
					ChangeButtonVisualsAction visualsAction = (ChangeButtonVisualsAction)touchObject.getHoldChangeVisualAction();
					if (visualsAction.isChangeIcon()) {
						ApiUtils.addFileToZip(zout, Api.getIconsDir()+File.separator+visualsAction.getFilename(), "icons"+File.separator+visualsAction.getFilename());
					}
				}

			}
		}
		
		// The background image is packed only when its name is not blank after trimming.
		if(currentPage.getBackgroundName()!=null && !currentPage.getBackgroundName().trim().isEmpty()) {
			ApiUtils.addFileToZip(zout, Api.getIconsDir()+File.separator+currentPage.getBackgroundName(), "icons"+File.separator+currentPage.getBackgroundName());
		}
		
		// The temporary page file is removed only after it has been zipped; File.delete on the
		// parent folder succeeds only if that folder is then empty.
		FileUtil.removeFile(tempFileLocation);
		
		File tempParent = new File(tempFileLocation.getParent());
		tempParent.delete();
		
		JSONObject statesObject = new JSONObject();
		
		JSONArray array = new JSONArray();
		for(CustomState state : states) {
			// Each state goes in as a JSON string, not a nested object, which is why importPage
			// reads elements with getString.
			array.put(state.getJson().toString());
		}
		
		statesObject.put("states", array);
		
		// states.json is written only when at least one state was found, and importPage simply
		// imports nothing when the entry is absent.
		if(states.size()>0) {
			ZipEntry zipEntry = new ZipEntry("states.json");
			zout.putNextEntry(zipEntry);
			zout.write(statesObject.toString().getBytes(StandardCharsets.UTF_8));
			zout.closeEntry();
		}
		
		} finally {
			// The zip stream is closed first so the archive is finished, and the nested finally
			// still closes the file stream if that close throws.
			try {
				zout.close();
			} finally {
				fout.close();
			}
		}
		// The exported file is set only when packing finished; any IOException escapes to the
		// caller before this.
		summary.setExportedFile(new File(exportFilePath));
		return summary;
	}
	
	/**
	 * For each of the six action or event types that point at a custom state, the state is looked
	 * up by id; ids with no known state return null and are skipped, and contains keeps each state
	 * in the list once.
	 */
	private static void addStates(ArrayList<CustomState> states, ArrayList<BaseAction> actions) {
		for(BaseAction action : actions) {
			if(action instanceof LogicIfAction) {
				LogicIfAction ifAction = (LogicIfAction)action;
				CustomState state = CustomStateManager.getInstance().getStateById(ifAction.getStateId());
				if(state!=null&&!states.contains(state))
					states.add(state);
			}else if(action instanceof LogicSetCustomStateAction) {
				LogicSetCustomStateAction customStateAction = (LogicSetCustomStateAction)action;
				CustomState state = CustomStateManager.getInstance().getStateById(customStateAction.getId());
				if(state!=null&&!states.contains(state))
					states.add(state);
			}else if(action instanceof LogicIncrementCustomState) {
				LogicIncrementCustomState customStateAction = (LogicIncrementCustomState)action;
				CustomState state = CustomStateManager.getInstance().getStateById(customStateAction.getId());
				if(state!=null&&!states.contains(state))
					states.add(state);
			}else if(action instanceof LogicRandomizeCustomState) {
				LogicRandomizeCustomState customStateAction = (LogicRandomizeCustomState)action;
				CustomState state = CustomStateManager.getInstance().getStateById(customStateAction.getId());
				if(state!=null&&!states.contains(state))
					states.add(state);
			}else if(action instanceof OnStateAwarenessChangedEvent) {
				OnStateAwarenessChangedEvent customStateAction = (OnStateAwarenessChangedEvent)action;
				CustomState state = CustomStateManager.getInstance().getStateById(customStateAction.getStateId());
				if(state!=null&&!states.contains(state))
					states.add(state);
			}else if(action instanceof FileContentsToStateAction) {
				FileContentsToStateAction customStateAction = (FileContentsToStateAction)action;
				CustomState state = CustomStateManager.getInstance().getStateById(customStateAction.getId());
				if(state!=null&&!states.contains(state))
					states.add(state);
			}
		}
	}
	
	/**
	 * Visual-change icons are taken from the icons folder by file name, while clipboard images are
	 * taken from their own stored path and packed under misc by bare file name, which flags the
	 * summary so the caller knows clipboard images were exported.
	 */
	private static void addImagesToZip(ZipOutputStream zout, ArrayList<BaseAction> actions, ExportSummary summary) throws IOException {
		for (BaseAction action : actions) {
			if (action instanceof ChangeButtonVisualsAction) {
				ChangeButtonVisualsAction visualsAction = (ChangeButtonVisualsAction)action;
				if (visualsAction.isChangeIcon()) {
					ApiUtils.addFileToZip(zout, Api.getIconsDir()+File.separator+visualsAction.getFilename(), "icons"+File.separator+visualsAction.getFilename());
				}
			}else if (action instanceof CopyImageToClipboardAction) {
				CopyImageToClipboardAction clipboardAction = (CopyImageToClipboardAction)action;
				if (clipboardAction.getImagePath()!=null && !clipboardAction.getImagePath().isEmpty()) {
					File target = new File(clipboardAction.getImagePath());
					ApiUtils.addFileToZip(zout, clipboardAction.getImagePath(), "misc"+File.separator+target.getName());
					summary.setHasExportedClipboardImages(true);
				}
			}
		}
		
	}

    /**
     * A missing origin is silently skipped, and every IOException is logged rather than thrown, so
     * one bad file does not stop an export. A ZipException whose message contains "duplicate"
     * means the same entry name was already added, as when many buttons share an icon, so that
     * file ends up stored once.
     */
    public static void addFileToZip(ZipOutputStream zos, String origin, String destination) throws IOException {
    	try {
    		File fileOrigin = new File(origin);
    		if(!fileOrigin.exists()) return;
    		
	    	FileInputStream fis = new FileInputStream(fileOrigin);
	    	try {
	        ZipEntry zipEntry = new ZipEntry(destination);
	        zos.putNextEntry(zipEntry);
	 
	        byte[] bytes = new byte[1024];
	        int length;
	        while((length = fis.read(bytes)) >= 0) {
	            zos.write(bytes, 0, length);
	        }
	 
	        zos.closeEntry();
	    	} finally {
	        fis.close();
	    	}
	        Thread.sleep(10);	
    	}catch(IOException e) {
			if(e instanceof FileNotFoundException) {
				Logger.get().logError("Page Export", "Adding file to page export failed because the file does not exist or cannot access the file..."+origin);
			}else if(e instanceof ZipException) {
				if(e.getMessage().contains("duplicate")) {
					Logger.get().log("Page Export", "Duplicate reference of file, will not be added a second time..."+origin);
				}else {
					Logger.get().logError("Page Export", "Packing error for "+origin+" - "+e.getMessage());
				}
			}else {
				Logger.get().logError("Page Export", "Adding file to page export failed: "+e.getMessage());
			}
    	}catch (InterruptedException e2) { }
    }
    
    /**
     * 
     * @param fileToImport
     * @param shouldExportStatesAsWell
     * 
     * @return the Summary object representing the result and all data collected.
     */
    public static Summary importPage(File fileToImport, boolean shouldExportStatesAsWell) {
    	// Unpacks every entry under the base data folder, renaming the page or images on clashes
    	// and importing states when asked. It then rewrites the page text to the new image names
    	// and state ids. Result codes: IMPORT_STATE_SUCCESS, IMPORT_STATE_SUCCESS_BUT_RENAMED,
    	// IMPORT_STATE_FAILED, or IMPORT_STATE_FILES_EXIST for any I/O error while unpacking.
    	Summary summary = new Summary();
    	
    	// Shared by every page entry in the archive and never reset; any value above 1 at the end
    	// means the page was renamed.
    	int renameCounter = 1;
		byte[] buffer = new byte[1024];
		File baseDir = new File(Api.getBaseDir());
		String pageFilepath = "";
		HashMap<String, String> newImageFilesMap = new HashMap<>();
		HashMap<String, String> newStatesMap = new HashMap<>();
		try {
			FileInputStream fis = new FileInputStream(fileToImport);
			ZipInputStream zis = new ZipInputStream(fis);
			try {
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String fileName = ze.getName();
				// On macOS, backslash entry names from archives made on Windows become real
				// subfolders; other systems keep names unchanged.
				if(OSUtils.isMacOs()) {
					fileName = fileName.replace("\\", File.separator);
				}
				
    			File newFile = new File(baseDir + File.separator + fileName);
    			// Canonical paths resolve ".." and links, so an entry such as "../x" that would
    			// land outside the data folder is logged and skipped.
    			if(!isInsideDir(baseDir, newFile)) {
    				Logger.get().logError("Page Import", "Skipping entry outside of the data folder: "+fileName);
    				zis.closeEntry();
    				ze = zis.getNextEntry();
    				continue;
    			}
    			// Any entry whose path contains ".tml" counts as the page file; if several do, the
    			// last one is the file rewritten later.
    			if(newFile.getAbsolutePath().contains(".tml")) {
    				pageFilepath = newFile.getAbsolutePath();
    			}
    			new File(newFile.getParent()).mkdirs();
    			// option1 records that the archive carries misc files such as clipboard images,
    			// matched by the backslash form of the folder name.
    			if(fileName.contains("misc\\")) {
                	summary.setOption1(true);
    			}
    			
                 // states.json is never written to disk; it is only read, and only when states are
                 // to be imported.
                 if(!fileName.contains("states.json")) {
	        			// A page clash inserts the counter before the extension: with home.tml
	        			// present it tries home1.tml, then home2.tml, until a free name is found.
	        			while(newFile.getAbsolutePath().contains(".tml") && newFile.exists()) {
	        				newFile = new File(baseDir + File.separator + fileName.replace(".tml", renameCounter+".tml"));
	        				pageFilepath = newFile.getAbsolutePath();
	        				renameCounter++;
	        			}
	        			// Any other clashing file gets the name icons/<current millis> with .png,
	        			// or .jpg or .gif when the old name contains that text, and the map
	        			// records bare old name to bare new name, e.g. "star.jpg" to
	        			// "123456789.jpg".
	        			if(newFile.exists()) {
	        				String extension = ".png";
	        				if(fileName.contains(".jpg")) {
	        					extension = ".jpg";
	        				}
	        				if(fileName.contains(".gif")) {
	        					extension = ".gif";
	        				}
	            			String newFilename = "icons" + File.separator + new Date().getTime()+extension;
		    				newFile = new File(baseDir + File.separator + newFilename);
		    				String folder = "icons" + File.separator;
		    				// Both the Windows and the local folder prefix are stripped, so keys
		    				// and values are bare file names to search for in the page text.
		    				newImageFilesMap.put(fileName.replace("icons\\", "").replace(folder, ""), newFilename.replace("icons\\", "").replace(folder, ""));
	        			}	        			
	        			// The caller gets the page name without extension, already renamed if a
	        			// clash happened.
	        			if(newFile.getName().contains(".tml")) {
	        				summary.setStringData(newFile.getName().replace(".tml", ""));
	        			}
	        			
	        			FileOutputStream fos = new FileOutputStream(newFile);
	        			try {
	        			int len;
	        			while ((len = zis.read(buffer)) > 0) {
	        				fos.write(buffer, 0, len);
	        			}
	        			} finally {
	        			fos.close();
	        			}
                 }else {
                	 if(shouldExportStatesAsWell) {
                		ByteArrayOutputStream out = new ByteArrayOutputStream();
                		out.toString("UTF-8");
             			int len;
             			while ((len = zis.read(buffer)) > 0) {
             				out.write(buffer, 0, len);
             			}

			            String statesJson = out.toString("UTF-8");
			            System.out.println(statesJson);
			            if(statesJson != null) {
			            	// Each array element is a state in JSON string form, as exportPage
			            	// writes it.
			            	JSONObject newStates = new JSONObject(statesJson);
			            	
			            	JSONArray states = newStates.getJSONArray("states");
			            	for(int i=0; i < states.length(); i++) {
			            		String newState = states.getString(i);
			            		
			            		CustomState state = CustomState.fromJsonString(newState);
			            		// The id is kept before importing because importCustomState may
			            		// give the state a new id.
			            		String oldStateId = state.getId();
			            		int importResult = CustomStateManager.getInstance().importCustomState(state);
			            		// 2: the state already existed and was imported under a new id
			            		if(importResult == 2)
			            			newStatesMap.put(oldStateId, state.getId());
			            	}
			            }
			            
                	 }
                 }
                 
	             // Closing the entry skips any unread data, such as states.json when states are
	             // not imported.
	             zis.closeEntry();
	 			 ze = zis.getNextEntry();
	 			 Thread.sleep(10);		
			}
			zis.closeEntry();
			} finally {
			zis.close();
			
			fis.close();
			}
		} catch (IOException e) {
			// Files already unpacked before the error stay in the data folder.
			return summary.setSuccess(false).setReturnCode(Api.IMPORT_STATE_FILES_EXIST);
		}catch (InterruptedException e2) {
			// The interrupt flag is restored so callers higher up can still see it.
			Thread.currentThread().interrupt();
			return summary.setSuccess(false).setReturnCode(Api.IMPORT_STATE_FAILED);
		}
		
		try {
			// Plain text replacement over the whole page file swaps each old image name for its
			// new one; reading and writing both use the platform default charset.
			if(newImageFilesMap.size()>0) {
				String pageContent = FileUtil.readFile(pageFilepath, Charset.defaultCharset());
				Iterator it = newImageFilesMap.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry<String, String> pair = (Map.Entry<String, String>)it.next();
			        pageContent = pageContent.replace(pair.getKey(), pair.getValue());
			        it.remove(); // avoids a ConcurrentModificationException
			    }

			    try {
					Files.write(Paths.get(pageFilepath), pageContent.getBytes(), StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
				} catch (IOException e) {
					return summary.setSuccess(false).setReturnCode(Api.IMPORT_STATE_FAILED);
				}
			}
		} catch (IOException e1) {
			return summary.setSuccess(false).setReturnCode(Api.IMPORT_STATE_FAILED);
		}
		
		try {
			// Same rewrite for state ids, e.g. an old id replaced everywhere in the page by the
			// new id importCustomState assigned.
			if(shouldExportStatesAsWell && newStatesMap.size()>0) {
				String pageContent = FileUtil.readFile(pageFilepath, Charset.defaultCharset());
				Iterator it = newStatesMap.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry<String, String> pair = (Map.Entry<String, String>)it.next();
			        pageContent = pageContent.replace(pair.getKey(), pair.getValue());
			        it.remove(); // avoids a ConcurrentModificationException
			    }

			    try {
					Files.write(Paths.get(pageFilepath), pageContent.getBytes(), StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
				} catch (IOException e) {
					return summary.setSuccess(false).setReturnCode(Api.IMPORT_STATE_FAILED);
				}
			}
		} catch (IOException e1) {
			return summary.setSuccess(false).setReturnCode(Api.IMPORT_STATE_FAILED);
		}
		
		// Only a page rename raises the counter; renamed images alone still return
		// IMPORT_STATE_SUCCESS.
		if(renameCounter > 1)
			return summary.setSuccess(true).setReturnCode(Api.IMPORT_STATE_SUCCESS_BUT_RENAMED);

		return summary.setSuccess(true).setReturnCode(Api.IMPORT_STATE_SUCCESS);
    }

    /**
     * The trailing separator stops a sibling folder whose name merely starts with the base name,
     * such as "TouchPortal2", from passing the prefix test.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
    	String base = dir.getCanonicalPath();
    	if(!base.endsWith(File.separator)) {
    		base += File.separator;
    	}
    	return file.getCanonicalPath().startsWith(base);
    }
}
