/*
 * Writes the configured text to a file whose path is joined from the target directory and file
 * name, then passed through token replacement, appending or overwriting as configured.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.WriteTextObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

public class WriteTextAction
	extends FMAction
{
	private WriteTextObject writeTextObject;

	public WriteTextAction(WriteTextObject writeTextObject)
	{
		super(writeTextObject.actionName);
		this.writeTextObject = writeTextObject;
	}

	public int doWork()
	{
		int rc = 0;
		this.writeTextObject.printValues();
		
		String toFile = IO.apendFileToPath(this.writeTextObject.toDir, this.writeTextObject.toFile);
		// Tokens are replaced in the whole joined path, using the bare file name and the action
		// properties.
		toFile = Tokens.replace(this.writeTextObject.actionName, toFile, IO.getFileName(this.writeTextObject.toFile), 1, writeTextObject.paClass.actionProperties);
		
		try
		{
			IO.writeFile(toFile, this.writeTextObject.text.getBytes(), this.writeTextObject.append);
		}
		catch (UFMException e)
		{
			UFM.logger.fatal("UFMException: " + e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				UFM.logger.fatal(e.getCause().toString());
			}
			// A failed write logs the cause and yields 8.
			rc = 8;
		}
		finally
		{
	        // With onErrorFail false, rc becomes 0 even after a failed write.
	        if (this.writeTextObject.onErrorFail == false)
	        {
	        	rc = 0;
	        }			
		}

		return rc;
	}
}
