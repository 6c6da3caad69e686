/*
 * Tests MQSend, MQReceive, MQPutQuit and status reporting against QMT, a queue manager kept in
 * folders under the path set in the ufm.mq.root property. The helpers build the XML: mq names a
 * queue on QMT, send and receive wrap it with fixed attributes, put writes seeded random bytes and
 * returns them, and get reads a file back. Most cases send a file and receive it in the same flow,
 * with the receive set to run E, then compare bytes. The daemon cases start a receive with run D
 * on its own thread through Workflow.start, and stop it with MQPutQuit.
 */
package biz.calvovia.ufm.mq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.Workflow;
import biz.calvovia.ufm.action.objects.MQSendObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.internal.messages.NewStatus;
import biz.calvovia.ufm.internal.messages.Quit;
import biz.calvovia.ufm.internal.messages.UpdateStatus;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.mq.objects.QueueObject;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MQSend, MQReceive and MQPutQuit workflows on the file-based queue manager QMT (folder mqm/QMT
 * under the home folder, one folder per queue).
 */
public class MQJobsTest
{
	/**
	 * Runs once before any test. It points ufm.mq.root at mqm under the home folder, clears
	 * data/mqt and QMT, and makes one folder for each queue that several tests use. Tests with
	 * queues of their own make those folders themselves.
	 */
	@BeforeClass
	public static void queues()
	{
		System.setProperty("ufm.mq.root", new File(Workflow.HOME, "mqm").getPath());
		// a fresh start: no files or messages left from an earlier run
		IO.deleteDir(new File(Workflow.HOME, "data/mqt"));
		IO.deleteDir(new File(Workflow.HOME, "mqm/QMT"));
		for (String q : new String[] { "T.IN", "T.GRP", "T.GBACK", "T.ENC", "T.BACK", "T.JOB", "T.DL1", "T.DL2", "T.DMN", "T.ST", "T.STQ", "T.STQ2", "T.STV" })
		{
			new File(Workflow.HOME, "mqm/QMT/" + q).mkdirs();
		}
	}

	/**
	 * The MQ element naming queue q on QMT, used by every send, receive and MQPutQuit built here.
	 */
	private static String mq(String q)
	{
		return "<MQ><QMgrName>QMT</QMgrName><QueueName>" + q + "</QueueName></MQ>";
	}

	/**
	 * Every send is persistent and keeps its source file (delete N). attrs carries the format and
	 * other options, and inner carries the File and Remote elements.
	 */
	private static String send(String q, String attrs, String inner)
	{
		return "<MQSend persistence=\"Y\" delete=\"N\" " + attrs + ">" + mq(q) + inner + "</MQSend>\n";
	}

	/**
	 * Every receive skips conversion on get and may create target folders.
	 */
	private static String receive(String q, String attrs, String inner)
	{
		return "<MQReceive getwithconvert=\"N\" createdir=\"Y\" " + attrs + ">" + mq(q) + inner + "</MQReceive>\n";
	}

	/**
	 * Seeding Random with the size makes the same size give the same bytes on every run. The file
	 * is first made through Workflow.write, as other test files are, and then overwritten with the
	 * raw bytes by Files.write.
	 */
	private static byte[] put(String path, int size) throws IOException
	{
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		Workflow.write(path, "");
		Files.write(new File(Workflow.HOME, path).toPath(), b);
		return b;
	}

	private static byte[] get(String path) throws IOException
	{
		return Files.readAllBytes(new File(Workflow.HOME, path).toPath());
	}

	/** Receives the one message on a queue into a file and returns its text. */
	private static String drain(String q) throws IOException
	{
		// Removes any earlier drain output, so an old file cannot pass for this receive's. The
		// Default element with override Y writes the message to data/mqt/drain.txt.
		new File(Workflow.HOME, "data/mqt/drain.txt").delete();
		assertEquals(0, Workflow.run("mqt-drain.xml", null, receive(q, "run=\"E\"",
				"<Default><Directory override=\"Y\">data/mqt</Directory><FileName override=\"Y\">drain.txt</FileName></Default>")));
		return Workflow.read("data/mqt/drain.txt");
	}

