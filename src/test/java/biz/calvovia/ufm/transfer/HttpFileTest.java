package biz.calvovia.ufm.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.Workflow;
import biz.calvovia.ufm.action.objects.HttpGetFileObject;
import biz.calvovia.ufm.action.objects.HttpPutFileObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * HttpGetFile and HttpPutFile against a JDK HTTP server on 127.0.0.1.
 */
public class HttpFileTest
{
	private static final File DIR = new File(Workflow.HOME, "data/httptest").getAbsoluteFile();
	/**
	 * 70000 random bytes, the same on every run because startServer seeds Random with 7.
	 */
	private static final byte[] DOC = new byte[70000];
	private static HttpServer server;
	private static String base;
	/**
	 * volatile because the server's handler thread writes it and the test thread reads it.
	 */
	private static volatile byte[] posted;

	@BeforeClass
	public static void startServer() throws Exception
	{
		new Random(7).nextBytes(DOC);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/report.bin", (HttpExchange ex) -> reply(ex, DOC));
		// over the 16 MiB that one transferFrom call copies
		server.createContext("/files/big.bin", (HttpExchange ex) -> reply(ex, Arrays.copyOf(DOC, 16 * 1024 * 1024 + DOC.length)));
		server.createContext("/upload", (HttpExchange ex) -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody())
			{
				byte[] b = new byte[8192];
				// Reads to end of stream, so posted holds the whole body however it arrived.
				for (int n; (n = in.read(b)) != -1;)
				{
					body.write(b, 0, n);
				}
			}
			posted = body.toByteArray();
			reply(ex, "OK".getBytes("UTF-8"));
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void reply(HttpExchange ex, byte[] data) throws java.io.IOException
	{
		// Sends a fixed length equal to data, so the client can tell where the body ends.
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(data);
		}
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}

	/** Downloads under the URL's own name and under a given name. */
	@Test
	public void httpGetFile() throws Exception
	{
		int rc = Workflow.run("data/httptest/wf.xml", null,
			"<HttpGetFile label=\"g1\" url=\"" + base + "/files/report.bin\" createdir=\"Y\"><File dir=\"" + DIR + "/in\"/></HttpGetFile>" +
			"<HttpGetFile label=\"g2\" url=\"" + base + "/files/report.bin\"><File dir=\"" + DIR + "/in\">copy.bin</File></HttpGetFile>" +
			"<HttpGetFile url=\"" + base + "/files/big.bin\"><File dir=\"" + DIR + "/in\"/></HttpGetFile>");

		assertEquals(0, rc);
		assertArrayEquals(DOC, Files.readAllBytes(new File(DIR, "in/report.bin").toPath()));
		assertArrayEquals(DOC, Files.readAllBytes(new File(DIR, "in/copy.bin").toPath()));
		assertEquals(16 * 1024 * 1024 + DOC.length, new File(DIR, "in/big.bin").length());
		// Each labelled action keeps its own count, so g1 reports one file.
		assertEquals(1, ((HttpGetFileObject) UFM.actionObjectValues.get("g1_HttpGetFile")).fileCount);
	}

	/** The uploaded form-data part holds the file byte for byte. */
	@Test
	public void httpPutFile() throws Exception
	{
		new File(DIR, "out").mkdirs();
		Files.write(new File(DIR, "out/up.bin").toPath(), DOC);
		int rc = Workflow.run("data/httptest/wf2.xml", null,
			"<HttpPutFile label=\"p1\" url=\"" + base + "/upload\" form-data-name=\"upload\"><File dir=\"" + DIR + "/out\">up.bin</File></HttpPutFile>");

		assertEquals(0, rc);
		// The closing boundary the upload is expected to end with; the file bytes sit between the
		// end of the part headers and this trailer.
		byte[] trailer = "\r\n--***232404jkg4220957934FW**--\r\n".getBytes("UTF-8");
		// The first blank line ends the part headers and +4 skips CR LF CR LF; if none is found
		// indexOf gives -1 and start is 3.
		int start = indexOf(posted, "\r\n\r\n".getBytes("UTF-8")) + 4;
		assertArrayEquals(DOC, Arrays.copyOfRange(posted, start, posted.length - trailer.length));
		assertArrayEquals(trailer, Arrays.copyOfRange(posted, posted.length - trailer.length, posted.length));
		assertEquals(1, ((HttpPutFileObject) UFM.actionObjectValues.get("p1_HttpPutFile")).fileCount);
		// a failed upload leaves its reason for ${UFM_ERROR_TEXT}
		assertEquals(8, Workflow.run("data/httptest/wf3.xml", null,
			"<HttpPutFile url=\"" + base + "/upload\" form-data-name=\"upload\"><File dir=\"" + DIR + "/out\">gone.bin</File></HttpPutFile>"));
		assertTrue(UFM.globalErrorText.contains("gone.bin"));
	}

	private static int indexOf(byte[] data, byte[] part)
	{
		// Tries each window of part.length bytes from the left, e.g. 10 bytes of data and a 4-byte
		// part try i = 0 to 6, and returns the first match or -1.
		for (int i = 0; i + part.length <= data.length; i++)
		{
			if (Arrays.equals(part, Arrays.copyOfRange(data, i, i + part.length)))
			{
				return i;
			}
		}
		return -1;
	}
}
