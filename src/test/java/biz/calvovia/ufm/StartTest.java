/*
 * Starts UFM in a child JVM for each case, with the test's own java binary and classpath, working
 * in the home folder, and checks exit codes and the files a small WriteText workflow leaves in
 * data/start. The cases cover the default ufm.xml, the WindowsService argument, a fixed-width
 * trigger message, a lock file in normal and inverse mode, the OnError job (run in-process), and
 * how promptly a running Schedule or Watch ends on a terminate signal.
 */
package biz.calvovia.ufm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program's starts, each in a JVM of its own as a user runs it: UFM.main ends with System.exit.
 */
public class StartTest
{
	/**
	 * %s is the target file name. createdir="Y" lets the first run make data/start.
	 */
	private static final String WRITE_FLOW = "<?xml version=\"1.0\"?>\n<!DOCTYPE UFM SYSTEM \"UFM_Workflow.dtd\">\n" +
		"<UFM><Actions><WriteText todir=\"data/start\" tofile=\"%s\" createdir=\"Y\">ran</WriteText></Actions></UFM>\n";

	/**
	 * The child shares the test's standard output and error, so its log shows in the build output.
	 * The method blocks until the child exits and returns its exit code.
	 */
	private static int ufm(String... args) throws Exception
	{
		return start(args).inheritIO().start().waitFor();
	}

	private static ProcessBuilder start(String... args)
	{
		// Every child gets -Dexe4j.launchName=svc. The WindowsService case depends on it, because
		// service.properties maps the key svc to the workflow.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Dexe4j.launchName=svc", "-cp", System.getProperty("java.class.path"), "biz.calvovia.ufm.UFM"));
		cmd.addAll(Arrays.asList(args));
		// The child works in the home folder, so relative workflow names and the paths inside them
		// resolve as they do for the test.
		return new ProcessBuilder(cmd).directory(Workflow.HOME);
	}

	private static File out(String name)
	{
		return new File(Workflow.HOME, "data/start/" + name);
	}

	@Test
	public void noArgumentRunsUfmXml() throws Exception
	{
		Workflow.write("ufm.xml", String.format(WRITE_FLOW, "default.txt"));
		// With no arguments, the child reads ufm.xml from its working directory.
		assertEquals(0, ufm());
		assertTrue(out("default.txt").exists());
	}

	@Test
	public void windowsServiceReadsItsWorkflowFromServiceProperties() throws Exception
	{
		Workflow.write("service.properties", "svc=service.xml\n");
		Workflow.write("service.xml", String.format(WRITE_FLOW, "service.txt"));
		// With WindowsService as the only argument, the workflow name is looked up in
		// service.properties under the launch name set by start.
		assertEquals(0, ufm("WindowsService"));
		assertTrue(out("service.txt").exists());
	}

	@Test
	public void triggerMessageWithoutAWorkflowNameRunsUfmXml() throws Exception
	{
		Workflow.write("ufm.xml", String.format(WRITE_FLOW, "trigger.txt"));
		// The target is deleted first, so its existence afterwards proves this run wrote it.
		out("trigger.txt").delete();
		// MQTMC2 whose trigger data and user data are both blank
		assertEquals(0, ufm(String.format("TMC    2%-48s%-48s%-64s%-4s%-256s%-128s%-128s%-48s", "FILES.IN", "", "", "UNIX", "", "", "", "QM1")));
		assertTrue(out("trigger.txt").exists());
	}

	@Test
	public void lockFileRunsOnlyWithoutAnotherInstanceAndInverseOnlyWithTheFile() throws Exception
	{
		File lock = new File(Workflow.HOME, "data/start/ufm.lock");
		Workflow.write("lock.xml", String.format(WRITE_FLOW, "normal.txt"));
		lock.getParentFile().mkdirs();
		lock.delete();
		// The arguments are the workflow, the lock file and the inverse flag. In normal mode the
		// run needs the lock file to be absent.
		assertEquals(0, ufm("lock.xml", lock.getPath(), "false"));
		assertTrue(out("normal.txt").delete());
		assertFalse("the lock is removed at exit", lock.exists());

		// An empty file is enough for a normal run to skip the workflow, and the child still exits
		// with 0.
		Workflow.write("data/start/ufm.lock", "");
		assertEquals(0, ufm("lock.xml", lock.getPath(), "false"));
		assertFalse("another instance holds the lock", out("normal.txt").exists());
		assertEquals(0, ufm("lock.xml", lock.getPath(), "true"));
		assertTrue("inverse mode runs while the file exists", out("normal.txt").delete());
		assertTrue("inverse mode never removes the file", lock.delete());
		// With the file deleted, inverse mode skips the workflow, again with code 0.
		assertEquals(0, ufm("lock.xml", lock.getPath(), "true"));
		assertFalse(out("normal.txt").exists());
	}

