package app.integrations.obs;

import app.core.logging.Logger;
import app.integrations.obs.msg.ObsConnectionNotAvailableEvent;
import app.utils.PubSub;

import java.io.IOException;
import java.net.URI;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

/**
 * Connects in the constructor. Once closed or killed, isKilled drops both incoming and outgoing
 * messages until a new open.
 */
@ClientEndpoint
public class TpWebSocket {
  volatile Session userSession = null;
  private MessageHandler messageHandler;
  volatile boolean isKilled = false;

  /**
   * DeploymentException propagates. Any other failure is only logged, leaving an instance without
   * a session whose sends post ObsConnectionNotAvailableEvent.
   */
  public TpWebSocket(URI endpointURI) throws DeploymentException {
    try {
      WebSocketContainer container = ContainerProvider.getWebSocketContainer();
      container.connectToServer(this, endpointURI);
    } catch(DeploymentException e) {
      throw e;
    } catch (Exception e) {
      Logger.get().logError("OBS", "Connecting WebSocket failed (General): " + e.getMessage());
    }
  }

  /**
   * Callback hook for Connection open events.
   *
   * @param userSession the userSession which is opened.
   */
  @OnOpen
  public void onOpen(Session userSession) {
    this.userSession = userSession;
    isKilled = false;
  }

  /**
   * Callback hook for Connection close events.
   *
   * @param userSession the userSession which is getting closed.
   * @param reason the reason for connection close
   */
  @OnClose
  public void onClose(Session userSession, CloseReason reason) {
    this.userSession = null;
    isKilled = true;
  }

  /**
   * Callback hook for Message Events. This method will be invoked when the server sends a message.
   *
   * @param message The text message
   */
  @OnMessage
  public void onMessage(String message) {
    if (isKilled) {
      // ignore any messages
      return;
    }
    if (this.messageHandler != null) {
      this.messageHandler.handleMessage(message);
    }
  }

  /**
   * register message handler
   */
  public void addMessageHandler(MessageHandler msgHandler) {
    // Holds a single handler; a second call replaces the first.
    this.messageHandler = msgHandler;
  }

  /**
   * Send a message.
   */
  public void sendMessage(String message) {
    if (isKilled) {
      // ignore any messages
      return;
    }

    Session session = this.userSession;
    if (session != null) {
      // Asynchronous: returns before delivery, and send failures are not reported here.
      session.getAsyncRemote().sendText(message);
    } else {
      PubSub.get().post(new ObsConnectionNotAvailableEvent());
    }
  }

  public void kill() {
    try {
      if (this.userSession != null) {
        this.userSession.close();
      }
    } catch (IOException e) {}

    // Cleared even when close throws, so later sends are dropped.
    this.userSession = null;
    this.isKilled = true;
  }

  /**
   * Message handler.
   *
   */
  public static interface MessageHandler {
    public void handleMessage(String message);
  }

  public boolean isKilled() {
    return isKilled;
  }
}
