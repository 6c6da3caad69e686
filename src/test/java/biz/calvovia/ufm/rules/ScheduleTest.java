/*
 * Drives the Schedule action by writing schedule and holiday definitions under schedule/ and
 * running a one-action workflow that names them. runUntil runs the workflow on its own thread so
 * the test can poll a condition meanwhile, then interrupts it and reads the return code it set. A
 * log4j appender attached to UFM.logger captures messages so the holiday skip can be seen. The
 * last test checks that a schedule that can never fire, or a missing file, ends the run with 8.
 */
package biz.calvovia.ufm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.Workflow;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The Schedule action: files in schedule/, holidays, and the checks that end it early.
 */
public class ScheduleTest
{
	private static final String D = "data/rules/sched/";
	/**
	 * The two %s slots take the root element and the DTD suffix, e.g. Holidays and Holiday give
	 * DOCTYPE Holidays SYSTEM UFM_Holiday.dtd.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE %s SYSTEM \"UFM_%s.dtd\">\n";

	private static void writeSchedule(String name, String body) throws Exception
	{
		Workflow.write("schedule/" + name, String.format(HEAD, "Schedule", "Schedule") + "<Schedule>" + body + "</Schedule>");
	}

	/**
	 * Runs a Schedule workflow on its own thread until done holds, then interrupts it as the
	 * shutdown hook does, and returns its return code.
	 */
	private static int runUntil(final String name, final String scheduleFile, Callable<Boolean> done) throws Exception
	{
		// A one-element array lets the lambda set the code; -1 stays if the run has not returned,
		// and -2 marks an exception.
		final int[] rc = {-1};
		Thread t = new Thread(() -> {
			try
			{
				rc[0] = Workflow.run(name, null, "<Schedule xmlfile=\"" + scheduleFile + "\"/>");
			}
			catch (Exception e)
			{
				rc[0] = -2;
			}
		});
		t.start();
		// Polls at most 300 times at 100 ms, about 30 s, then interrupts whether or not done came
		// true.
		for (int i = 0; i < 300 && !done.call(); i++)
		{
			Thread.sleep(100);
		}
		t.interrupt();
		// Waits at most 10 s; if the thread has not finished, rc may still read -1 and the
		// caller's assert fails.
		t.join(10000);
		return rc[0];
	}

	/** "a,b" for a field of now and of one minute on, so that the schedule is due at once. */
	private static String both(Calendar a, Calendar b, int field, int add)
	{
		// With minute 59 now and 0 a minute on this gives 59,0, so the schedule matches on either
		// side of a minute or hour boundary.
		return (a.get(field) + add) + "," + (b.get(field) + add);
	}

	@Test(timeout = 60000)
	public void scheduleRunsItsWorkflowAndSkipsHolidays() throws Exception
	{
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();
		next.add(Calendar.MINUTE, 1);
		// Month gets +1 because Calendar months count from 0, and day of week gets -1 to turn
		// Calendar's Sunday=1 into 0; only the current year is listed.
		String due = "<Minute>" + both(now, next, Calendar.MINUTE, 0) + "</Minute><Hour>" + both(now, next, Calendar.HOUR_OF_DAY, 0) +
			"</Hour><DayOfMonth>" + both(now, next, Calendar.DAY_OF_MONTH, 0) + "</DayOfMonth><Month>" + both(now, next, Calendar.MONTH, 1) +
			"</Month><DayOfWeek>" + both(now, next, Calendar.DAY_OF_WEEK, -1) + "</DayOfWeek><Year>" + now.get(Calendar.YEAR) + "</Year>";
		Workflow.write(D + "fired.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE UFM SYSTEM \"UFM_Workflow.dtd\">\n<UFM><Actions>" +
			"<WriteText todir=\"" + D + "\" tofile=\"fired.txt\" createdir=\"Y\">fired</WriteText></Actions></UFM>");
		writeSchedule("rules_now.xml", "<Schedule xmlfile=\"" + D + "fired.xml\">" + due + "</Schedule>");
		final File fired = new File(Workflow.HOME, D + "fired.txt");
		// Deleted first so the poll waits for a file written by this run.
		fired.delete();
		assertEquals(0, runUntil(D + "sched.xml", "rules_now.xml", () -> fired.length() > 0));
		assertEquals("fired", Workflow.read(D + "fired.txt").trim());

		// a holiday on today's date skips the run
		Workflow.write("schedule/rules_hol.xml", String.format(HEAD, "Holidays", "Holiday") + "<Holidays><Holiday name=\"today\"><Day>" +
			now.get(Calendar.DAY_OF_MONTH) + "</Day><Month>" + (now.get(Calendar.MONTH) + 1) + "</Month></Holiday></Holidays>");
		writeSchedule("rules_hol_now.xml", "<HolidayFile>rules_hol.xml</HolidayFile><Schedule xmlfile=\"" + D + "fired.xml\">" + due + "</Schedule>");
		fired.delete();
		// StringBuffer because the appender may append from the schedule thread while the poll
		// reads here.
		final StringBuffer log = new StringBuffer();
		AppenderSkeleton app = new AppenderSkeleton()
		{
			protected void append(LoggingEvent e)
			{
				log.append(e.getRenderedMessage()).append('\n');
			}

			public void close()
			{
			}

			public boolean requiresLayout()
			{
				return false;
			}
		};
		// Removed in finally so the appender does not stay on the shared logger after a failure.
		UFM.logger.addAppender(app);
		try
		{
			assertEquals(0, runUntil(D + "hol.xml", "rules_hol_now.xml", () -> log.indexOf("Holiday: skipping") >= 0));
		}
		finally
		{
			UFM.logger.removeAppender(app);
		}
		assertTrue(log.indexOf("Holiday: skipping") >= 0);
		// fired.txt was deleted above, so its absence shows the holiday stopped the run.
		assertFalse(fired.exists());
	}

	@Test(timeout = 30000)
	public void januaryAndSaturdayAreAcceptedAndFailuresReturn() throws Exception
	{
		// January on Saturdays next year passes the checks; 30 February can never come due
		writeSchedule("rules_past.xml", "<Schedule xmlfile=\"none.xml\"><Month>JAN</Month><DayOfWeek>SA</DayOfWeek><Year>" +
			(Calendar.getInstance().get(Calendar.YEAR) + 1) + "</Year></Schedule>" +
			"<Schedule xmlfile=\"none.xml\"><DayOfMonth>30</DayOfMonth><Month>2</Month></Schedule>");
		// Called directly, without runUntil, so the checks alone must end the run, leaving the
		// reason in UFM.globalErrorText.
		assertEquals(8, Workflow.run(D + "past.xml", null, "<Schedule xmlfile=\"rules_past.xml\"/>"));
		assertTrue(UFM.globalErrorText, UFM.globalErrorText.contains("never come due"));
		// a missing schedule file fails and returns
		assertEquals(8, Workflow.run(D + "missing.xml", null, "<Schedule xmlfile=\"rules_missing.xml\"/>"));
	}
}
