/*
 * Holds connection details for one session: server and client addresses and a port for each
 * direction. Only the client address is persisted, under the "lastConnectedIp" setting, so a later
 * session can recall it.
 */
package app.core.connection.multi;

import app.utils.SettingsUtil;

public class TPSession {
    private String serverIp;
    private String clientIp;
    private int portToClient;
    private int portFromClient;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getClientIp() {
        // A null or blank address falls back to the stored "lastConnectedIp", which defaults to an
        // empty string.
        if(clientIp == null || clientIp.trim().isEmpty()) {
            clientIp = SettingsUtil.getInstance().getSetting("lastConnectedIp", "");
        }

        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
        // Only a non-empty address is stored, so clearing the field keeps the previous value as
        // the fallback.
        if(clientIp != null && !clientIp.isEmpty()) {
            SettingsUtil.getInstance().setSetting("lastConnectedIp", clientIp);
        }
    }

    public int getPortToClient() {
        return portToClient;
    }

    public void setPortToClient(int portToClient) {
        this.portToClient = portToClient;
    }

    public int getPortFromClient() {
        return portFromClient;
    }

    public void setPortFromClient(int portFromClient) {
        this.portFromClient = portFromClient;
    }
}
