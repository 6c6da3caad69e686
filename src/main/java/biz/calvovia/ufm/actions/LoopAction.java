/*
 * Runs a nested action list once per counter value from start to end, stepping by a signed
 * increment. Each pass gets cloned actions and a cloned properties table that holds the current
 * counter under CWConstants.LOOP_COUNTER, and runs them through a new ProcessActions. The highest
 * return code of any pass is kept, and onErrorFail false turns it into 0.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.handlers.ProcessActions;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.action.objects.LoopObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.objects.CWConstants;

import java.util.ArrayList;
import java.util.Hashtable;

/***********************************************************************
 * Class name: LoopAction
 * 
 * The design for this class is used to process the LoopAction action.
 * 
 */
public class LoopAction extends FMAction {
    private LoopObject  	lo  = null;
    private MessageQueue  	iq = null;
    
    /**
     * Constructor
     *
     */
    public LoopAction(LoopObject lo, MessageQueue iq) {
    	super(lo.actionName);
    	
    	this.lo = lo;
    	this.iq = iq;
    }
    
    /* (non-Javadoc)
	 * @see biz.calvovia.ufm.actions.FMAction#doWork()
	 */
	@Override
	public int doWork() 
	{
	   	int      rc;
	   	int      iterationRc;
	   	int 	 step;
	   	
	   	rc  = 0;
	   	iterationRc = 0;
	   	step  = 0;
		lo.printValues();
		
		if (lo.actionAL != null)
		{
			//
			// Start loop from start to end
			//
			for (step = lo.start; ((lo.by > 0) && (step <= lo.end)) || ((lo.by < 0) && (step >= lo.end)); step += lo.by)
			{
				UFM.logger.info(" ");
				UFM.logger.info("---------- Loop index=" + step + " ----------");				
				//
				// Make a copy of the action list for loop
				//
			   	ArrayList<FMObject> copy_of_actionAL = new ArrayList<FMObject>();
			   	
			   	Hashtable<String, String> copy_of_actionProperties = (Hashtable<String, String>)lo.paClass.actionProperties.clone();
			   	// The counter is stored as a decimal string, so 3 becomes "3".
			   	copy_of_actionProperties.put(CWConstants.LOOP_COUNTER, step + "");
			   	
			   	for (int s = 0; s < lo.actionAL.size(); s++)
			   	{
			   		copy_of_actionAL.add((FMObject)lo.actionAL.get(s).clone());
			   	}
			   	
			   	ProcessActions pa = new ProcessActions(iq);
				iterationRc = pa.doWork(copy_of_actionAL, copy_of_actionProperties);				
				// A nonzero return code does not stop the loop. The maximum is kept, so passes
				// returning 0, 8 and 4 yield 8.
				if (iterationRc > rc)
					rc = iterationRc;
			}
			UFM.logger.info(" ");
			UFM.logger.info("---------- Loop done. ----------");
		}
		else
		{
			UFM.logger.warn("Loop does not have any Actions.");
		}
		
		if (!lo.onErrorFail)
			rc = 0;
		
		return rc;
	}
}