	@Test
	public void sendsOneFileAndWildcardThenRunsNestedActions() throws Exception
	{
		// Each source gets a different size, and so different seeded content, which lets a mix-up
		// between files show in the comparisons.
		byte[] a = put("data/mqt/src/a.txt", 1000);
		byte[] b = put("data/mqt/src/b.dat", 2000);
		byte[] c = put("data/mqt/src/c.dat", 3000);
		Workflow.write("data/mqt/empty/e.txt", "");
		// over 32 characters, so the names travel in an XML header rather than the descriptor
		File far = new File(Workflow.HOME, "data/mqt/received/in/a/folder/with/a/long/name");

		// Three sends and then one receive on T.IN. Formats B, S and Z each reach their Remote
		// folder, and the MakeDir nested in the receive's Actions runs as part of that receive.
		int rc = Workflow.run("mqt-1.xml", null,
				send("T.IN", "usev7prop=\"N\" format=\"B\"", "<File dir=\"data/mqt/src\">a.txt</File><Remote><Directory>data/mqt/out1</Directory></Remote>") +
				send("T.IN", "usev7prop=\"N\" format=\"S\"", "<File dir=\"data/mqt/src\">*.dat</File><Remote><Directory>" + far + "</Directory></Remote>") +
				// an empty file zipped arrives as an empty file
				send("T.IN", "usev7prop=\"N\" format=\"Z\"", "<File dir=\"data/mqt/empty\">e.txt</File><Remote><Directory>data/mqt/out1</Directory></Remote>") +
				receive("T.IN", "run=\"E\"", "<Actions><MakeDir dir=\"data/mqt/nested\"/></Actions>"));

		assertEquals(0, rc);
		assertArrayEquals(a, get("data/mqt/out1/a.txt"));
		assertEquals(0, get("data/mqt/out1/e.txt").length);
		// b.dat and c.dat came from one wildcard send, and both landed in the long folder.
		assertArrayEquals(b, Files.readAllBytes(new File(far, "b.dat").toPath()));
		assertArrayEquals(c, Files.readAllBytes(new File(far, "c.dat").toPath()));
		assertTrue(new File(Workflow.HOME, "data/mqt/nested").isDirectory());
	}

	@Test(timeout = 120000)
	public void sendsALargeFileAsAZippedGroupOverALongerFile() throws Exception
	{
		// Twice the group message size plus 77 bytes makes three parts, as msgCount confirms
		// below. The target already holds a longer file of three sizes' worth of bytes, so the
		// receive has to replace it rather than write over its start.
		byte[] big = put("data/mqt/big/big.bin", CWConstants.MAX_GROUP_MSG_SIZE * 2 + 77);
		put("data/mqt/bigout/big.bin", CWConstants.MAX_GROUP_MSG_SIZE * 3);

		int rc = Workflow.run("mqt-2.xml", null,
				send("T.GRP", "label=\"big\" usev7prop=\"N\" format=\"Z\"", "<File dir=\"data/mqt/big\">big.bin</File><Remote><Directory>data/mqt/bigout</Directory></Remote>") +
				receive("T.GRP", "run=\"E\"", ""));

		assertEquals(0, rc);
		// UFM.actionObjectValues keys an action's object as label_action, here big_MQSend.
		assertEquals(3, ((MQSendObject) UFM.actionObjectValues.get("big_MQSend")).msgCount);
		assertArrayEquals(big, get("data/mqt/bigout/big.bin"));

		// a group that cannot be decrypted is backed out and ends the receive, not read again, and
		// leaves the target as it was
		Workflow.write("data/mqt/bigbad/big.bin", "earlier");
		// The group is sent with pass phrase a and received with b, so decryption fails and the
		// flow ends with 8.
		assertEquals(8, Workflow.run("mqt-2b.xml", null,
				send("T.GRP", "usev7prop=\"N\" format=\"B\" passphrase=\"a\" keysize=\"128\"", "<File dir=\"data/mqt/big\">big.bin</File><Remote><Directory>data/mqt/bigbad</Directory></Remote>") +
				receive("T.GRP", "run=\"E\" passphrase=\"b\" keysize=\"128\"", "")));
		assertEquals("earlier", Workflow.read("data/mqt/bigbad/big.bin"));

		// with a backout queue, each part is moved there once and the group is not received
		assertEquals(8, Workflow.run("mqt-2c.xml", null, "<MQReceive getwithconvert=\"N\" run=\"E\" passphrase=\"b\" keysize=\"128\">" +
				"<MQ><QMgrName>QMT</QMgrName><QueueName>T.GRP</QueueName><BackOutQName>T.GBACK</BackOutQName></MQ></MQReceive>"));
		// Three files in T.GBACK match the three parts counted by msgCount above.
		assertEquals(3, new File(Workflow.HOME, "mqm/QMT/T.GBACK").list().length);
		assertEquals("earlier", Workflow.read("data/mqt/bigbad/big.bin"));
	}

