/*
 * Holds one notification's title, message, creation and display dates, importance, origin and read
 * flag, plus three integer type codes.
 */
package app.core.notifications;

import java.util.Date;

/**
 * Just our internal Notification class.
 *
 */
public class Notification {

	public static final int TYPE_INFO = 1;
	public static final int TYPE_ACTION = 2;
	public static final int TYPE_PLUGIN_NOTIFICATION = 3;
	
	private String id;
	private String title;
	private String message;
	private Date dateCreated;
	private Date dateToBeShown;
	private int importanceLevel;
	private String originId;
	private boolean isRead;
	
	/**
	 * Reads no input and returns a new instance whose references stay null, importance zero and
	 * read flag false.
	 */
	public static Notification fromJson() {
		Notification n = new Notification();		
		return n;
	}
	
	public Notification() {
		
	}

}
