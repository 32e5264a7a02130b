/*
 * Tests the game's HTTP manager against an embedded HttpServer bound to loopback on a free port,
 * plus the error report it posts. Each test issues requests first, then calls markEngine, then
 * uses finish to wait and pump, so that only the callbacks delivered by those pumps are compared.
 * mArrived records what the server actually received. Engine lines are compared to expected
 * strings built from the server's reply sizes and header counts. stopServer shuts the server down
 * after each test that started one.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** DCHttpManager against a server on 127.0.0.1: requests, headers, failures, status, cancel, error reports. */
public class NetworkTest extends GameTest
{
	/**
	 * Holds one entry per request the server handled, in arrival order, formatted as "method path
	 * X-One X-Two body". A header that was not sent prints as "null", and an empty body leaves a
	 * trailing space.
	 */
	private final List<String> mArrived = new ArrayList<String>();
	/**
	 * Stays null in tests that never call serve, which is why stopServer checks it.
	 */
	private HttpServer mServer;
	private String mUrl;

	/** Answers every request with its method and body (a POST with 201 Created), after noting method, path, X- headers and body. */
	private void serve() throws Exception
	{
		// Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", x -> {
			// For a GET the body is empty, so the recorded line ends with "null null " and nothing
			// after it.
			String body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			mArrived.add(x.getRequestMethod() + " " + x.getRequestURI().getPath() + " " + x.getRequestHeaders().getFirst("X-One") + " " + x.getRequestHeaders().getFirst("X-Two") + " " + body);
			// The reply is the method followed by the body, so GET gives "GET" (3 bytes), POST
			// "abc" gives "POSTabc" (7 bytes) and PUT "xy" gives "PUTxy" (5 bytes). These are the
			// sizes the engine lines are checked against.
			byte[] reply = (x.getRequestMethod() + body).getBytes("UTF-8");
			x.getResponseHeaders().add("X-Reply", "yes");
			// Passing the exact length makes the server send a fixed Content-Length instead of a
			// chunked body.
			x.sendResponseHeaders(x.getRequestMethod().equals("POST") ? 201 : 200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		mServer.start();
		// The URL is built only after start, from the port that was actually bound.
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/game";
	}

	@After
	public void stopServer()
	{
		// Skips tests such as unreachableOrTimedOutFails that never start a server.
		if (mServer != null)
			mServer.stop(0);
	}

	private static DCHttpManager http()
	{
		return DCCore.getInstance().getDCHttpManager();
	}

	/** The engine's lines since the mark that end a connection, complete or failed. */
	private List<String> connectionEnds() throws Exception
	{
		// The prefix matches both nativeOnConnectionComplete and nativeOnConnectionFailed lines.
		return engineWith("DCHttpManager.nativeOnConnection");
	}

	/** Waits (real time) until the connection's thread is done, then pumps. */
	private static void finish(int id) throws Exception
	{
		// Polls at most 500 times at 10 ms, about 5 seconds, while the status is still 0. It pumps
		// even if that time runs out, so a stuck request fails the assertions instead of hanging
		// the test.
		for (int i = 0; i < 500 && http().status(id) == 0; i++)
			Thread.sleep(10);
		http().pump();
	}

	@Test
	public void getPostAndPutEndWithTheBody() throws Exception
	{
		serve();
		// The server records method code 2 as GET, 1 as POST and 3 as PUT. The fifth argument,
		// 5000 here, is the value that the timeout test lowers to 1000.
		int get = http().request(mUrl, 2, null, null, 5000, true);
		int post = http().request(mUrl, 1, null, "abc".getBytes(), 5000, true);
		int put = http().request(mUrl, 3, null, "xy".getBytes(), 5000, true);
		// The mark is set after the requests are issued, so connectionEnds sees only what the
		// three pumps below deliver.
		markEngine();
		finish(get);
		finish(post);
		finish(put);
		// The expected header array length is twice the number of header fields a plain
		// URLConnection gets from the same server. That probe is itself a GET that lands in
		// mArrived.
		String done = "DCHttpManager.nativeOnConnectionComplete(", h = ", [" + 2 * new URL(mUrl).openConnection().getHeaderFields().size() + "])";
		assertEquals(3, connectionEnds().size());
		assertTrue(engine().contains(done + get + ", [4096], 3" + h));
		assertTrue(engine().contains(done + post + ", [4096], 7" + h));
		assertTrue(engine().contains(done + put + ", [4096], 5" + h));
		assertTrue(mArrived.contains("GET /game null null "));
		assertTrue(mArrived.contains("POST /game null null abc"));
		assertTrue(mArrived.contains("PUT /game null null xy"));
		// Once its completion has been delivered, an id reads -1, the same as an id that was never
		// issued.
		assertEquals(-1, http().status(get));
	}

	@Test
	public void twoHeaderLinesArriveAndResponseHeadersReachTheEngine() throws Exception
	{
		serve();
		// Headers are passed as CRLF-separated bytes. "X-Two:two words", which has no space after
		// the colon, still arrives as "two words".
		int id = http().request(mUrl, 2, "X-One: 1\r\nX-Two:two words\r\n".getBytes(), null, 5000, true);
		markEngine();
		finish(id);
		// Compared as a whole list, so this must run before the header-count probe below, which
		// adds its own request to mArrived.
		assertEquals("[GET /game 1 two words ]", mArrived.toString());
		int headers = 2 * new URL(mUrl).openConnection().getHeaderFields().size();
		assertEquals("[DCHttpManager.nativeOnConnectionComplete(" + id + ", [4096], 3, [" + headers + "])]", connectionEnds().toString());
	}

	@Test
	public void unreachableOrTimedOutFails() throws Exception
	{
		int port;
		// A socket opened on port 0 and closed again leaves a port with no listener, so connecting
		// to it is refused.
		try (ServerSocket closed = new ServerSocket(0))
		{
			port = closed.getLocalPort();
		}
		int refused = http().request("http://127.0.0.1:" + port + "/", 2, null, null, 5000, true);
		// Accepts the connection but never answers.
		try (ServerSocket silent = new ServerSocket(0))
		{
			int slow = http().request("http://127.0.0.1:" + silent.getLocalPort() + "/", 2, null, null, 1000, true);
			markEngine();
			finish(refused);
			// The refused request ends quickly, well inside slow's 1000 timeout, so slow is still
			// running here.
			assertEquals(0, http().status(slow));
			finish(slow);
			// Refused is delivered by the first pump and slow by the second, which fixes their
			// order.
			assertEquals("[DCHttpManager.nativeOnConnectionFailed(" + refused + "), DCHttpManager.nativeOnConnectionFailed(" + slow + ")]", connectionEnds().toString());
		}
	}

	@Test
	public void cancelledRequestIsDroppedWithoutTellingTheEngine() throws Exception
	{
		serve();
		// An id that was never issued reads -1.
		assertEquals(-1, http().status(99));
		int id = http().request(mUrl, 2, null, null, 5000, true);
		http().cancel(id);
		// Cancel makes the status -1 at once, without waiting for the request's thread.
		assertEquals(-1, http().status(id));
		markEngine();
		// 200 ms gives the request time to reach the local server and return, so the following
		// pump would deliver its result if cancel had not dropped it.
		Thread.sleep(200);
		http().pump();
		assertTrue(connectionEnds().isEmpty());
	}

	@Test
	public void errorReportIsPosted() throws Exception
	{
		serve();
		// Proxy settings are JVM-wide, so the previous values are saved and put back in finally.
		// Pointing the proxy at the local server makes the report arrive there, and its path is
		// recorded as "/reportruntimeerror".
		String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
		try
		{
			DCCore.getInstance().sendErrorReport("E42", "boom");
			// Waits up to about 5 seconds for the report to arrive.
			for (int i = 0; i < 500 && mArrived.isEmpty(); i++)
				Thread.sleep(10);
			String report = mArrived.get(0), name = activity.getString(R.string.app_name);
			// Only the prefix is checked: package, error code, message, app name, then the version
			// line.
			assertTrue(report, report.startsWith("POST /reportruntimeerror null null com.obrovan.dashycrashy\nE42\nboom\nApp name: " + name + "(" + name + ")\nApp version: 1.11\n"));
		}
		finally
		{
			restore("http.proxyHost", host);
			restore("http.proxyPort", port);
		}
	}

	/**
	 * A property that was unset before is cleared rather than set, because System.setProperty
	 * rejects a null value.
	 */
	private static void restore(String key, String value)
	{
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}
}
