package biz.calvovia.ufm.schedule;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.objects.PastDateException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs cron-like schedule entries on one timer thread: each entry fires its listener at the start
 * of every minute it matches (the current minute included), one event at a time.
 */
public class ScheduleManager
{
	/**
	 * A daemon thread, so the timer alone does not keep the JVM running.
	 */
	private Timer	timer	= new Timer("ScheduleManager", true);
	private boolean	stopped	= false;

	/**
	 * Adds an entry and plans its first run.
	 * 
	 * @throws PastDateException when the entry can never come due (e.g. its date has passed)
	 */
	public void addSchedule(String name, int[] minutes, int[] hours, int[] daysOfMonth, int[] months,
			int[] daysOfWeek, int year, String file, ScheduleEventListener listener)
		throws PastDateException
	{
		ScheduleEntry entry = new ScheduleEntry(name, minutes, hours, daysOfMonth, months, daysOfWeek, year, file, listener);
		Calendar now = Calendar.getInstance();
		// The seconds are cleared so the current minute counts. An entry added at 10:15:40 for
		// minute 15 runs at once, as the Timer runs past times immediately.
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		plan(entry, now);
	}

	/**
	 * Plans the next run of an entry at or after 'from'; after each run the one that follows is
	 * planned from the next minute (or the current one, when the run took longer).
	 */
	private synchronized void plan(final ScheduleEntry entry, Calendar from) throws PastDateException
	{
		final Calendar due = entry.nextDue(from);
		if (due == null)
		{
			throw new PastDateException("Error: The schedule " + entry.getName() + " can never come due.");
		}
		// A cancelled Timer throws IllegalStateException on schedule, so nothing is planned once
		// stopped.
		if (this.stopped)
		{
			return;
		}
		UFM.logger.info("Schedule " + entry.getName() + " is next due at " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(due.getTime()));
		// plan is also called from the timer thread. Being synchronized keeps the stopped check
		// and the schedule call together with removeAllSchedulesAndStop.
		this.timer.schedule(new TimerTask()
		{
			public void run()
			{
				// handleEvent must not throw: an uncaught exception ends the timer thread and all
				// later runs.
				entry.listener.handleEvent(entry);
				Calendar next = Calendar.getInstance();
				next.set(Calendar.SECOND, 0);
				next.set(Calendar.MILLISECOND, 0);
				// Example: a run due 10:15 that ends at 10:15:20 is planned from 10:16. One that
				// ends at 10:17:30 is planned from 10:17, so 10:16 is skipped.
				due.add(Calendar.MINUTE, 1);
				try
				{
					plan(entry, next.after(due) ? next : due);
				}
				catch (PastDateException e)
				{
					UFM.logger.info("Schedule " + entry.getName() + " has no further run.");
				}
			}
		}, due.getTime());
	}

	/**
	 * Cancels every entry and stops the timer thread; an event already running is left to end.
	 */
	public synchronized void removeAllSchedulesAndStop()
	{
		this.stopped = true;
		this.timer.cancel();
	}
}
