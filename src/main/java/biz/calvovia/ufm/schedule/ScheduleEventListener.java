package biz.calvovia.ufm.schedule;

/**
 * Told by the ScheduleManager each time one of its entries comes due.
 */
public interface ScheduleEventListener
{
	/**
	 * Runs on the ScheduleManager timer thread. A slow handler delays every other entry.
	 */
	public void handleEvent(ScheduleEntry entry);
}
