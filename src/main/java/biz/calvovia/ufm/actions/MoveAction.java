package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MoveObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.IOException;

/***********************************************************************
 * Class name: MoveAction
 * 
 * The design for this class is used to process the MoveAction action.
 * 
 */
public class MoveAction extends FMAction {
    private MoveObject  	mo  = null;
    
    /**
     * Constructor
     *
     */
    public MoveAction(MoveObject mo) {
    	super(mo.actionName);
    	
    	this.mo = mo;
    }
    
    /* (non-Javadoc)
	 * @see biz.calvovia.ufm.actions.FMAction#doWork()
	 */
	@Override
	public int doWork() {
		int rc = 0;

		mo.printValues();

		// A '*' anywhere in srcFilename selects the wildcard path.
		if (mo.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}
		
		// This runs after either path, whatever rc the move returned.
		mo.paClass.handleDeletedWatchFoundFile();
		
		if (!mo.onErrorFail)
			rc = 0;
		
		return rc;
	}

	private int handleOneFile() 
	{
		int rc = 0;
		String toFilename;
		String srcFilename;
		
		srcFilename = mo.srcFilename;
		
		//
		// Check to see if we have to use the source filename to make the to Filename
		//
		if (mo.toFile == null)
		{
			toFilename = IO.getFileName(srcFilename);
		}
		else
		{
			toFilename = mo.toFile;	
		}
		
		//
		// Important: We do not handle wild cards in the target file name, that is a Unique name!!! (no s)
		//
		toFilename = IO.apendFileToPath(mo.toDir, toFilename);
		
		toFilename = Tokens.replace(mo.actionName, toFilename, IO.getFileName(srcFilename), 1, mo.paClass.actionProperties);
		
		try 
		{
			// The file is copied before the source is deleted. If the copy fails, the source is
			// kept; if the delete fails, the file exists in both places.
			IO.copyFile(srcFilename, toFilename);
			IO.deleteFile(srcFilename);
			
			mo.fileCount++;			
		} 
		catch (UFMException uex)
		{
			// The failure sets rc to 8 without logging here.
			rc = 8;
		}
		
		return rc;
	}

	private int handleManyFile() 
	{
		int rc = 0;
		
		try 
		{
			File[] filteredFileList = IO.getFilteredFileList(mo.srcFilename);
		
			for (int i = 0; i < filteredFileList.length; i++)
			{
				String toFilename;
				
				//
				// Check to see if we have to use the source filename to make the to Filename
				//
				if (mo.toFile == null)
				{
					toFilename = filteredFileList[i].getName();
				}
				else
				{
					toFilename = mo.toFile;	
				}
				
				//
				// Important: We do not handle wild cards in the target file name, that is a Unique name!!! (no s)
				//
				toFilename = IO.apendFileToPath(mo.toDir, toFilename);
				
				// Each file's 1-based position in the filtered list is passed as the counter.
				toFilename = Tokens.replace(mo.actionName, toFilename, filteredFileList[i].getName(), i + 1, mo.paClass.actionProperties);
				
				IO.copyFile(filteredFileList[i].toString(), toFilename);
				IO.deleteFile(filteredFileList[i].toString());
					
				mo.fileCount++;			
			}
		} 
		catch (IOException ioex)
		{
			UFM.logger.fatal("IOException: " + ioex.getLocalizedMessage());
			UFM.globalErrorText = ioex.getLocalizedMessage();
			rc = 8;
		}
		catch (UFMException uex)
		{
			rc = 8;
		}
		
		return rc;
	}
}
