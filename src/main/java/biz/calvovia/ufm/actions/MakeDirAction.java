/*
 * Creates a target directory, including any missing parents, unless something already exists at
 * that path.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MakeDirObject;

import java.io.File;

/***********************************************************************
 * Class name: MakeDirAction
 * 
 * The design for this class is used to process the MakeDirAction action.
 * 
 */
public class MakeDirAction extends FMAction {
    private MakeDirObject  	mdo  = null;
    
    /**
     * Constructor
     *
     */
    public MakeDirAction(MakeDirObject mdo) {
    	super(mdo.actionName);
    	this.mdo = mdo;
    }
    
    /* (non-Javadoc)
	 * @see biz.calvovia.ufm.actions.FMAction#doWork()
	 */
	@Override
	public int doWork() {
		int rc = 0;
		
		mdo.printValues();
				
		// Any existing entry, even a plain file with that name, only logs a warning and counts as
		// success.
		if (new File(mdo.targetDir).exists())
		{
			UFM.logger.warn("Directory already exists: " + mdo.targetDir);
		}
		else
		{
			if (new File(mdo.targetDir).mkdirs())
			{
				UFM.logger.info("Successfully created directory: " + mdo.targetDir);
			}
			else
			{
				// A failure sets the global error text and rc 8, which onErrorFail false then
				// reduces to 0.
				UFM.logger.fatal("Cannot create directory: " + mdo.targetDir);
				UFM.globalErrorText = "Cannot create directory: " + mdo.targetDir;
				rc = 8;
			}
		}
		
		if (!mdo.onErrorFail)
			rc = 0;
		
		return rc;
	}
}
