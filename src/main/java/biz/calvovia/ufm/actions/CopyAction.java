/*
 * Copies one file, or each file that matches a source pattern containing '*', to a target under
 * toDir using IO.copyFile. doWork picks the path. Each path takes the target name from toFile or
 * the source name and joins it to toDir. It then runs the result through Tokens.replace with the
 * file's 1-based position before copying. Successful copies increment the CopyObject's fileCount,
 * and any failure yields 8, which doWork turns into 0 when onErrorFail is false.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.CopyObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.IOException;

/**
 * This class handles the Copy action.
 *
 */
public class CopyAction extends FMAction
{
	private CopyObject  co      = null;

	/**
	 * Constructor
	 * 
	 * @param co An CopyObject instance
	 */
	public CopyAction(CopyObject co)
	{
		super(co.actionName);
		
		this.co = co;
	}
	
	@Override
	public int doWork()
	{
	    int rc = 0;
	    
		this.co.printValues();

		if (this.co.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		// Failures are then hidden from the caller, though fileCount still reflects only the files
		// actually copied.
		if (this.co.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}

	private int handleOneFile()
	{
		int    rc         = 0;
		
		String toFile = null;
		if (this.co.toFile != null)
	    {
	       toFile = IO.getFileName(this.co.toFile);
	    }
	    else
	    {
	       toFile = IO.getFileName(this.co.srcFilename);
	    }
		String path = IO.apendFileToPath(this.co.toDir, toFile);
   		// A single file is always passed position 1 to Tokens.replace.
   		String newPath = Tokens.replace(this.co.actionName, path, IO.getFileName(this.co.srcFilename), 1, this.co.paClass.actionProperties);
		
		try
		{
			IO.copyFile(this.co.srcFilename, newPath);
			this.co.fileCount++;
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
        	fileArray = IO.getFilteredFileList(this.co.srcFilename);

        	String toFile = null;
        	String path = null;
        	String newPath = null;
        	
            for (int i = 0; i < fileArray.length; i++)
            {
                // Without toFile each copy keeps its source name; with toFile all copies start
                // from the same name and differ only through Tokens.replace and the index i+1.
                if (this.co.toFile == null)
                {
                	toFile = fileArray[i].getName();
                }
                else
                {
                	toFile = this.co.toFile;
                }
            	path = IO.apendFileToPath(this.co.toDir, toFile);
       			newPath = Tokens.replace(this.co.actionName, path, fileArray[i].getName(), i+1, this.co.paClass.actionProperties);
       			
                try
                {
                    IO.copyFile(fileArray[i].toString(), newPath);
                    this.co.fileCount++;
                }
                catch (UFMException uex)
                {
                    // One failed copy marks the batch as 8 without stopping the remaining copies.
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
