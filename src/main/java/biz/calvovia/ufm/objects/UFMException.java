package biz.calvovia.ufm.objects;

/**
 * Checked exception raised by UFM helpers; the details are logged where it is thrown.
 */
public class UFMException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no cause, so the underlying error is found only in the log.
	 */
	public UFMException(String message)
	{
		super(message);
	}
}
