package app.core.connection;

import app.core.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Serves one accepted connection from the device: every line read is handed to
 * Communication.handleMessage and its reply is written back as one line, also when it is empty,
 * so a waiting client never blocks. The socket is closed when the client closes its side.
 */
public class handleIncomingRequestThread extends Thread {
	private Socket socket;

	public handleIncomingRequestThread(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter output = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));

			String line;
			while ((line = input.readLine()) != null) {
				String reply = "";
				try {
					reply = Communication.handleMessage(line);
				} catch (Exception e) {
					// A malformed message, such as a page request without data, ends only its own
					// handling.
					Logger.get().logError(Logger.TAG_CONNECTION, "Could not handle message from device: " + e);
				}
				output.println(reply);
				output.flush();
			}
		} catch (IOException e) {
			Logger.get().logError(Logger.TAG_CONNECTION, "Connection with device ended: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
