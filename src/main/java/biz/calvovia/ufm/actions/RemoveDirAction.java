/*
 * Deletes a target directory: recursively through IO.deleteDir when removeAll is set, otherwise
 * with File.delete. A directory that does not exist only logs a warning and counts as success. A
 * failed delete logs, sets the global error text and gives status 8, which is returned only when
 * onErrorFail is set.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.RemoveDirObject;
import biz.calvovia.ufm.handlers.IO;

import java.io.File;

public class RemoveDirAction extends FMAction
{
	// action variables
	private RemoveDirObject rdo = null;

	public RemoveDirAction(RemoveDirObject o)
	{
		super(o.actionName);
		this.rdo = o;
	}

	public int doWork()
	{
		int result = 0;
		
		this.rdo.printValues();

		if ((new File(this.rdo.targetDir)).exists())
		{
			if (this.rdo.removeAll == true)
			{
				if (IO.deleteDir(new File(this.rdo.targetDir)))
				{
					UFM.logger.info("Successfully deleted directory: " + this.rdo.targetDir);
				}
				else
				{
					UFM.logger.fatal("Cannot deleted directory: " + this.rdo.targetDir);
					UFM.globalErrorText = "Cannot deleted directory: " + this.rdo.targetDir;
					result = 8;
				}
			}
			else
			{
				// File.delete fails on a non-empty directory, so without removeAll only an empty
				// directory can be removed.
				if ((new File(this.rdo.targetDir)).delete())
				{
					UFM.logger.info("Successfully deleted directory: " + this.rdo.targetDir);
				}
				else
				{
					UFM.logger.fatal("Cannot deleted directory: " + this.rdo.targetDir);
					UFM.globalErrorText = "Cannot deleted directory: " + this.rdo.targetDir;
					result = 8;
				}
			}
		}
		else
		{
			UFM.logger.warn("Directory does not exist: " + this.rdo.targetDir);
		}

		if (this.rdo.onErrorFail == false)
		{
			result = 0;
		}		
		return result;
	}
}
