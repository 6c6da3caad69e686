/*
 * Expands the configured filenames through IO.buildStringArrayOfFiles, then touches each resulting
 * file in order and counts each success. The first UFMException stops the loop, logs its message
 * and cause, and gives status 8, which is returned only when onErrorFail is set.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.TouchObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.objects.UFMException;

public class TouchAction extends FMAction
{
	// action variables
	private TouchObject to = null;

	public TouchAction(TouchObject o)
	{
		super(o.actionName);
		this.to = o;
	}

	public int doWork()
	{
		int result = 0;
		
		this.to.printValues();
		
		try 
		{
			// The expansion replaces the settings object's filenames, so after this call it holds
			// the expanded list.
			this.to.filenames = IO.buildStringArrayOfFiles(this.to.filenames);
			
			for(int x=0; x<this.to.filenames.length; x++)
			{
				IO.touchFile(this.to.filenames[x]);
				this.to.fileCount++;
			}
		}
		catch (UFMException e) 
		{
			result = 8;
			UFM.logger.fatal("UFMException: " + e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				UFM.logger.fatal(e.getCause().toString());
			}
		}
		finally
		{
			if (this.to.onErrorFail == false)
			{
				result = 0;
			}
		}
		
		if (this.to.onErrorFail == false)
		{
			result = 0;
		}
		
		return result;
	}
}
