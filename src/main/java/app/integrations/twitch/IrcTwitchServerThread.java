package app.integrations.twitch;

import app.utils.PubSub;

import java.io.IOException;

import javafx.embed.swing.JFXPanel;

import javax.swing.SwingUtilities;

/**
 * Legacy Twitch IRC thread. Holds the Twitch IRC server addresses and keeps JavaFx support alive.
 */
@Deprecated
public class IrcTwitchServerThread extends Thread {

	public final static String SERVER_SAFE_WEBSOCKETS = "wss://irc-ws.chat.twitch.tv:443";
	public final static String SERVER_SAFE_DIRECT = "irc://irc.chat.twitch.tv:6697";
	public final static String SERVER_UNSAFE_WEBSOCKETS = "ws://irc-ws.chat.twitch.tv:80";
	public final static String SERVER_UNSAFE_DIRECT = "irc://irc.chat.twitch.tv:6667";

	
	/**
	 * Registers with PubSub until cancel is called. Creating a JFXPanel on the Swing event thread
	 * starts the JavaFX runtime as a side effect, and this happens after the constructor returns.
	 */
	public IrcTwitchServerThread() throws IOException {
		PubSub.get().register(this);
		//KeepAlive JavaFx
		SwingUtilities.invokeLater(new Runnable() {
		        @Override
		        public void run() {
		            new JFXPanel();
		        }
		    });

		
	}

	@Override
	public void run() {
		while( true) {
			//Waiting to die
		}
	}

	public void cancel() {
		PubSub.get().unregister(this);
	}
}
