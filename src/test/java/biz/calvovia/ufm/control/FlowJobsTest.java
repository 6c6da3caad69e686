/*
 * Runs Echo, Execute, Launch, Loop, Sleep and Watch through in-process workflows under
 * data/fileA/flow and checks the files, log lines and return codes they produce. Execute jobs are
 * written to the jobs folder and run sh. Launch targets are complete workflow files written by
 * writeWorkflow. A Watch runs on a thread from Workflow.start and is ended by interrupting that
 * thread, after which the thread leaves the code in rc[0]. The home folder keeps files between
 * builds, so each test deletes its outputs first and polls with waitFor for files written by
 * another thread.
 */
package biz.calvovia.ufm.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.Workflow;

import java.io.File;
import java.io.StringWriter;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * Echo, Execute, Launch, Loop, Sleep and Watch through workflows, and the faults they rest on.
 */
public class FlowJobsTest
{
	/**
	 * Every path is relative to the home folder and starts with this prefix.
	 */
	private static final String D = "data/fileA/flow/";

	/**
	 * Deletes what an earlier run left, since the home folder outlives a build.
	 */
	private static void delete(String... paths)
	{
		// The paths are deleted in the given order, and a missing path is ignored. A folder listed
		// after its files can be removed, because File.delete fails on a folder that is not empty.
		for (String path : paths)
		{
			new File(Workflow.HOME, path).delete();
		}
	}

	private static boolean exists(String path)
	{
		return new File(Workflow.HOME, path).exists();
	}

	private static void waitFor(String path, String text) throws Exception
	{
		// The loop polls at most 200 times, 50 ms apart, for about 10 seconds in all, until the
		// file exists with exactly this text. The assert after it then reports the actual
		// contents, or fails on reading a file that never appeared.
		for (int i = 0; i < 200 && !(exists(path) && text.equals(Workflow.read(path))); i++)
		{
			Thread.sleep(50);
		}
		assertEquals(text, Workflow.read(path));
	}

	/**
	 * A workflow file as a user writes it, for Launch.
	 */
	private static void writeWorkflow(String path, String actions) throws Exception
	{
		Workflow.write(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE UFM SYSTEM \"UFM_Workflow.dtd\">\n" +
							 "<UFM><Actions>" + actions + "</Actions></UFM>\n");
	}

	@Test
	public void echoLogsItsTextWithTokens() throws Exception
	{
		StringWriter log = new StringWriter();
		// SimpleLayout writes "LEVEL - message", which is why the check looks for "INFO - hello
		// world".
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		UFM.logger.addAppender(appender);
		try
		{
			assertEquals(0, Workflow.run(D + "echo.xml", "<Property name=\"who\" value=\"world\"/>", "<Echo>hello ${who}</Echo>"));
		}
		finally
		{
			// The appender is removed in finally, so later tests do not keep writing into this
			// StringWriter.
			UFM.logger.removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("INFO - hello world"));
	}

	@Test
	public void executeRunsTheJobAndWaits() throws Exception
	{
		// The job's Directory is its working directory, so the folder must exist before the
		// command starts.
		new File(Workflow.HOME, D + "exec").mkdirs();
		delete(D + "exec/out.txt");
		// ${who} in the Parm is replaced from the workflow's property, so the job writes "ran".
		// The sleep means the file exists only if the action waited for the command.
		Workflow.write("jobs/fileA_write.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Job SYSTEM \"UFM_Job.dtd\">\n" +
			"<Job><Job name=\"write\"><Command wait=\"Y\">sh</Command><Directory>" + D + "exec</Directory>" +
			"<Parm>-c</Parm><Parm>sleep 1; echo ${who} &gt; out.txt</Parm></Job></Job>\n");
		assertEquals(0, Workflow.run(D + "exec.xml", "<Property name=\"who\" value=\"ran\"/>", "<Execute xmlfile=\"fileA_write.xml\"/>"));
		// wait="Y": the output is there as soon as the action ends
		assertEquals("ran\n", Workflow.read(D + "exec/out.txt"));
	}

