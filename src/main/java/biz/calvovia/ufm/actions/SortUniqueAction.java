package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.SortUniqueObject;
import biz.calvovia.ufm.handlers.ExternalSort;
import biz.calvovia.ufm.handlers.ExternalSortComparator;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This class handles the SortUnique action: the lines of the source file are sorted on the
 * given column and order into a temporary file, and the repeated lines are then dropped on the
 * way to the target file.
 *
 */
public class SortUniqueAction extends FMAction
{
	private SortUniqueObject  suo     = null;

	/**
	 * Constructor
	 * 
	 * @param suo An SortUniqueObject instance
	 */
	public SortUniqueAction(SortUniqueObject suo)
	{
		super(suo.actionName);
		
		this.suo = suo;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		
		this.suo.printValues();

		if (this.suo.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		if (this.suo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}

	private int handleOneFile()
	{
		int    rc         = 0;
		
		String path = IO.apendFileToPath(this.suo.toDir, this.suo.toFile);
		// A single source supplies its own file name and sequence number 1 for the tokens.
		String newPath = Tokens.replace(this.suo.actionName, path, IO.getFileName(this.suo.srcFilename), 1, this.suo.paClass.actionProperties);
		
		try
		{
			sortUniqueFile(new File(this.suo.srcFilename), newPath);
			this.suo.fileCount++;
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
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
			fileArray = IO.getFilteredFileList(this.suo.srcFilename);

			// Each match is handled into its own target; tokens such as ${FILE} in toFile tell
			// the targets apart.
			for (int i = 0; i < fileArray.length; i++)
			{
				String path = IO.apendFileToPath(this.suo.toDir, this.suo.toFile);
				String newPath = Tokens.replace(this.suo.actionName, path, fileArray[i].getName(), i+1, this.suo.paClass.actionProperties);

				// The first failure stops the loop; targets already written stay, and fileCount
				// counts only those.
				sortUniqueFile(fileArray[i], newPath);
				this.suo.fileCount++;
			}
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (UFMException uex)
		{
			rc = 8;
		}

		return rc;
	}

	/**
	 * Sorts the source into a temporary file, then writes its lines without repeats to the target.
	 */
	private void sortUniqueFile(File source, String target) throws IOException, UFMException
	{
		// createTempFile gives a unique name in the default temp directory; the action name in the
		// prefix shows which action left it.
		File tmpFile = File.createTempFile("UFM_" + this.suo.actionName + "_", ".tmp");
		// deleteOnExit removes the temp file later if an exception skips the explicit delete below.
		tmpFile.deleteOnExit();

		ExternalSortComparator comparator = new ExternalSortComparator(this.suo);
		List<File> sortedFileList = ExternalSort.sortInBatch(source, comparator);
		ExternalSort.mergeSortedFiles(sortedFileList, tmpFile, comparator);
		int dups = IO.unique(tmpFile.getAbsolutePath(), target);

		// A failed delete is logged but does not fail the action; deleteOnExit still tries at
		// exit.
		if (!tmpFile.delete())
		{
			UFM.logger.fatal("Error: Cannot delete temporary file: " + tmpFile.getAbsolutePath());
		}
		UFM.logger.info("Successfully sorted " + source + " into " + target + ", " + dups + " duplicate lines removed");
	}
}