	@Test
	public void encryptedMessagesGoToTheBackoutQueueWithoutAPassphrase() throws Exception
	{
		byte[] e1 = put("data/mqt/enc/e1.bin", 5000);
		byte[] e2 = put("data/mqt/enc/e2.bin", 6000);
		String dir = "<Remote><Directory>data/mqt/encout</Directory></Remote>";

		// The MQReceive here has no pass phrase and names T.BACK as its backout queue. The flow
		// still exits 0.
		int rc = Workflow.run("mqt-3.xml", null,
				send("T.ENC", "usev7prop=\"N\" format=\"B\" passphrase=\"secret\" keysize=\"256\"", "<File dir=\"data/mqt/enc\">e1.bin</File>" + dir) +
				send("T.ENC", "usev7prop=\"N\" format=\"Z\" passphrase=\"secret\" keysize=\"256\"", "<File dir=\"data/mqt/enc\">e2.bin</File>" + dir) +
				"<MQReceive getwithconvert=\"N\" run=\"E\" createdir=\"Y\"><MQ><QMgrName>QMT</QMgrName><QueueName>T.ENC</QueueName>" +
				"<BackOutQName>T.BACK</BackOutQName></MQ></MQReceive>");
		assertEquals(0, rc);
		// No e1.bin means the encrypted message was not written out undecrypted.
		assertFalse(new File(Workflow.HOME, "data/mqt/encout/e1.bin").exists());

		// the backed-out messages keep their headers, so the passphrase restores both files
		rc = Workflow.run("mqt-3b.xml", null, receive("T.BACK", "run=\"E\" passphrase=\"secret\" keysize=\"256\"", ""));
		assertEquals(0, rc);
		assertArrayEquals(e1, get("data/mqt/encout/e1.bin"));
		assertArrayEquals(e2, get("data/mqt/encout/e2.bin"));
	}

	@Test
	public void remoteJobRunsFromDescriptorAndFromV7Properties() throws Exception
	{
		// Writes two job files under jobs, each with one command that touches its own marker file.
		// The Remote Execute element of each send names one of them.
		for (int i = 1; i <= 2; i++)
		{
			Workflow.write("jobs/mqtjob" + i + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Job SYSTEM \"UFM_Job.dtd\">\n" +
					"<Job><Job name=\"t" + i + "\"><Command wait=\"Y\">touch</Command><Parm>data/mqt/job" + i + ".done</Parm></Job></Job>\n");
		}
		byte[] x = put("data/mqt/job/x.bin", 700);

		// The first send carries its remote settings with usev7prop N, the second with V7
		// properties. The second also renames the file to y.bin through FileName.
		int rc = Workflow.run("mqt-4.xml", null,
				send("T.JOB", "usev7prop=\"N\" format=\"B\"", "<File dir=\"data/mqt/job\">x.bin</File>" +
						"<Remote><Execute xmlfile=\"mqtjob1.xml\"/><Directory>data/mqt/j1</Directory></Remote>") +
				send("T.JOB", "usev7prop=\"Y\" format=\"B\"", "<File dir=\"data/mqt/job\">x.bin</File>" +
						"<Remote><Execute xmlfile=\"mqtjob2.xml\"/><Directory>data/mqt/j2</Directory><FileName>y.bin</FileName></Remote>") +
				receive("T.JOB", "run=\"E\"", ""));

		assertEquals(0, rc);
		assertArrayEquals(x, get("data/mqt/j1/x.bin"));
		assertArrayEquals(x, get("data/mqt/j2/y.bin"));
		// Both marker files show that each job ran after its file arrived.
		assertTrue(new File(Workflow.HOME, "data/mqt/job1.done").exists());
		assertTrue(new File(Workflow.HOME, "data/mqt/job2.done").exists());
	}