	@Test(timeout = 60000)
	public void executeWaitsForAJobThatWritesMuchToStandardError() throws Exception
	{
		new File(Workflow.HOME, D + "exec").mkdirs();
		delete(D + "exec/noisy.txt");
		// The job first writes 100000 x characters to standard error and only then writes
		// noisy.txt. A job blocked on a full error pipe would never reach the echo, and the
		// 60-second timeout turns such a hang into a failure.
		Workflow.write("jobs/fileA_noisy.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Job SYSTEM \"UFM_Job.dtd\">\n" +
			"<Job><Job name=\"noisy\"><Command wait=\"Y\">sh</Command><Directory>" + D + "exec</Directory>" +
			"<Parm>-c</Parm><Parm>head -c 100000 /dev/zero | tr \\\\0 x &gt;&amp;2; echo done &gt; noisy.txt</Parm></Job></Job>\n");
		assertEquals(0, Workflow.run(D + "exec5.xml", null, "<Execute xmlfile=\"fileA_noisy.xml\"/>"));
		assertEquals("done\n", Workflow.read(D + "exec/noisy.txt"));
	}

	@Test
	public void executeFailsForAMissingJobOrCommand() throws Exception
	{
		// The Job has no name and its command does not exist, so the run is expected to end with
		// 8.
		Workflow.write("jobs/fileA_bad.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Job SYSTEM \"UFM_Job.dtd\">\n" +
			"<Job><Job><Command wait=\"Y\">fileA-no-such-command</Command></Job></Job>\n");
		assertEquals(8, Workflow.run(D + "exec2.xml", null, "<Execute xmlfile=\"fileA_bad.xml\"/>"));
		// A job file that does not exist also gives 8. In the next run, onerrorfail="N" turns the
		// same failure into 0.
		assertEquals(8, Workflow.run(D + "exec3.xml", null, "<Execute xmlfile=\"fileA_missing.xml\"/>"));
		assertEquals(0, Workflow.run(D + "exec4.xml", null, "<Execute xmlfile=\"fileA_missing.xml\" onerrorfail=\"N\"/>"));
	}

	@Test
	public void launchRunsAnotherWorkflowAndReturnsItsCode() throws Exception
	{
		String d = D + "launch/";
		delete(d + "inner.txt", d + "after.txt");
		// WriteText ends the text with a line end, hence "inner ran\n" below.
		writeWorkflow(d + "inner.xml", "<WriteText todir=\"" + d + "\" tofile=\"inner.txt\">inner ran</WriteText>");
		writeWorkflow(d + "failing.xml", "<Append tofile=\"" + d + "x.txt\"><File>" + d + "missing.txt</File></Append>");
		assertEquals(0, Workflow.run(d + "outer.xml", null,
			"<Launch xmlfile=\"" + d + "inner.xml\"/><WriteText todir=\"" + d + "\" tofile=\"after.txt\">after</WriteText>"));
		assertEquals("inner ran\n", Workflow.read(d + "inner.txt"));
		assertTrue(exists(d + "after.txt"));
		// a failing launched workflow stops the launching one with its code
		assertEquals(8, Workflow.run(d + "outer2.xml", null,
			"<Launch xmlfile=\"" + d + "failing.xml\"/><WriteText todir=\"" + d + "\" tofile=\"after2.txt\">after</WriteText>"));
		assertFalse(exists(d + "after2.txt"));
	}

	@Test
	public void loopRunsItsActionsWithTheCounter() throws Exception
	{
		String d = D + "loop/";
		new File(Workflow.HOME, d).mkdirs();
		// Both targets use append="Y", so earlier contents would be added to.
		delete(d + "up.txt", d + "down.txt");
		// The first loop counts 1, 3, 5 in steps of 2. The second counts down from 2 to 1 by -1.
		// Each iteration appends one line.
		assertEquals(0, Workflow.run(d + "wf.xml", null,
			"<Loop start=\"1\" end=\"5\" by=\"2\"><Actions>" +
			"<WriteText todir=\"" + d + "\" tofile=\"up.txt\" append=\"Y\">${LOOP_COUNTER}</WriteText></Actions></Loop>\n" +
			"<Loop start=\"2\" end=\"1\" by=\"-1\"><Actions>" +
			"<WriteText todir=\"" + d + "\" tofile=\"down.txt\" append=\"Y\">n${LOOP_COUNTER}</WriteText></Actions></Loop>"));
		assertEquals("1\n3\n5\n", Workflow.read(d + "up.txt"));
		assertEquals("n2\nn1\n", Workflow.read(d + "down.txt"));
	}

