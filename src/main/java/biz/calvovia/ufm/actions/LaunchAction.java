package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.LaunchObject;
import biz.calvovia.ufm.objects.CWConstants;

/***********************************************************************
 * Class name: LaunchAction
 * 
 * The design for this class is used to process the LaunchAction action.
 * 
 */
public class LaunchAction extends FMAction {
    private LaunchObject    lo  = null;
    
    /**
     * Constructor
     *
     */
    public LaunchAction(LaunchObject lo) {
    	super(lo.actionName);
    	this.lo = lo;
    }
    
    /* (non-Javadoc)
	 * @see biz.calvovia.ufm.actions.FMAction#doWork()
	 */
	@Override
	public int doWork() {
		int rc = 0;
		
		lo.printValues();
		
		UFM.logger.info("Launch Action is starting: " + lo.xmlFile);
		
		// The XML file runs in a new UFM instance and finishes before this returns; its return
		// code becomes this action's rc.
		UFM ufm = new UFM();
		ufm.setXmlFilename(lo.xmlFile);
		rc = ufm.doWork(CWConstants.ONE_PASS, false);
		
		if (!lo.onErrorFail)
			rc = 0;

		return rc;
	}
}
