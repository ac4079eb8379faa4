/*
 * Runs each HTTP request action against a local HttpServer that is started once for the whole
 * class. The "/echo" path answers with the request's method, Content-Type and body, and "/fail"
 * answers with a 500. send points an action at a path, runs it, and returns what the action put
 * into its custom state.
 */
package app.categories.http.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.api.Api;
import app.core.states.StateAwarenessManager;
import app.core.states.customstates.CustomState;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local server answers with the method, the content type and the body it received.
 */
class HttpActionsTest {

	@TempDir
	static Path dir;
	private static HttpServer server;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		Api.touchPortalBaseDir = dir.toString();
		// Port 0 picks a free port, and url is built from the port that was actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// getFirst returns null when the header is missing, which is why the GET answer
			// contains "null".
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] answer = (exchange.getRequestMethod() + " " + contentType + " " + received).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.createContext("/fail", exchange -> {
			// A 500 status with no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static String send(HttpRequestAction action, String path, String body, String contentType) {
		CustomState state = new CustomState();
		// The state id includes the action's class name, so each action class writes to a state of
		// its own.
		state.setId("httpAnswerFor" + action.getClass().getSimpleName());
		action.setRequest(url + path, body, contentType, state);
		action.doAction();
		return (String) StateAwarenessManager.getInstance().getStateById(state.getId()).get();
	}

	@Test
	void getAnswerGoesIntoTheState() {
		// The GET answer is "GET null ": the body "ignored" is not sent and no Content-Type is
		// set. The trailing space comes from the empty body.
		assertEquals("GET null ", send(new HttpGetAction(), "/echo", "ignored", ""));
	}

	@Test
	void postSendsTheBodyWithItsContentType() {
		// "text/plain" arrives with "; charset=UTF-8" added, and "ü" has to come through as UTF-8
		// for the strings to match.
		assertEquals("POST text/plain; charset=UTF-8 a=1&b=ü", send(new HttpPostAction(), "/echo", "a=1&b=ü", "text/plain"));
	}

	@Test
	void putSendsTheBodyAsJson() {
		// With an empty content type, the PUT body is sent as application/json.
		assertEquals("PUT application/json {\"on\":true}", send(new HttpPutAction(), "/echo", "{\"on\":true}", ""));
	}

	@Test
	void anErrorAnswerLeavesAnEmptyState() {
		// The 500 answer leaves the state as an empty string.
		assertEquals("", send(new HttpPostAction(), "/fail", "x", "text/plain"));
	}
}