	@Test
	public void loopFaults() throws Exception
	{
		String d = D + "loop2/";
		Workflow.write(d + "src1.txt", "1\n");
		// There is no src2.txt, so iteration 2 has nothing to append.
		Workflow.write(d + "src3.txt", "3\n");
		delete(d + "all.txt");
		// iteration 2 fails, iteration 3 still runs, and the Loop's code stops the actions after it
		assertEquals(8, Workflow.run(d + "wf.xml", null,
			"<Loop start=\"1\" end=\"3\"><Actions>" +
			"<Append tofile=\"" + d + "all.txt\"><File dir=\"" + d + "\">src${LOOP_COUNTER}.txt</File></Append></Actions></Loop>\n" +
			"<WriteText todir=\"" + d + "\" tofile=\"after.txt\">after</WriteText>"));
		assertEquals("1\n3\n", Workflow.read(d + "all.txt"));
		assertFalse(exists(d + "after.txt"));
	}

	@Test
	public void sleepWaits() throws Exception
	{
		long start = System.currentTimeMillis();
		assertEquals(0, Workflow.run(D + "sleep.xml", null, "<Sleep seconds=\"1\" milliseconds=\"500\"/>"));
		// Only a lower bound is checked: 1 second plus 500 milliseconds is 1500 ms.
		assertTrue(System.currentTimeMillis() - start >= 1500);
	}

	@Test(timeout = 30000)
	public void watchRunsItsActionsForANewFile() throws Exception
	{
		final String d = D + "watch/";
		delete(d + "started.txt", d + "in/new.txt", d + "out/new.txt");
		// old.txt is there before the Watch starts, and sendonstartup="N" keeps it from being
		// copied, as the check on out/old.txt shows.
		Workflow.write(d + "in/old.txt", "old\n");
		final int[] rc = {-1};
		// Watch runs until its thread is interrupted, so it gets a thread of its own
		final Thread watch = Workflow.start(d + "wf.xml", null,
			"<WriteText todir=\"" + d + "\" tofile=\"started.txt\">up</WriteText>\n" +
			"<Watch pollinterval=\"1\"><WatchItem type=\"D\"><Directory sendonstartup=\"N\">" + d + "in</Directory>" +
			"<Extension>txt</Extension><Actions><Copy todir=\"" + d + "out\" createdir=\"Y\"><File>${WATCH_FOUND_FILE}</File></Copy>" +
			"</Actions></WatchItem></Watch>", rc);
		// the Watch was built (and old.txt seen) when the workflow was read, before WriteText ran
		waitFor(d + "started.txt", "up\n");
		// skip.dat does not match the txt Extension, so no Copy is expected for it.
		Workflow.write(d + "in/skip.dat", "other extension\n");
		Workflow.write(d + "in/new.txt", "new\n");
		waitFor(d + "out/new.txt", "new\n");
		// The interrupt ends the Watch, and the join waits until the thread has stored the run's
		// code in rc[0].
		watch.interrupt();
		watch.join();
		assertEquals(0, rc[0]);
		assertFalse(exists(d + "out/old.txt"));
		assertFalse(exists(d + "out/skip.dat"));
	}

	@Test(timeout = 30000)
	public void watchExpandsItsDirectoryAndOutlivesADeletedOne() throws Exception
	{
		final String d = D + "watch2/";
		// Each file is listed before its folder, so the folders can be deleted.
		delete(d + "started.txt", d + "gone/old.txt", d + "gone", d + "in/new.txt", d + "out/new.txt");
		Workflow.write(d + "gone/old.txt", "old\n");
		new File(Workflow.HOME, d + "in").mkdirs();
		final int[] rc = {-1};
		final Thread watch = Workflow.start(d + "wf.xml", "<Property name=\"WATCHED\" value=\"" + d + "in\"/>",
			"<WriteText todir=\"" + d + "\" tofile=\"started.txt\">up</WriteText>\n" +
			"<Watch pollinterval=\"1\"><WatchItem type=\"D\"><Directory sendonstartup=\"N\">" + d + "gone</Directory></WatchItem>" +
			"<WatchItem type=\"D\"><Directory sendonstartup=\"N\">${WATCHED}</Directory><Actions><Copy todir=\"" + d + "out\" createdir=\"Y\">" +
			"<File>${WATCH_FOUND_FILE}</File></Copy></Actions></WatchItem></Watch>", rc);
		// the property in the second Directory is expanded before the folder is looked for
		waitFor(d + "started.txt", "up\n");
		// the first watched folder goes away; the second is still watched
		delete(d + "gone/old.txt", d + "gone");
		// 1.5 seconds is longer than the 1-second pollinterval, so the Watch polls at least once
		// with the folder gone before new.txt appears.
		Thread.sleep(1500);
		Workflow.write(d + "in/new.txt", "new\n");
		waitFor(d + "out/new.txt", "new\n");
		watch.interrupt();
		watch.join();
		// The vanished folder does not make the run fail.
		assertEquals(0, rc[0]);
	}
}
