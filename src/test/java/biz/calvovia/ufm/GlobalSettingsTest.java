/*
 * Runs workflows whose Global section changes how UFM itself logs and writes, then checks where
 * the log lines land and whether a Copy onto a locked target succeeds. The log test passes Global
 * settings as child elements through Workflow.run. The locking test passes an attribute of the
 * Global element through runWithGlobalAttributes. Log4j is configured for the whole JVM, so the
 * log test restores the default configuration when it ends.
 */
package biz.calvovia.ufm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

/**
 * The Global settings that change how UFM itself runs: Log4JFile, LogFile and usefilelocking.
 */
public class GlobalSettingsTest
{
	/**
	 * Workflow.run can only put child elements into Global, so this builds the workflow text
	 * itself with the attributes on the Global element. It then runs the workflow the same way and
	 * returns the code from doWork.
	 */
	private static int runWithGlobalAttributes(String name, String attributes, String actions) throws Exception
	{
		Workflow.write(name, "<!DOCTYPE UFM SYSTEM \"UFM_Workflow.dtd\">\n<UFM><Global " + attributes +
		               "/><Actions>" + actions + "</Actions></UFM>\n");
		UFM ufm = new UFM();
		ufm.setXmlFilename(name);
		return ufm.doWork('S', false);
	}

	@Test
	public void log4JFileAndLogFileRouteTheLog() throws Exception
	{
		// Both logs are deleted first, so the contains checks cannot pass on text left by an
		// earlier build.
		new File(Workflow.HOME, "log/custom.log").delete();
		new File(Workflow.HOME, "log/moved.log").delete();
		// The layout puts "custom " before each message, so finding "custom through the custom
		// file" proves the line came through this properties file and not through the default
		// configuration.
		Workflow.write("data/global/custom.properties", "log4j.logger.UFM=INFO, ufm\n" +
			"log4j.appender.ufm=org.apache.log4j.FileAppender\nlog4j.appender.ufm.File=log/custom.log\n" +
			"log4j.appender.ufm.layout=org.apache.log4j.PatternLayout\nlog4j.appender.ufm.layout.ConversionPattern=custom %m%n\n");
		try
		{
			assertEquals(0, Workflow.run("data/global/log4j.xml", "<Log4JFile>data/global/custom.properties</Log4JFile>",
			                             "<Echo>through the custom file</Echo>"));
			assertTrue(Workflow.read("log/custom.log").contains("custom through the custom file"));

			// LogFile gives only a file name; the run is expected to put it in the log folder of
			// the home folder.
			assertEquals(0, Workflow.run("data/global/logfile.xml", "<LogFile>moved.log</LogFile>", "<Echo>moved here</Echo>"));
			assertTrue(Workflow.read("log/moved.log").contains("moved here"));
		}
		finally
		{
			// This runs in finally, so the default properties from the classpath are reloaded even
			// when an assert fails, and later tests in the same JVM log as usual.
			PropertyConfigurator.configure(UFM.class.getResource("/log4j.properties"));
		}
	}

	@Test
	public void useFileLockingDecidesWhetherALockedTargetIsWritten() throws Exception
	{
		Workflow.write("data/global/in/a.txt", "copied\n");
		File out = new File(Workflow.HOME, "data/global/out/a.txt");
		// The parent folder must exist before RandomAccessFile can create the target that is then
		// locked.
		out.getParentFile().mkdirs();
		String copy = "<Copy todir=\"data/global/out\"><File dir=\"data/global/in\">a.txt</File></Copy>";
		RandomAccessFile held = new RandomAccessFile(out, "rw");
		try
		{
			// This takes an exclusive lock on the whole file, and it is held until held.close() in
			// finally. Both runs therefore meet a locked target.
			held.getChannel().lock();
			// The "N" run comes first, so the content check sees what it wrote. The "Y" run is
			// then expected to give up with code 8.
			assertEquals(0, runWithGlobalAttributes("data/global/nolock.xml", "usefilelocking=\"N\"", copy));
			assertEquals("copied\n", Workflow.read("data/global/out/a.txt"));
			assertEquals(8, runWithGlobalAttributes("data/global/lock.xml", "usefilelocking=\"Y\"", copy));
		}
		finally
		{
			held.close();
		}
	}
}
