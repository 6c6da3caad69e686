package biz.calvovia.ufm.objects;

/**
 * Raised when a schedule entry can never come due because its date lies in the past.
 */
public class PastDateException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * ScheduleManager raises it whenever nextDue finds no matching minute at all.
	 */
	public PastDateException(String message)
	{
		super(message);
	}
}
