/*
 * Checks on Windows, in a background thread, whether the running Java executable is allowed
 * through the firewall, and warns when it is not. needToAllowFirewall records the Java version,
 * home and expected javaw.exe path in SystemInfo, then runs two netsh commands to find the active
 * network profile and the inbound rules. parseFirewallStates cuts a text block for each rule that
 * mentions that path, and these blocks are turned into FirewallState objects. run uses the result
 * together with a skip preference to show a firewall dialog, and afterwards checks the Java
 * version stored in the first step.
 */
package app.os.windows;

import app.core.alert.MessageUtil;
import app.core.logging.Logger;
import app.core.objects.FirewallState;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.utils.SystemInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javafx.scene.image.Image;

public class FirewallCheckThread extends Thread {

	@Override
	public void run() {
		
		// The firewall probe below runs even when the check is skipped, because it also stores the
		// Java version read by the version check further down.
		boolean shouldSkipCheck = Pref.get().isSkipFirewallCheck();
		
		boolean isFirewallAllowed = !needToAllowFirewall();
		
		if(!isFirewallAllowed && !shouldSkipCheck)
		{
			MessageUtil.showInfoMessageWithImageAndLink(
					"Add Panel Hub to your Firewall!", 
					"Panel Hub requires to communicate through your network between your mobile device and your desktop. "
					+ "Panel Hub uses Java but it is not added (OR ENABLED) on your Windows firewall. Please add \n\n"
					+ SystemInfo.getInstance().getJava_firewall_entry()
					+ "\n\nto your windows firewall to allow communication and enable it (You are "
					+ "on a "
					+ SystemInfo.getInstance().getNetworkProfile()
					+ " profile so enable that.)",
					new Image("/resources/firewall_entry.png"),
					"https://support.example/faq.php?faqId=cannot-connect",
					Messages.getString("Firewall.link_text"), Messages.getString("Firewall.prefix_link_text")
				);
			Logger.get().logError("Firewall not set in Windows Firewall. Could not make a connection.");
			
		}
		
		Logger.get().log("Initializing PH", "Checking Java version...");
		// Accepts version strings containing "1.8.", such as "1.8.0_281"; a value such as "11.0.2"
		// shows the message.
		if(SystemInfo.getInstance().getJava_version().contains("1.8."))
		{}else {
			MessageUtil.showInfoMessage("Panel Hub needs java 8 to run. Please install java 8.");
		}
		

	
	}
	