	@Test
	public void failingWorkflowReturnsNonZeroAndRunsTheOnErrorJob() throws Exception
	{
		File marker = out("onerror.txt");
		marker.delete();
		// The job writes the marker through sh. The marker path is built from Workflow.HOME, so
		// the redirection reaches it from whatever directory the job runs in. &gt; is the XML
		// escape for the shell's >.
		Workflow.write("jobs/onerror.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE Job SYSTEM \"UFM_Job.dtd\">\n" +
			"<Job><Job name=\"onerror\"><Command wait=\"Y\">sh</Command><Parm>-c</Parm>" +
			"<Parm>mkdir -p data/start; echo failed &gt; " + marker.getPath() + "</Parm></Job></Job>\n");
		// This case runs in-process through Workflow.run. The Copy names a file in a folder that
		// is never created, so the action fails and the OnError job runs.
		int rc = Workflow.run("failing.xml", "<OnError><Execute xmlfile=\"onerror.xml\"/></OnError>",
			"<Copy todir=\"data/start/to\"><File dir=\"data/start/none\">missing.txt</File></Copy>");
		assertNotEquals(0, rc);
		assertTrue(marker.exists());
	}

	/**
	 * The timeout turns a child that never ends, or a log line that never appears, into a failure
	 * instead of a hung build.
	 */
	@Test(timeout = 60000)
	public void scheduleAndWatchEndPromptlyOnTerm() throws Exception
	{
		// The entry is due only at 02:00 in January, so the Schedule simply waits and none.xml is
		// not expected to run during the test.
		Workflow.write("schedule/start_jan.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE Schedule SYSTEM \"UFM_Schedule.dtd\">\n" +
			"<Schedule><Schedule xmlfile=\"none.xml\"><Minute>0</Minute><Hour>2</Hour><Month>JAN</Month></Schedule></Schedule>\n");
		new File(Workflow.HOME, "data/start/watched").mkdirs();
		String flow = "<?xml version=\"1.0\"?>\n<!DOCTYPE UFM SYSTEM \"UFM_Workflow.dtd\">\n<UFM><Actions>%s</Actions></UFM>\n";
		Workflow.write("sched.xml", String.format(flow, "<Schedule xmlfile=\"start_jan.xml\"/>"));
		Workflow.write("watch.xml", String.format(flow,
			"<Watch><WatchItem type=\"D\"><Directory sendonstartup=\"N\">data/start/watched</Directory></WatchItem></Watch>"));
		for (String name : new String[] {"sched.xml", "watch.xml"})
		{
			File log = out(name + ".out");
			// Each child's output goes to a file of its own, so the loop below can poll it for the
			// line that shows the wait has begun.
			Process p = start(name).redirectErrorStream(true).redirectOutput(log).start();
			try
			{
				// "next due at" is logged when a schedule entry is planned, and "Watching #1"
				// comes from the Watch, so either shows the process has reached its long-running
				// state.
				while (!Workflow.read("data/start/" + name + ".out").matches("(?s).*(next due at|Watching #1).*"))
				{
					Thread.sleep(100);
				}
				Thread.sleep(1000);
				// kill -TERM: the shutdown hooks stop the wait loop and must not wait for a cleanup already done
				p.destroy();
				// destroy sends the terminate signal. waitFor returns false if the child is still
				// alive after 10 seconds, which fails with the workflow name.
				assertTrue(name, p.waitFor(10, TimeUnit.SECONDS));
			}
			finally
			{
				// This runs in finally, so a child that ignored the signal does not outlive the
				// test. After a normal exit it has no effect.
				p.destroyForcibly();
			}
		}
	}
}
