/*
 * Sends ARequestMNG requests through AsyncRequestMNG.thread to a loopback echo server, started
 * fresh before each test and stopped after, whose JSON answer repeats the method, raw query and
 * body it received. The send helper blocks until the listener has run on the main looper's thread,
 * after which the tests read the request's status, response and error fields. The table test needs
 * no server and feeds its answers through setResponse.
 */
package com.evrelin.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evrelin.AppCase;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AsyncRequestMNGTest extends AppCase {

  private HttpServer server;

  private String url;

  /** Answers each request with its method, query and body. */
  @Before
  public void startEchoServer() throws Exception {
    // Port 0 lets the system pick a free loopback port, read back below to build url; a backlog of
    // 0 means the system default.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/echo", exchange -> {
      InputStream in = exchange.getRequestBody();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for (int b; (b = in.read()) != -1; ) {
        body.write(b);
      }
      // The error field is the string "0", so JSONError gives 0 for every echo answer.
      byte[] answer = ("{\"error\":\"0\",\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\""
          + exchange.getRequestURI().getRawQuery() + "\",\"body\":\"" + body + "\"}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, answer.length);
      OutputStream out = exchange.getResponseBody();
      out.write(answer);
      out.close();
    });
    server.start();
    url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/echo";
  }

  @After
  public void stopEchoServer() {
    server.stop(0);
  }

  /** Sends the request from the activity and returns it once the listener ran. */
  private ARequestMNG send(final ARequestMNG request) throws Exception {
    // A one-element array lets the lambda store the thread, since a lambda may only capture
    // effectively final locals.
    final Thread[] listenerThread = new Thread[1];
    AsyncRequestMNG.thread(request, start(), req -> listenerThread[0] = Thread.currentThread());
    waitFor(() -> listenerThread[0] != null);
    assertSame(Looper.getMainLooper().getThread(), listenerThread[0]);
    return request;
  }

  @Test
  public void aGetSendsItsValuesInTheQueryAndReadsTheJsonAnswer() throws Exception {
    // The two-argument constructor sets the method; the one-argument form below sends a POST, as
    // the echoed method shows.
    ARequestMNG get = new ARequestMNG(url, "GET");
    get.setValue("q", "1");
    send(get);
    assertEquals(200, get.statusCode);
    assertArrayEquals(get.strResponse.getBytes(StandardCharsets.UTF_8), get.byteResponse);
    assertEquals("GET", get.getJSONObject().getString("method"));
    assertEquals("q=1", get.getJSONObject().getString("query"));
    assertTrue(get.isJSONValid());
    assertEquals(0, get.JSONError());
  }

  @Test
  public void aPostSendsItsValuesAsAFormBody() throws Exception {
    ARequestMNG post = new ARequestMNG(url);
    post.setValue("name", "evrelin");
    send(post);
    // The request's error is used as the failure message, so a transport problem shows in the
    // report.
    assertEquals(post.error, 200, post.statusCode);
    assertEquals("POST", post.getJSONObject().getString("method"));
    assertEquals("name=evrelin", post.getJSONObject().getString("body"));
  }

  @Test
  public void aFailedRequestFillsItsError() throws Exception {
    // No context is registered for /missing, so HttpServer answers 404; the request then reports
    // an error, statusCode -1 and no string response.
    ARequestMNG get = new ARequestMNG(url.replace("/echo", "/missing"), "GET");
    send(get);
    assertNotNull(get.error);
    assertEquals(-1, get.statusCode);
    assertNull(get.strResponse);
    assertFalse(get.isValid());
    assertEquals(-1, get.JSONError());
  }

  /** isJSONValid and JSONError read the first of "error", "reponse", "message". */
  @Test
  public void theJsonAnswerRules() {
    // Parallel tables: answer i should give valid[i] and errors[i]; for example "error":"12" is
    // invalid with error 12, "reponse":"OK" valid with -1, and the junk-prefixed answer invalid
    // with 0.
    String[] answers = {"{\"error\":0}", "{\"error\":\"12\"}", "{\"reponse\":\"OK\"}", "{\"reponse\":\"ko\"}",
        "{\"message\":\"x\"}", "junk{\"error\":\"\"}"};
    boolean[] valid = {true, false, true, false, true, false};
    int[] errors = {0, 12, -1, -1, -1, 0};
    for (int i = 0; i < answers.length; i++) {
      ARequestMNG req = new ARequestMNG();
      // setResponse fills the answer and status code without any network call.
      req.setResponse(answers[i].getBytes(StandardCharsets.UTF_8), 200);
      assertEquals(answers[i], valid[i], req.isJSONValid());
      assertEquals(answers[i], errors[i], req.JSONError());
    }
  }

  @Test
  public void valuesAreSentWholeAndUrlEncoded() throws Exception {
    String x250 = new String(new char[250]).replace('\0', 'x');
    ARequestMNG get = new ARequestMNG(url, "GET");
    get.setValue("data", x250 + " &=é");
    send(get);
    ARequestMNG post = new ARequestMNG(url);
    post.setValue("data", x250 + " &=é");
    send(post);
    // The space becomes %20 rather than +, & and = are escaped, and é becomes its two UTF-8 bytes
    // C3 A9; the GET query and the POST body are encoded the same way.
    assertEquals("data=" + x250 + "%20%26%3D%C3%A9", get.getJSONObject().getString("query"));
    assertEquals("data=" + x250 + "%20%26%3D%C3%A9", post.getJSONObject().getString("body"));
  }
}
