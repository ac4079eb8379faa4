package app.core.connection;

import app.core.api.Api;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.utils.StateStore;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends one line to the device on its own short-lived socket: connect to the client IP on port
 * two, write the line, close. A line that cannot be delivered is dropped.
 */
public class SendWifiMessageToDeviceThread extends Thread {
	private String line;

	public SendWifiMessageToDeviceThread(String line) {
		this.line = line;
	}

	@Override
	public void run() {
		try {
			Socket s = new Socket(StateStore.getInstance().getSession().getClientIp(), Pref.get().getPortTwo());
			s.setTcpNoDelay(true);
			PrintWriter output = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
			output.println(line);

			// checkError flushes first, so no error means the line was written.
			if (!output.checkError()) {
				Api.deviceConnected.updateOutgoingConnection(true);
			}

			output.close();
			s.close();
		} catch (ConnectException e) {
			Api.deviceConnected.updateOutgoingConnection(false);
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_CONNECTION, "Could not send message to device: " + e.getMessage());
		}
	}
}
