package biz.calvovia.ufm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: the tests run in a UFM home folder (the working directory that the build sets),
 * write their files there and run workflows through UFM's own parser and ProcessActions.
 */
public final class Workflow
{
	/**
	 * Read once, when the class loads.
	 */
	public static final File HOME = new File(System.getProperty("user.dir"));

	private Workflow()
	{
	}

	/**
	 * Writes text to a file under the home folder, making its folders.
	 */
	public static File write(String path, String text) throws IOException
	{
		File f = new File(HOME, path);
		// With the absolute path, getParentFile is not null even for a top-level name.
		f.getAbsoluteFile().getParentFile().mkdirs();
		// Files.write replaces the content of an existing file.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Reads a file under the home folder as UTF-8 text.
	 */
	public static String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(new File(HOME, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Writes a workflow file with the given Global and Actions contents (global may be null) and
	 * runs it as UFM.main does, without exiting. Returns UFM's return code.
	 */
	public static int run(String name, String global, String actions) throws IOException
	{
		write(name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		            "<!DOCTYPE UFM SYSTEM \"UFM_Workflow.dtd\">\n" +
		            "<UFM>\n" +
		            (global == null ? "" : "<Global>\n" + global + "\n</Global>\n") +
		            "<Actions>\n" + actions + "\n</Actions>\n" +
		            "</UFM>\n");
		UFM ufm = new UFM();
		ufm.setXmlFilename(name);
		// No System.exit here, so several workflows run in one JVM and share UFM's static state,
		// such as UFM.logger.
		return ufm.doWork('S', false);
	}

	/**
	 * Runs a workflow, as run does, on a thread of its own (for Watch, Schedule or a daemon
	 * receive, which run until stopped); the thread is started and leaves the return code in
	 * rc[0], or -2 when the run threw.
	 */
	public static Thread start(final String name, final String global, final String actions, final int[] rc)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The array hands the code back to the caller, who reads it after join, which
					// makes the write visible.
					rc[0] = Workflow.run(name, global, actions);
				}
				catch (Exception e)
				{
					// -2 sets a thrown run apart from UFM codes such as 0 and 8, and from the
					// caller's start value -1.
					rc[0] = -2;
				}
			}
		});
		t.start();
		return t;
	}
}
