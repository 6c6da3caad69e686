package biz.calvovia.ufm.actions;

/**
 * Root of all actions: each one performs the work described by its action object.
 */
public abstract class FMAction
{
	/**
	 * Set once by the constructor from the name carried by the action object.
	 */
	protected String actionName = null;

	/**
	 * Constructor
	 * 
	 * @param actionName The name of the action, as given by its action object.
	 */
	public FMAction(String actionName)
	{
		// Subclasses pass the name from their action object, so it matches the name they use for
		// tokens.
		this.actionName = actionName;
	}

	/**
	 * Perform the action.
	 * 
	 * @return 0 on success, otherwise a non-zero return code.
	 */
	public abstract int doWork();
}