	@Test
	public void distributionListReachesEveryQueue() throws Exception
	{
		// The MQ definition under mq names a distribution list of T.DL1 and T.DL2, so one MQSend
		// reaches both queues. Each receive then overrides the folder, so the two copies land
		// apart.
		Workflow.write("mq/mqtdl.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE MQ SYSTEM \"UFM_MQ.dtd\">\n" +
				"<MQ><QMgrName>QMT</QMgrName><DistributionList><QueueName>T.DL1</QueueName><QueueName>T.DL2</QueueName></DistributionList></MQ>\n");
		byte[] d = put("data/mqt/dl/d.bin", 800);

		int rc = Workflow.run("mqt-5.xml", null,
				"<MQSend usev7prop=\"N\" format=\"B\" persistence=\"N\" delete=\"N\"><MQ><MQFile>mqtdl.xml</MQFile></MQ><File dir=\"data/mqt/dl\">d.bin</File></MQSend>" +
				receive("T.DL1", "run=\"E\"", "<Default><Directory override=\"Y\">data/mqt/dl1</Directory></Default>") +
				receive("T.DL2", "run=\"E\"", "<Default><Directory override=\"Y\">data/mqt/dl2</Directory></Default>"));

		assertEquals(0, rc);
		assertArrayEquals(d, get("data/mqt/dl1/d.bin"));
		assertArrayEquals(d, get("data/mqt/dl2/d.bin"));
	}

	@Test
	public void putQuitStopsADaemonReceive() throws Exception
	{
		byte[] q = put("data/mqt/dmn/q.bin", 900);
		// A one-element array lets the daemon thread hand back its exit code; -1 means it never
		// set one.
		final int[] daemonRc = { -1 };
		Thread daemon = Workflow.start("mqt-6d.xml", null, receive("T.DMN", "run=\"D\"", ""), daemonRc);
		// Gives the daemon time to start on T.DMN before anything is sent.
		Thread.sleep(1500);

		// The file is sent before the quit message, so the daemon receives the file before it
		// stops.
		assertEquals(0, Workflow.run("mqt-6.xml", null,
				send("T.DMN", "usev7prop=\"N\" format=\"B\"", "<File dir=\"data/mqt/dmn\">q.bin</File><Remote><Directory>data/mqt/dmnout</Directory></Remote>") +
				"<MQPutQuit>" + mq("T.DMN") + "</MQPutQuit>"));
		// A bounded join: if the quit is ignored, the isAlive check below fails instead of the
		// test hanging.
		daemon.join(20000);

		assertFalse(daemon.isAlive());
		assertEquals(0, daemonRc[0]);
		assertArrayEquals(q, get("data/mqt/dmnout/q.bin"));
	}

	@Test
	public void statusQueueKeepsOneLinePerActionAndTheLastStatus() throws Exception
	{
		put("data/mqt/st/s.bin", 100);
		// The second argument adds a Status element, so the run's status lines go to T.STQ, and
		// drain reads them back as one file.
		int rc = Workflow.run("mqt-7.xml", "<Status><MQ><QMgrName>QMT</QMgrName><QueueName>T.STQ</QueueName></MQ></Status>",
				send("T.ST", "usev7prop=\"N\" format=\"B\"", "<File dir=\"data/mqt/st\">s.bin</File><Remote><Directory>data/mqt/stout</Directory></Remote>") +
				receive("T.ST", "run=\"E\"", ""));
		assertEquals(0, rc);
		String text = drain("T.STQ");
		assertTrue(text, text.contains("mqt-7.xml"));
		assertTrue(text, text.contains("MQSend, default, Done"));
		// Besides one Done line per action, the receive reports an MQGet event for the message it
		// wrote.
		assertTrue(text, text.contains("MQGet, Event=MQ Message written to"));
		assertTrue(text, text.contains("MQReceive, default, Done"));
		assertTrue(text, text.contains("Exiting"));

		// a two-digit status is replaced whole by the next one
		MQStatusUpdate su = new MQStatusUpdate(new MQObject("QMT", queue("T.STQ2"), null));
		// MQStatusUpdate is driven directly through its input queue. One NewStatus, two
		// UpdateStatus messages and a Quit are all queued before start, and the thread handles
		// them in that order.
		MessageQueue iq = new MessageQueue("T.STQ2_IQ");
		su.setIQ(iq);
		iq.addMessage(new NewStatus("2026/01/01 00:00:00, host, 1.2.3.4, os, user, 0, 1.2.2.1, wf.xml\n"));
		iq.addMessage(new UpdateStatus("16", "line 16\n"));
		iq.addMessage(new UpdateStatus("0", "line 0\n"));
		iq.addMessage(new Quit());
		su.start();
		su.join(20000);
		assertEquals("2026/01/01 00:00:00, host, 1.2.3.4, os, user, 0, 1.2.2.1, wf.xml\nline 16\nline 0\n", drain("T.STQ2"));
	}

