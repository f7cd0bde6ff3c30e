/*
 * Starts a JDK HttpServer on a free local port before each test and stops it after. The server
 * records each request's Content-Type and body, then answers by path: 200 for "/ok" and "/long",
 * and 403 for any other path. The tests send through KbiURLConn's form and multipart overloads and
 * compare the raw bytes received with the answer string the connection keeps.
 */
package kr.co.welsafen.mergemasterv2.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** net/KbiURLConn as a server receives it: the form POST, the multipart upload, the answer kept. */
@RunWith(RobolectricTestRunner.class)
public class KbiURLConnTest {

	/**
	 * 1 ASCII byte plus 1000 three-byte letters makes 3001 bytes. Letter 683 takes bytes 2047 to
	 * 2049, so it is split across the first 2048-byte read.
	 */
	static final String LONG = "a" + "답".repeat(1000);

	HttpServer server;
	String base;
	String contentType;
	byte[] body;

	@Before
	public void listen() throws Exception {
		// Port 0 makes the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The handler runs on the server's thread and stores into fields that the test reads
			// after the call returns.
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			body = ex.getRequestBody().readAllBytes();
			// "/long": an answer whose Korean letters cross the 2048-byte reads
			boolean ok = ex.getRequestURI().getPath().equals("/ok"), isLong = ex.getRequestURI().getPath().equals("/long");
			byte[] answer = (isLong ? LONG : "답변 ok").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ok || isLong ? 200 : 403, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void formSendsUtf8EncodedPairsAndKeepsOnlyA200Answer() throws Exception {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("name", "뽐순이");
		params.put("memo", "a b&c=d");
		params.put("count", 9);
		KbiURLConn conn = new KbiURLConn();
		// The body holds UTF-8 URL-encoded pairs in insertion order: a space becomes "+", "&" and
		// "=" are escaped, and the integer is sent as its digits.
		assertEquals(200, conn.KbiUrlConn(base + "ok", 10, params));
		assertEquals("name=%EB%BD%90%EC%88%9C%EC%9D%B4&memo=a+b%26c%3Dd&count=9", new String(body, StandardCharsets.UTF_8));
		assertEquals("답변 ok", conn.getInputStreamToString());

		params.clear();
		params.put("no", 1);
		// A 403 is returned, but the body is still sent and the previous answer text is kept.
		assertEquals(403, conn.KbiUrlConn(base + "refused", 10, params));
		assertEquals("no=1", new String(body, StandardCharsets.UTF_8));
		assertEquals("a refused call keeps the last answer", "답변 ok", conn.getInputStreamToString());
		assertEquals(200, conn.KbiUrlConn(base + "long", 10, params));
		assertEquals(LONG, conn.getInputStreamToString());

		server.stop(0);
		// With the server stopped, the connection fails and -1 comes back instead of a status.
		assertEquals(-1, new KbiURLConn().KbiUrlConn(base + "ok", 10, params));
	}

	@Test
	public void uploadSendsEncodedTextPartsAndTheWholeFile() throws Exception {
		byte[] photo = new byte[2500]; // more than two of the 1024-byte chunks
		new Random(7).nextBytes(photo);
		File file = File.createTempFile("upload", ".jpg");
		Files.write(file.toPath(), photo);
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("pic_num", "e4");
		params.put("memo", "뽐 내기");
		Map<String, Object> files = new LinkedHashMap<>();
		files.put("uploadFile1", file.getPath());

		KbiURLConn conn = new KbiURLConn();
		assertEquals(200, conn.KbiUrlConn(new URL(base + "ok"), params, files));
		// The boundary is fixed, so the expected body can be written out byte for byte.
		assertEquals("multipart/form-data;boundary=*****", contentType);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// Text values are URL-encoded inside their parts. The file part's filename is the full
		// local path, and its raw bytes follow the blank line.
		expected.write(("--*****\r\nContent-Disposition: form-data; name=\"pic_num\"\r\n\r\ne4\r\n"
				+ "--*****\r\nContent-Disposition: form-data; name=\"memo\"\r\n\r\n" + URLEncoder.encode("뽐 내기", "UTF-8") + "\r\n"
				+ "--*****\r\nContent-Disposition: form-data; name=\"uploadFile1\";filename=\"" + file.getPath() + "\"\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		expected.write(photo);
		expected.write("\r\n--*****--\r\n".getBytes(StandardCharsets.UTF_8));
		assertArrayEquals(expected.toByteArray(), body);
		assertEquals("답변 ok", conn.getInputStreamToString());
		// Reusing the same connection with a long answer checks that the multipart answer also
		// survives the split reads.
		assertEquals(200, conn.KbiUrlConn(new URL(base + "long"), params, files));
		assertEquals(LONG, conn.getInputStreamToString());
		file.delete();
	}
}
