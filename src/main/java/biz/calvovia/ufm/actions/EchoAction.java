package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.EchoObject;

/**
 * This class handles the Echo action: it writes its text to the log.
 *
 */
public class EchoAction extends FMAction
{
	private EchoObject  eo      = null;

	/**
	 * Constructor
	 * 
	 * @param eo An EchoObject instance
	 */
	public EchoAction(EchoObject eo)
	{
		super(eo.actionName);
		
		this.eo = eo;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		
		this.eo.printValues();
		
		// The text is logged at info level. Nothing here can fail, so rc stays 0 whatever
		// onErrorFail says.
		UFM.logger.info(this.eo.text);
		
		if (this.eo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