	@Test(timeout = 60000)
	public void statusQueueIsClosedWhenAnActionFailsItsCheck() throws Exception
	{
		// The flow fails its check (16), so neither the Echo nor the 99-second Sleep runs. The
		// timeout turns a hang into a failure.
		assertEquals(16, Workflow.run("mqt-7v.xml", "<Status><MQ><QMgrName>QMT</QMgrName><QueueName>T.STV</QueueName></MQ></Status>",
				"<Echo>never runs</Echo><Sleep seconds=\"99\"/>"));
		String text = drain("T.STV");
		assertTrue(text, text.contains("mqt-7v.xml"));
		// The Exiting line carries the 16 return code.
		assertTrue(text, text.contains("16, , ,Exiting"));
	}

	/**
	 * Builds a QueueObject with only its queue name set, for the direct MQStatusUpdate case.
	 */
	private static QueueObject queue(String name)
	{
		QueueObject qo = new QueueObject();
		qo.qName = name;
		return qo;
	}

	@Test
	public void triggerMessageNamesTheWorkflowInFullWidthFields() throws Exception
	{
		String name = "mqt-trigger-" + fill('w', 48) + ".xml";
		Workflow.write(name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE UFM SYSTEM \"UFM_Workflow.dtd\">\n<UFM><Actions></Actions></UFM>\n");
		// The fields follow the MQTMC2 layout: an id and version of 4 each ("TMC" plus a space,
		// then "   2"), then queue name 48, process name 48, trigger data 64, application type 4,
		// application id 256, environment data 128, user data 128 and queue manager 48. That is
		// 732 characters in all. The workflow name is 12 + 48 + 4 = 64, so it fills the trigger
		// data exactly.
		String tmc = "TMC    2" + fill('Q', 48) + fill('P', 48) + name + "UNIX" + fill('A', 256) + fill('E', 128) + fill('U', 128) + fill('M', 48);
		assertEquals(732, tmc.length());

		MQTrigger t = new MQTrigger(tmc);
		// Each field comes back without its padding. The '9' that ends every filled field shows
		// that none lost its last character.
		assertEquals("TMC", t.getStructId());
		assertEquals(fill('Q', 48), t.getQueueName());
		assertEquals(name, t.getTriggerData());
		assertEquals("UNIX", t.getApplicationType());
		assertEquals(fill('U', 128), t.getUserData());
		assertEquals(fill('M', 48), t.getQueueManagerName());

		// the start path of UFM.main: the trigger data names the workflow, which then runs
		UFM ufm = new UFM();
		// isTrigger is private, so reflection makes it callable. Given the trigger message as its
		// only argument, it must report true and take the workflow name from the trigger data.
		Method isTrigger = UFM.class.getDeclaredMethod("isTrigger", String[].class);
		isTrigger.setAccessible(true);
		assertEquals(Boolean.TRUE, isTrigger.invoke(ufm, (Object) new String[] { tmc }));
		assertEquals(name, UFM.getXmlFilename());
		// Running the named workflow, which has no actions, returns 0.
		assertEquals(0, ufm.doWork('T', false));
	}

	/** A field of n characters, the last one '9' so a lost last character shows. */
	private static String fill(char c, int n)
	{
		// n must be at least 1, since a[n - 1] is set.
		char[] a = new char[n];
		Arrays.fill(a, c);
		a[n - 1] = '9';
		return new String(a);
	}

