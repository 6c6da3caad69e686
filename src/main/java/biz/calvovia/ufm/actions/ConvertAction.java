/*
 * Converts one file, or each file that matches a source pattern containing '*', between DOS, Mac,
 * Unix and EBCDIC formats, picking the conversion from the ConvertObject's mode. doWork chooses
 * the single-file or many-file path. Both paths build a target name from toFile or the source
 * name, join it to toDir, and pass the result through Tokens.replace. They then call
 * handleConversion, which dispatches on mode and increments the object's fileCount on success.
 * Failures give return code 8, but doWork returns 0 whenever onErrorFail is false.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.ConvertObject;
import biz.calvovia.ufm.handlers.CharacterConversion;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.IOException;

/**
 * This class handles the Convert action.
 *
 */
public class ConvertAction extends FMAction
{
	/**
	 * Supplies every input of the action (source, toDir, toFile, mode, error policy) and receives
	 * the running fileCount.
	 */
	private ConvertObject  co      = null;

	/**
	 * Constructor
	 * 
	 * @param co An ConvertObject instance
	 */
	public ConvertAction(ConvertObject co)
	{
		super(co.actionName);
		
		this.co = co;
	}
	
	@Override
	public int doWork()
	{
	    int rc = 0;
	    
		co.printValues();

		// A '*' anywhere in srcFilename selects the list-based path; otherwise the name is handled
		// as one file.
		if (this.co.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		// With onErrorFail false a failed conversion still leaves rc at 8 internally, but the
		// caller always gets 0.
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
		
		// An explicit toFile takes precedence over the source name as the target name placed under
		// toDir.
		if (this.co.toFile != null)
	    {
	       toFile = IO.getFileName(this.co.toFile);
	    }
	    else
	    {
	       toFile = IO.getFileName(this.co.srcFilename);
	    }
		
		String path = IO.apendFileToPath(this.co.toDir, toFile);
   		// The sequence number passed here is always 1, matching the first position that
   		// handleManyFile passes.
   		String newPath = Tokens.replace(this.co.actionName, path, IO.getFileName(this.co.srcFilename), 1, this.co.paClass.actionProperties);
			
		rc = handleConversion(this.co.srcFilename, newPath);

		return rc;
	}

	private int handleManyFile()
	{
	    int    rc        = 0;
	    File[] fileArray = null;

		try
        {
        	// An IOException anywhere in this block stops the whole batch, logs it as fatal,
        	// stores its message in UFM.globalErrorText and returns 8.
        	fileArray = IO.getFilteredFileList(this.co.srcFilename);

        	String toFile = null;
        	String path = null;
        	String newPath = null;
        	
            for (int i = 0; i < fileArray.length; i++)
            {
                // With toFile set, every file gets that same name before Tokens.replace, which
                // also receives the 1-based position, e.g. 3 for fileArray[2].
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
       			
                // A failing file sets rc to 8 but the loop goes on with the remaining files.
                if (handleConversion(fileArray[i].toString(), newPath) != 0)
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

	private int handleConversion(String srcFile, String tgtFile)
	{
		int    rc         = 0;
		
		try
		{
			// mode is an index into CWConstants.CONVERT_ARRAY
			if (this.co.mode == CWConstants.CONVERT_DOS_2_EBCDIC)
			{
				CharacterConversion.dos2Ebcdic(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_DOS_2_MAC)
			{
				CharacterConversion.dos2Mac(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_DOS_2_UNIX)
			{
				CharacterConversion.dos2Unix(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_EBCDIC_2_DOS)
			{
				CharacterConversion.ebcdic2Dos(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_EBCDIC_2_MAC)
			{
				CharacterConversion.ebcdic2Mac(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_EBCDIC_2_UNIX)
			{
				CharacterConversion.ebcdic2Unix(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_MAC_2_DOS)
			{
				CharacterConversion.mac2Dos(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_MAC_2_EBCDIC)
			{
				CharacterConversion.mac2Ebcdic(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_MAC_2_UNIX)
			{
				CharacterConversion.mac2Unix(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_UNIX_2_DOS)
			{
				CharacterConversion.unix2Dos(srcFile, tgtFile);
			}
			else if (this.co.mode == CWConstants.CONVERT_UNIX_2_EBCDIC)
			{
				CharacterConversion.unix2Ebcdic(srcFile, tgtFile);
			}
		    else if (this.co.mode == CWConstants.CONVERT_UNIX_2_MAC)
			{
				CharacterConversion.unix2Mac(srcFile, tgtFile);
			}
		    
			UFM.logger.info("Successfully converted [" + CWConstants.CONVERT_ARRAY[this.co.mode] + "] file '" + srcFile + "' to '" + tgtFile + "'");
			// Counts only files whose conversion completed without a UFMException.
			this.co.fileCount++;
		}
		catch (UFMException uex)
		{
			// The exception is not logged here; the return code 8 is the only sign of the failure.
			rc = 8;
		}
		
		return rc;
	}
}
