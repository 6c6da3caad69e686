package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.UniqueObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.IOException;

/**
 * This class handles the Unique action: the source file is copied to the target file without
 * the lines that repeat the line before them.
 *
 */
public class UniqueAction extends FMAction
{
	private UniqueObject  uo      = null;

	/**
	 * Constructor
	 * 
	 * @param uo An UniqueObject instance
	 */
	public UniqueAction(UniqueObject uo)
	{
		super(uo.actionName);
		
		this.uo = uo;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		
		this.uo.printValues();

		// A '*' anywhere in the source name makes it a pattern, and every match gets a target of
		// its own.
		if (this.uo.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		// With onerrorfail="N" every failure ends as 0, so the workflow goes on to its next
		// action.
		if (this.uo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}

	private int handleOneFile()
	{
		int    rc         = 0;
		
		String path = IO.apendFileToPath(this.uo.toDir, this.uo.toFile);
		// The token values are the source file name and the count 1. handleManyFile passes the
		// 1-based match number instead.
		String newPath = Tokens.replace(this.uo.actionName, path, IO.getFileName(this.uo.srcFilename), 1, this.uo.paClass.actionProperties);
		
		try
		{
			int dups = IO.unique(this.uo.srcFilename, newPath);
			this.uo.fileCount++;
			UFM.logger.info("Successfully wrote " + newPath + ", " + dups + " duplicate lines removed");
		}
		catch (UFMException uex)
		{
			// fileCount is not raised for the failed file, and nothing is logged here.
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
			fileArray = IO.getFilteredFileList(this.uo.srcFilename);

			// A failed file sets rc to 8 but the remaining matches are still handled; tokens such
			// as ${FILE} in toFile tell the targets apart.
			for (int i = 0; i < fileArray.length; i++)
			{
				String path = IO.apendFileToPath(this.uo.toDir, this.uo.toFile);
				String newPath = Tokens.replace(this.uo.actionName, path, fileArray[i].getName(), i+1, this.uo.paClass.actionProperties);

				try
				{
					int dups = IO.unique(fileArray[i].toString(), newPath);
					this.uo.fileCount++;
					UFM.logger.info("Successfully wrote " + newPath + ", " + dups + " duplicate lines removed");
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