	 /**
	  * Checks whether Java still has to be allowed through the Windows firewall.
	  * 
	  * @return true when the rule is missing or disabled, false otherwise.
	  */
	 private boolean needToAllowFirewall() 
	 {
					try {
						
						 String Java_version = System.getProperty("java.version"); 
						 Logger.get().log("Panel Hub is Running on Java version: "+Java_version);
						 
						 SystemInfo.getInstance().setJava_version(Java_version);

					     String java_home = System.getProperty("java.home"); 
						 Logger.get().log("Java JRE / SDK location: "+java_home);
						 
						 SystemInfo.getInstance().setJava_location(java_home);
						 
						 // For example, a java.home of C:\Java\jre gives
						 // C:\Java\jre\bin\javaw.exe.
						 String Java_firewall_entry = java_home+"\\bin\\javaw.exe";
						Logger.get().log("Firewall Entry: "+Java_firewall_entry);
						 
						SystemInfo.getInstance().setJava_firewall_entry(Java_firewall_entry);
					    

						
						
					    
						
						
						 
						 
							String firewall_adv_profile = "netsh advfirewall show currentprofile";
							 

							
							Process process_firewall_check = Runtime.getRuntime().exec(firewall_adv_profile);
							
							boolean on_public_profile = false;
							boolean on_private_profile = false;
							 
							StringBuilder outputFirewallCheck = new StringBuilder();
							
							try (
								BufferedReader readerFirewallCheck = new BufferedReader(
										new InputStreamReader(process_firewall_check.getInputStream()));) {

									String linePingSite;
									// All output is read before waitFor, so the child process
									// cannot block on a full output pipe while this thread waits.
									while ((linePingSite = readerFirewallCheck.readLine()) != null) {
										outputFirewallCheck.append(linePingSite + System.lineSeparator());
									}

									process_firewall_check.waitFor();

								}
							
							// Lowercased so the profile and rule-path checks ignore case;
							// parseFirewallStates relies on this lowercased text.
							String result = outputFirewallCheck.toString().trim().toLowerCase();
							
							if(result.contains("public profile settings"))
							 {
								 on_public_profile = true;

								 Logger.get().log("Panel Hub is on a public network profile");
								 SystemInfo.getInstance().setNetworkProfile("Public");

							 }
							// If both profile headings appear, both flags are set and the stored
							// profile name ends as "Private".
							if(result.contains("private profile settings"))
							 {
								 on_private_profile = true;

								 Logger.get().log("Panel Hub is on a private network profile");
								 SystemInfo.getInstance().setNetworkProfile("Private");
							 }

							// Get firewall entry
							String firewall_check =  "netsh advfirewall firewall show rule name=all dir=in verbose";

							 
							Process process_firewall_check2 = Runtime.getRuntime().exec(firewall_check);
							 
							StringBuilder outputFirewallCheck2 = new StringBuilder();
							
							try (
								BufferedReader readerFirewallCheck2 = new BufferedReader(
										new InputStreamReader(process_firewall_check2.getInputStream()));) {

									String linePingSite;
									while ((linePingSite = readerFirewallCheck2.readLine()) != null) {
										outputFirewallCheck2.append(linePingSite + System.lineSeparator());
									}

									process_firewall_check2.waitFor();

								}
							
							result = outputFirewallCheck2.toString().trim().toLowerCase();
							
							// Rules are only examined when the exact javaw.exe path appears
							// somewhat in the inbound rule listing; otherwise the method reports
							// that the rule is missing.
							if(result.contains(Java_firewall_entry.toLowerCase()))
							{
								// find each rule that mentions the java executable
								ArrayList<FirewallState> firewallStates = parseFirewallStates(result, Java_firewall_entry);
								
								for(FirewallState firewallState : firewallStates)
								{
									// public connection? 
									if(on_public_profile && firewallState.getProfile() == 2 &&
											firewallState.getProtocolType() == 1 )
									{
										if(!firewallState.isEnabled())
										{
											Logger.get().logError("Firewall entry found but is disabled, possibly no connection for Panel Hub");

											return true;
										}
										else
										{
											Logger.get().log("Firewall entry found and is enabled! (Public profile)");
										}
											
									}
									// private connection?
									if(on_private_profile && firewallState.getProfile() == 1 &&
											firewallState.getProtocolType() == 1 )
									{
										if(firewallState.isEnabled())
										{
											Logger.get().log("Firewall entry found and is enabled! (Private profile)");
										}
										else {
											Logger.get().logError("Firewall entry found but is disabled, possibly no connection for Panel Hub");

											return true;
										}
									}
								}
								
								// Reached when no matching rule was disabled, including the case
								// where no rule matched the active profile at all.
								return false;
							}
							else
							{
								Logger.get().log("Firewall entry wasnot found...");

								// not found;
								return true;
							}
							
							
					 
					 }
					
					 catch (Exception exc) 
					 {
						 	Logger.get().logError("Firewall Entry failed...");
							// Any failure, such as netsh being unavailable, counts as no action
							// needed, so no firewall warning is shown.
							return false;
						
					 }
					
	 }

	/**
	 * Expects result to be already lowercased; each occurrence of the path yields one
	 * FirewallState, so a rule naming the path twice is parsed twice.
	 */
	private ArrayList<FirewallState> parseFirewallStates(String result, String java_firewall_entry) {

		ArrayList<FirewallState> resultList = new ArrayList<FirewallState>();
		
		
		/*
		 * Search for the java firewall entry, if found, find the
		 * previous dash and parse the rule from there.
		 */
		int entryLocation = result.indexOf(java_firewall_entry.toLowerCase());
		
		while(entryLocation > -1)
		{
			// Searches backwards from the path occurrence for the nearest dash, which is taken as
			// the start of that rule's block.
			int locationStart = result.lastIndexOf("-", entryLocation );
			
			// take a fixed block of up to 1100 chars from there
			String sub = result.substring(locationStart, Math.min(locationStart+1100, result.length()));
			
			FirewallState newFirewallState = FirewallState.parse(sub);
			
			resultList.add(newFirewallState);

			// iterate
			entryLocation = result.indexOf(java_firewall_entry.toLowerCase(), entryLocation+java_firewall_entry.length());
		
		}
		
		
		return resultList;
	}
	

}
