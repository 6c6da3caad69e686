package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.AppendObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.IOException;

/**
 * This class handles the Append action: the source file is appended to the target file.
 *
 */
public class AppendAction extends FMAction
{
	/**
	 * Holds the settings of this append. It is set once by the constructor and read on every call
	 * to doWork.
	 */
	private AppendObject  ao      = null;

	/**
	 * Constructor
	 * 
	 * @param ao An AppendObject instance
	 */
	public AppendAction(AppendObject ao)
	{
		super(ao.actionName);

		this.ao = ao;
	}

	@Override
	public int doWork()
	{
		int rc = 0;

		this.ao.printValues();

		// A '*' anywhere in the source name selects the wildcard path. Otherwise the name is taken
		// as exactly one file.
		if (this.ao.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		// With onErrorFail off, failures are still logged but the action always reports 0, so the
		// job carries on.
		if (this.ao.onErrorFail == false)
		{
			rc = 0;
		}

		return rc;
	}

	private int handleOneFile()
	{
		int    rc         = 0;

		String path = IO.apendFileToPath(this.ao.toDir, this.ao.toFile);
		// A single source file always gets sequence number 1 for the tokens in the target path.
		String newPath = Tokens.replace(this.ao.actionName, path, IO.getFileName(this.ao.srcFilename), 1, this.ao.paClass.actionProperties);

		try
		{
			IO.appendFile(this.ao.srcFilename, newPath);
			// fileCount counts only appends that completed without an exception.
			this.ao.fileCount++;
		}
		catch (UFMException uex)
		{
			rc = 8;
		}

		return rc;
	}

	private int handleManyFile()
	{
		int    rc        = 0;
		File[] fileArray = null;

		try
		{
			// If the listing throws, nothing is appended and the action returns 8.
			fileArray = IO.getFilteredFileList(this.ao.srcFilename);

			String path = IO.apendFileToPath(this.ao.toDir, this.ao.toFile);
			String newPath = null;

			// Every match is appended, in list order, to the one target; a failed append sets rc
			// to 8 but the remaining matches are still appended.
			for (int i = 0; i < fileArray.length; i++)
			{
				newPath = Tokens.replace(this.ao.actionName, path, fileArray[i].getName(), i+1, this.ao.paClass.actionProperties);

				try
				{
					IO.appendFile(fileArray[i].toString(), newPath);
					this.ao.fileCount++;
				}
				catch (UFMException uex)
				{
					rc = 8;
				}
			}
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}

		return rc;
	}
}
