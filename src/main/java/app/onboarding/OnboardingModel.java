/*
 * Gathers the user's onboarding choices (language, premade page types, two option flags) and, when
 * process() runs, writes them into preferences and generates the chosen pages. Setters are called
 * step by step while the wizard runs. process() then sets the locale, builds the pages through
 * createSelectedPages and createPage, and stores the two flags. createPage extracts an icon
 * archive into the icons folder and loads a JSON template. It then wires cell (3,1) of each page
 * so the main page links forward and every other page links back to "(main)".
 */
package app.onboarding;

import app.categories.navigation.GoToPageAction;
import app.core.alert.MessageUtil;
import app.core.api.Api;
import app.core.objects.TemplatePage;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.utils.FileUtil;
import app.utils.LanguageUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OnboardingModel {
	
	// collects information during the whole process and creates the pages and settings on exit. 
	public static final int PREMADE_PAGE_TYPE_EMPTY = 0;
	/**
	 * Type codes held in selectedPremadePages; createPage maps 1 to 6 to an icon archive and
	 * template, while 0 or any other value produces no page.
	 */
	public static final int PREMADE_PAGE_TYPE_OBS = 1;
	public static final int PREMADE_PAGE_TYPE_SLOBS = 2;
	public static final int PREMADE_PAGE_TYPE_PHOTOSHOP = 3;
	public static final int PREMADE_PAGE_TYPE_WINDOWS_TOOLS = 4;
	public static final int PREMADE_PAGE_TYPE_XSPLIT = 5;
	public static final int PREMADE_PAGE_TYPE_ASEPRITE = 6;
	private String selectedLanguage;
	/**
	 * Order matters: index 0 becomes the "(main)" page and index i becomes page number i + 1.
	 */
	private ArrayList<Integer> selectedPremadePages = new ArrayList<Integer>();
	private boolean alwaysConnectObs = false;
	private boolean alwaysCreateBackToMainButtonOnNewPage = false;
	/**
	 * Only read back by print() in this class.
	 */
	private int currentStep = 0;

	/**
	 * Generated pages after the first are named with this prefix plus their position, e.g. "TP
	 * Generate Page 2"; createPage rebuilds the same name from next to link to it.
	 */
	private static final String PREFIX_GENERATING_PAGE = "TP Generate Page ";
	
	public OnboardingModel() {}

	public String getSelectedLanguage() {
		return selectedLanguage;
	}

	public void setSelectedLanguage(String selectedLanguage) {
		this.selectedLanguage = selectedLanguage;
	}

	/**
	 * Returns the live list, so callers that modify it change the model directly.
	 */
	public ArrayList<Integer> getSelectedPremadePages() {
		return selectedPremadePages;
	}
	
	public void addSelectedPremadePages(Integer pageId) {
		this.selectedPremadePages.add(pageId);
	}

	/**
	 * Because the argument is an Integer, ArrayList.remove(Object) runs: it drops the first
	 * element equal to the value, not the element at that index, and does nothing if the value is
	 * absent.
	 */
	public void removeSelectedPremadePage(Integer premadePageTypeEmpty) {
		this.selectedPremadePages.remove(premadePageTypeEmpty);
	}
	
	public void clearSelectedPremadePages() {
		this.selectedPremadePages.clear();
	}

	public boolean isAlwaysConnectObs() {
		return alwaysConnectObs;
	}

	public void setAlwaysConnectObs(boolean alwaysConnectObs) {
		this.alwaysConnectObs = alwaysConnectObs;
	}

	public boolean isAlwaysCreateBackToMainButtonOnNewPage() {
		return alwaysCreateBackToMainButtonOnNewPage;
	}

	public void setAlwaysCreateBackToMainButtonOnNewPage(boolean alwaysCreateBackToMainButtonOnNewPage) {
		this.alwaysCreateBackToMainButtonOnNewPage = alwaysCreateBackToMainButtonOnNewPage;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	/**
	 * Must run after the wizard has filled in selectedLanguage; createSelectedPages reads the
	 * finished selection list.
	 */
	public void process() {
		// apply the information 
		String langObjectString = LanguageUtil.getLocaleFromString(selectedLanguage).toLanguageTag();
		
		Messages.currentLocale = LanguageUtil.getLocaleFromString(selectedLanguage);
		
		// Preferences store the BCP 47 tag produced by toLanguageTag, not the raw selection
		// string.
		Pref.get().setLanguage(langObjectString);
	
		createSelectedPages();
		
		Pref.get().setObsAutoStart(alwaysConnectObs);
		Pref.get().setAutoCreateBackButtons(alwaysCreateBackToMainButtonOnNewPage);
	}

	private void createSelectedPages() {
		// create the pages in the app pages folder
		int pageCount = selectedPremadePages.size();
		
		System.out.println("Creating Starter Pages : " + pageCount);
		
		if (pageCount == 0) {
			return;
		}
		
		// generate pages in a daisy chain
		// copy the icons into the icon folder
		// create the pages
		
		for (int i = 0; i < selectedPremadePages.size(); i++) {
			// number of the following page, -1 for the last one
			int next = -1;
			
			// Example with three selections: i = 0, 1, 2 gives next = 2, 3, -1. Page i is numbered
			// i + 1, so i + 2 names the following page and the last page gets -1.
			if(i < selectedPremadePages.size() - 1) {
				next = i + 2;
			}
			
			// Only the first selection becomes the main page, whatever its type.
			if (i == 0) {
				// main
				createPage("(main)", selectedPremadePages.get(i), next);
			} 
			else {
				// page 
				createPage(PREFIX_GENERATING_PAGE + (i + 1), selectedPremadePages.get(i), next);
			}
		}
	}
	
	/**
	 * pageName picks the file and title, pageId picks the icon archive and template, and next (-1
	 * for none) is used only when building the main page.
	 */
	private void createPage(String pageName, Integer pageId, int next) {
		TemplatePage newPage = new TemplatePage();
		
		String file = Api.getPagesDir() + File.separator + pageName + ".tml";
		// An existing page file is never overwritten; only this page is skipped after the notice,
		// and the loop in createSelectedPages carries on with the rest.
		if(new File(file).exists()) {
			MessageUtil.showInfoMessage(Messages.getString("OnboardingModel.title_page_already_exists"), Messages.getString("OnboardingModel.body_page_already_exists"));
			return;
		}

		String iconPackrelativePath = "";
		String pageTemplateFile = "";
		
		switch(pageId) {
		case PREMADE_PAGE_TYPE_OBS:
			iconPackrelativePath = "fp_obs.png";
			pageTemplateFile = "fp_obs.json";
			break;
		case PREMADE_PAGE_TYPE_SLOBS:
			iconPackrelativePath = "fp_slobs.png";
			pageTemplateFile = "fp_slobs.json";
			break;
		case PREMADE_PAGE_TYPE_PHOTOSHOP:
			iconPackrelativePath = "fp_ps.png";
			pageTemplateFile = "fp_photoshop.json";
			break;
		case PREMADE_PAGE_TYPE_WINDOWS_TOOLS:
			iconPackrelativePath = "fp_win.png";
			pageTemplateFile = "fp_win.json";
			break;
		case PREMADE_PAGE_TYPE_XSPLIT:
			iconPackrelativePath = "fp_xs.png";
			pageTemplateFile = "fp_xsplit.json";
			break;
		case PREMADE_PAGE_TYPE_ASEPRITE:
			iconPackrelativePath = "fp_as.png";
			pageTemplateFile = "fp_aseprite.json";
			break;
		// Returns before any icon copy or save, so type 0 writes no file even though its position
		// still counts in the numbering of later pages.
		default:
			return;
		}
		
		// copy resource
		CopyFilesFromZipToIconFolder(iconPackrelativePath);
		
		// create new temp page
		newPage.create(pageName);
		
		// apply template as json
		InputStream inputStream = this.getClass().getResourceAsStream("/resources/" + pageTemplateFile);
		// The template is read from the classpath under /resources/ and replaces the freshly
		// created page's content before cell (3,1) is rewritten below.
		newPage.fromJson(FileUtil.readFromInputStream(inputStream));
		
		// inject link name
		String nextPage = null;
		
		// With next = -1, nextPage stays null and the main page gets no link.
		if (next > -1) {
			nextPage = PREFIX_GENERATING_PAGE + next;
		}
		// The main page's (3,1) cell is reset first so template content there does not remain
		// alongside the injected link.
		if(pageName.contains("(main)")) {
			// add link to next page by name with action and title
			newPage.getTouchObject(3, 1).resetToDefault(3, 1, "(main)");
			
			// When only one page is selected, the main page keeps the reset cell with no title or
			// action.
			if (nextPage != null && !nextPage.isEmpty()) {
				// add link and inject info to touch object
				newPage.getTouchObject(3, 1).setBackgroundTransparency(false);
				newPage.getTouchObject(3, 1).setBackgroundColor(Color.BLACK);
				newPage.getTouchObject(3, 1).setBackgroundEndColor(Color.BLACK);
				newPage.getTouchObject(3, 1).setTitle("Go to" + "\n" + nextPage);
				
				GoToPageAction gotoAction = new GoToPageAction();
				gotoAction.setPage(nextPage);
				
				newPage.getTouchObject(3, 1).addAction(gotoAction);
			}
		}
		else {
			// add back to main
			newPage.getTouchObject(3, 1).resetToDefault(3, 1, "(main)");
			newPage.getTouchObject(3, 1).setBackgroundTransparency(false);
			newPage.getTouchObject(3, 1).setBackgroundColor(Color.BLACK);
			newPage.getTouchObject(3, 1).setBackgroundEndColor(Color.BLACK);
			newPage.getTouchObject(3, 1).setTitle("Go to" + "\n" + "Main" + "\n" + "Page");
			
			GoToPageAction gotoAction = new GoToPageAction();
			gotoAction.setPage("(main)");
			
			newPage.getTouchObject(3, 1).addAction(gotoAction);
		}
		
		// Set after fromJson, so the template cannot override the page title.
		newPage.setTitle(pageName);
		
		// save
		newPage.save();
	}
	
	/**
	 * Treats the named classpath resource as a zip archive and writes each of its entries into the
	 * icons directory.
	 */
	private void CopyFilesFromZipToIconFolder(String iconName) {
			
			// the icon resource is a zip archive whose entries are extracted into the icon folder
	        byte[] buffer = new byte[1024];
	        
			InputStream input = MainStage.class.getResourceAsStream("/resources/" + iconName);
			
			// When no stream is available, it falls back to opening the resource's URL path as a
			// plain file; if that file is absent, nothing is copied.
			if(input == null) {
				File iconpackfile = new File(MainStage.class.getResource("/resources/" + iconName).getFile());
				if(iconpackfile != null && iconpackfile.exists()) {
					try {
						input = new FileInputStream(iconpackfile);
					} catch (FileNotFoundException e1) {
					}
				}
				else {
					return;
				}
			}

			if(input != null) {

				// create the icon folder if that folder isnt already there. 
				
				File outputfolder = new File(Api.getIconsDir());
				// mkdirs is a no-op when the folder already exists.
				outputfolder.mkdirs();
				
				try {
					ZipInputStream zis = new ZipInputStream(input);

					//get the zipped file list entry
					ZipEntry ze = zis.getNextEntry();

					while(ze!=null){

						String fileName = ze.getName();
						// Entry names are joined to the folder as given and no subfolders are
						// created, so a name with a missing directory part makes FileOutputStream
						// throw and ends extraction through the catch.
						File newFile = new File(outputfolder + File.separator + fileName);

						FileOutputStream fos = new FileOutputStream(newFile);             

						int len;
						// Copies in chunks of up to 1024 bytes until read reports end of entry.
						while ((len = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}

						fos.close();   
						zis.closeEntry();
						ze = zis.getNextEntry();
					}

					zis.closeEntry();
					zis.close();
					input.close();
				} catch (IOException e) {
					// An IOException stops extraction at the failing entry; files already written
					// stay in place and page creation continues.
					MessageUtil.showInfoMessage(Messages.getString("MainFrame.Message_importing_icon_packs_error_prefix") + e.getMessage());
					e.printStackTrace();
				}
			}

			// Closes the input again, which covers the path where an exception skipped the close
			// inside the try.
			try {
				input.close();
			} catch (IOException e) {
				// cant do much 
			}
		}

	/**
	 * Debug dump of the collected state; the page list prints with a trailing ", ".
	 */
	public void print() {
		System.out.println("");
		System.out.println("------- Step: " + currentStep + " -----------------------------------");
		System.out.println("");
		System.out.println("Language: " + selectedLanguage);
		String pages = "";
		for(Integer x: selectedPremadePages) {
			pages += x + ", ";
		}
		System.out.println("Selected Pages: " + pages);
		System.out.println("");
		System.out.println("Always connect OBS: " + alwaysConnectObs);
		System.out.println("Create Back buttons: " + alwaysCreateBackToMainButtonOnNewPage);
		System.out.println("");
	}

}
