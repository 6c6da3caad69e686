/*
 * Renames or moves the source file to the toFile name after token expansion with sequence number
 * 1, counting a success on the settings object. A failed File.renameTo logs and gives 8, which is
 * returned only when onErrorFail is set.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.RenameObject;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;

public class RenameAction extends FMAction
{
	// action variables
	private RenameObject ro = null;	

	public RenameAction(RenameObject o)
	{
		super(o.actionName);
		this.ro = o;
	}

	public int doWork()
	{
		int     result = 0;
		String  target = this.ro.toFile;
		
		this.ro.printValues();

		File    source = new File(this.ro.srcFilename);
		
		// Unlike the other actions, the full source path rather than the bare file name is handed
		// to Tokens.replace.
		target = Tokens.replace(this.ro.actionName, target, this.ro.srcFilename, 1, this.ro.paClass.actionProperties);
		
		if (source.renameTo(new File(target)))
		{
			this.ro.fileCount++;
			UFM.logger.info("Successfully renamed file: " + this.ro.srcFilename + " to " + target);
		}
		else
		{
			UFM.logger.fatal("Cannot rename file: " + this.ro.srcFilename);
			result = 8;
		}
		
		if (this.ro.onErrorFail == false)
		{
			result = 0;
		}
		
		return result;
	}
}