	@Test
	public void wildcardOverALongPatternSendsTheShortNamesItMatches() throws Exception
	{
		new File(Workflow.HOME, "mqm/QMT/T.WILD").mkdirs();
		// the pattern is over 32 characters, the name it matches is not
		byte[] w = put("data/mqt/wild/statement_for_account_number.txt", 300);
		assertEquals(0, Workflow.run("mqt-10.xml", null,
				send("T.WILD", "usev7prop=\"N\" format=\"B\"", "<File dir=\"data/mqt/wild\">statement_for_account_number*.txt</File><Remote><Directory>data/mqt/wildout</Directory></Remote>") +
				receive("T.WILD", "run=\"E\"", "")));
		// The file arrives under its own name, not under the longer pattern.
		assertArrayEquals(w, get("data/mqt/wildout/statement_for_account_number.txt"));
	}

	@Test
	public void longNamesWithAnAmpersandOrAccentsArriveAsSent() throws Exception
	{
		new File(Workflow.HOME, "mqm/QMT/T.NAMES").mkdirs();
		// over 32 characters, so the names travel in the XML header
		byte[] m = put("data/mqt/names/minutes_of_sales_&_marketing_meeting.txt", 100);
		byte[] r = put("data/mqt/names/résumé_of_the_quarterly_meeting_notes.txt", 200);
		assertEquals(0, Workflow.run("mqt-11.xml", null,
				send("T.NAMES", "usev7prop=\"N\" format=\"B\"", "<File dir=\"data/mqt/names\">minutes_of_sales_&amp;_marketing_meeting.txt</File><Remote><Directory>data/mqt/namesout</Directory></Remote>") +
				send("T.NAMES", "usev7prop=\"N\" format=\"B\"", "<File dir=\"data/mqt/names\">résumé_of_the_quarterly_meeting_notes.txt</File><Remote><Directory>data/mqt/namesout</Directory></Remote>") +
				receive("T.NAMES", "run=\"E\"", "")));
		// &amp; in the XML gives & in the received file name.
		assertArrayEquals(m, get("data/mqt/namesout/minutes_of_sales_&_marketing_meeting.txt"));
		assertArrayEquals(r, get("data/mqt/namesout/résumé_of_the_quarterly_meeting_notes.txt"));
	}

	@Test
	public void aDaemonReceiveRunsOnWhenAnotherReceiveEnds() throws Exception
	{
		new File(Workflow.HOME, "mqm/QMT/T.DMN2").mkdirs();
		new File(Workflow.HOME, "mqm/QMT/T.END").mkdirs();
		byte[] q = put("data/mqt/dmn2/q.bin", 900);
		final int[] daemonRc = { -1 };
		// Same pattern as the earlier daemon case: the exit code comes back through the array, and
		// the pause lets the daemon start on T.DMN2.
		Thread daemon = Workflow.start("mqt-12d.xml", null, receive("T.DMN2", "run=\"D\"", ""), daemonRc);
		Thread.sleep(1500);

		// a receive that ends, then a message for the daemon, which reads it and waits for more
		assertEquals(0, Workflow.run("mqt-12.xml", null, receive("T.END", "run=\"E\"", "") +
				send("T.DMN2", "usev7prop=\"N\" format=\"B\"", "<File dir=\"data/mqt/dmn2\">q.bin</File><Remote><Directory>data/mqt/dmn2out</Directory></Remote>")));
		Thread.sleep(1500);
		// The daemon is still running after the other receive ended and after it read its own
		// message.
		assertTrue(daemon.isAlive());

		assertEquals(0, Workflow.run("mqt-12q.xml", null, "<MQPutQuit>" + mq("T.DMN2") + "</MQPutQuit>"));
		daemon.join(20000);
		assertFalse(daemon.isAlive());
		assertEquals(0, daemonRc[0]);
		assertArrayEquals(q, get("data/mqt/dmn2out/q.bin"));
	}

	@Test
	public void missingQueueOrQueueManagerFails() throws Exception
	{
		put("data/mqt/miss/m.bin", 10);
		String file = "<File dir=\"data/mqt/miss\">m.bin</File>";
		// T.NONE has no folder under QMT, so the send fails with a nonzero code. With onerrorfail
		// N the same failure lets the flow end with 0, and an unknown queue manager fails the
		// receive.
		assertNotEquals(0, Workflow.run("mqt-9.xml", null, send("T.NONE", "usev7prop=\"N\" format=\"B\"", file)));
		assertEquals(0, Workflow.run("mqt-9.xml", null, send("T.NONE", "usev7prop=\"N\" format=\"B\" onerrorfail=\"N\"", file)));
		assertNotEquals(0, Workflow.run("mqt-9.xml", null,
				"<MQReceive getwithconvert=\"N\"><MQ><QMgrName>QMNONE</QMgrName><QueueName>T.IN</QueueName></MQ></MQReceive>"));
	}

