/*
 * Re-encodes one file, or every file matched by a '*' pattern, from an input character encoding to
 * an output encoding, writing each result into a target directory. doWork picks the single-file or
 * many-file path by looking for an asterisk in the source name. Both paths build the target from
 * toDir plus toFile, or the source's own name when toFile is null, then expand tokens with a
 * 1-based sequence number. Each success is counted on the settings object, and any failure yields
 * status 8.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.ReEncodeObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.IOException;

public class ReEncodeAction extends FMAction
{
	// action variables
	private ReEncodeObject reo = null;

	/**
	 * Instantiates a new re-encode action.
	 * 
	 * @param o the re-encode settings
	 */
	public ReEncodeAction(ReEncodeObject o)
	{
		super(o.actionName);
		this.reo = o;
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.actions.FMAction#doWork()
	 */
	public int doWork()
	{
		int     result = 0;
		int     status = 0;
		
		this.reo.printValues();

		// Only '*' selects the wildcard path; any other source name is treated as a single literal
		// file.
		if (this.reo.srcFilename.indexOf('*') != -1)
		{
			status = handleManyFile();
		}
		else
		{
			status = handleOneFile();
		}
		
		// Failures are swallowed and 0 is returned unless onErrorFail is set.
		if (this.reo.onErrorFail == false)
		{
			result = 0;
		}
		else
		{
			result = status;
		}
		return result;
	}

	/**
	 * Handle one file.
	 * 
	 * @return 0 on success, 8 on failure
	 */
	private int handleOneFile()
	{
		int    result = 0;
		String toFile = this.reo.toFile;
		
		if (toFile == null)
		{
			// With no target name configured, the copy keeps the source's file name inside toDir.
			toFile = IO.getFileName(this.reo.srcFilename);
		}
		
		String targetPath = IO.apendFileToPath(this.reo.toDir, toFile);
		targetPath = Tokens.replace(this.reo.actionName, targetPath, IO.getFileName(this.reo.srcFilename), 1, this.reo.paClass.actionProperties);
		
		try
		{
			IO.reencodeFile(this.reo.srcFilename, this.reo.inputEncoding, targetPath, this.reo.outputEncoding);
			this.reo.fileCount++;
		}
		catch (UFMException e)
		{
			// The UFMException is not logged here; only the status records the failure.
			result = 8;
		}
		
		return result;
	}
	
	/**
	 * Handle many files matched by a wildcard.
	 * 
	 * @return 0 on success, 8 on failure
	 */
	private int handleManyFile()
	{
		int    result = 0;
		
		try 
		{
			int       x;
			File []   filteredFileList;
			
			// An IOException while listing matches skips all files and is handled by the outer
			// catch.
			filteredFileList = IO.getFilteredFileList(this.reo.srcFilename);
			
			for(x=0;x<filteredFileList.length;x++)
			{
				String toFile = this.reo.toFile;
				if (toFile == null)
				{
					toFile = filteredFileList[x].getName();
				}
				
				String targetPath = IO.apendFileToPath(this.reo.toDir, toFile);
				// The sequence is x+1, so the first matched file gets 1, the second 2, and so on.
				targetPath = Tokens.replace(this.reo.actionName, targetPath, filteredFileList[x].getName(), x+1, this.reo.paClass.actionProperties);

				try
				{
					IO.reencodeFile(filteredFileList[x].toString(), this.reo.inputEncoding, targetPath, this.reo.outputEncoding);
					this.reo.fileCount++;
				}
				catch (UFMException e)
				{
					// A failed file marks the result 8 but the loop goes on with the remaining
					// files.
					result = 8;
				}
			}
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			result = 8;
		} 

		return result;
	}
}
