/*
 * Pushes one page JSON to the mobile device over a fresh socket for each update, then reapplies
 * the stored visual states of the page's buttons. The constructor only captures the payload and
 * flags. run connects to the session's client IP on the second configured port, writes one
 * prefixed line and closes the connection, and only after that walks the page grid.
 */
package app.core.connection;

import app.core.api.Api;
import app.core.connection.multi.TPSession;
import app.core.objects.GridLocation;
import app.core.objects.TemplatePage;
import app.core.utilities.Pref;
import app.utils.StateStore;
import app.utils.StateUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class DeviceUpdatePageThread extends Thread {

    /**
     * The prefix tells the receiver which kind of message follows: "ufp=" for a full update,
     * "rfp=" when refreshOnly is set.
     */
    public static final String PREFIX = "ufp=";
    public static final String PREFIX_REFRESH = "rfp=";
    private String pageJson;
    private int id;
    private boolean refreshOnly = false;
    private TemplatePage page;
    private boolean isHardRefresh = false;

    public DeviceUpdatePageThread(String pageJson, boolean refreshOnly, TemplatePage page, boolean isHardRefresh) {
        this.pageJson = pageJson;
        this.page = page;

        this.id = new Random().nextInt(999999);
        this.refreshOnly = refreshOnly;
        this.isHardRefresh = isHardRefresh;
    }

    @Override
    public void run() {
        try {
            int port = Pref.get().getPortTwo();
            TPSession session = StateStore.getInstance().getSession();
            Socket s = new Socket(session.getClientIp(), port);
            s.setTcpNoDelay(true);
            OutputStream out = s.getOutputStream();
            PrintWriter output = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));

            if (refreshOnly) {
                output.println(PREFIX_REFRESH + pageJson);
            } else {
                output.println(PREFIX + pageJson);
            }


            // check if writing failed
            if (output.checkError()) {
                log("Message NOT Send");
            } else {
                // checkError flushes the writer before reporting, so reaching here means the line
                // went out; only a successful write marks the outgoing connection as working.
                Api.deviceConnected.updateOutgoingConnection(true);
            }

            output.flush();
            log("Sending page update to client end");

            output.close();
            out.close();
            s.close();

            // A hard refresh or a null page skips the per-button pass; otherwise every cell is
            // visited with x as column and y as row, e.g. 3 columns by 2 rows gives 6 calls to
            // redoVisualStateChanges.
            if (page != null && !isHardRefresh) {
                // update stateful devices for this page
                int total = page.getColumns() * page.getRows();
                String pageName = page.getTitle();

                // go through all grid positions of the page
                for (int x = 0; x < page.getColumns(); x++) {
                    for (int y = 0; y < page.getRows(); y++) {
                        // redo visual state for this button if necessary
                        StateUtils.redoVisualStateChanges(page.getTouchObject(x, y), pageName, new GridLocation(x, y));
                    }
                }
            }

        } catch (ConnectException e) {
            // client could not be reached
            log("Could not connect to client, update page is dropped.");
        } catch (IOException e) {
            // ConnectException is caught first because it is a subclass of IOException; an
            // unreachable client drops the update without output, while other I/O errors print a
            // stack trace.
            e.printStackTrace();
        }
    }

    // logging is disabled
    private void log(String msg) {
    }
}