	@Test
	public void remoteDirectoryCannotBeTheJobsDirectoryByAnyPath() throws Exception
	{
		put("data/mqt/sec/s.bin", 10);
		// refused before anything runs (16); T.NONE does not exist, so a send would end with 8
		for (String dir : new String[] { "./jobs", new File(Workflow.HOME, "jobs").getAbsolutePath(), "data/../jobs" })
		{
			// ./jobs, the absolute path and data/../jobs all lead to the jobs folder, and each is
			// refused.
			assertEquals(dir, 16, Workflow.run("mqt-10.xml", null, send("T.NONE", "usev7prop=\"N\" format=\"B\"",
					"<File dir=\"data/mqt/sec\">s.bin</File><Remote><Directory>" + dir + "</Directory></Remote>")));
		}
	}

	@Test(timeout = 60000)
	public void aZippedMessageCutShortFailsTheReceive() throws Exception
	{
		new File(Workflow.HOME, "mqm/QMT/T.ZCUT").mkdirs();
		// 20000 bytes of random data, sent zipped with V7 properties.
		byte[] z = put("data/mqt/zcut/z.bin", 20000);
		String zip = send("T.ZCUT", "usev7prop=\"Y\" format=\"Z\"", "<File dir=\"data/mqt/zcut\">z.bin</File><Remote><Directory>data/mqt/zcutout</Directory></Remote>");
		assertEquals(0, Workflow.run("mqt-13.xml", null, zip));
		// the stored message ends with its body's length and the body: drop the last 100 bytes
		File msg = new File(Workflow.HOME, "mqm/QMT/T.ZCUT").listFiles()[0];
		// The queue folder holds only this message, so listFiles()[0] is the message.
		byte[] m = Files.readAllBytes(msg.toPath());
		// The body is z compressed by JZip.compressData, so cut is the length that body has after
		// its last 100 bytes are dropped.
		int cut = biz.calvovia.ufm.handlers.JZip.compressData(z).length - 100;
		// After the cut, the body starts cut bytes before the new end, with its 4-byte length just
		// before that, at m.length - 100 - cut - 4, that is m.length - cut - 104. That int is
		// rewritten to cut, big-endian as ByteBuffer writes by default, so only the shortened zip
		// data can fail the receive.
		Files.write(msg.toPath(), java.nio.ByteBuffer.wrap(Arrays.copyOf(m, m.length - 100)).putInt(m.length - cut - 104, cut).array());

		assertEquals(8, Workflow.run("mqt-13b.xml", null, receive("T.ZCUT", "run=\"E\"", "")));
		assertFalse(new File(Workflow.HOME, "data/mqt/zcutout/z.bin").exists());

		// nor is a corrupt one (its first compressed block spoiled) written as if it were received
		IO.deleteDir(new File(Workflow.HOME, "mqm/QMT/T.ZCUT"));
		new File(Workflow.HOME, "mqm/QMT/T.ZCUT").mkdirs();
		// Sends the same message again into a fresh T.ZCUT, to spoil it a different way.
		assertEquals(0, Workflow.run("mqt-13.xml", null, zip));
		msg = new File(Workflow.HOME, "mqm/QMT/T.ZCUT").listFiles()[0];
		m = Files.readAllBytes(msg.toPath());
		// The full body starts at m.length - cut - 100, so this overwrites the 8 bytes from body
		// offset 2 to 9 with 0xff. The body's first two bytes and its length stay as sent.
		Arrays.fill(m, m.length - cut - 98, m.length - cut - 90, (byte) 0xff);
		Files.write(msg.toPath(), m);
		assertEquals(8, Workflow.run("mqt-13b.xml", null, receive("T.ZCUT", "run=\"E\"", "")));
		assertFalse(new File(Workflow.HOME, "data/mqt/zcutout/z.bin").exists());
	}
}
