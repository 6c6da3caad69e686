package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.SortObject;
import biz.calvovia.ufm.handlers.ExternalSort;
import biz.calvovia.ufm.handlers.ExternalSortComparator;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This class handles the Sort action: the lines of the source file are sorted on the
 * given column and order into the target file.
 *
 */
public class SortAction extends FMAction
{
	private SortObject  so      = null;

	/**
	 * Constructor
	 * 
	 * @param so An SortObject instance
	 */
	public SortAction(SortObject so)
	{
		super(so.actionName);
		
		this.so = so;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		
		this.so.printValues();

		// A '*' anywhere in srcFilename selects the pattern path.
		if (this.so.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		if (this.so.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}

	private int handleOneFile()
	{
		int    rc         = 0;
		
		String path = IO.apendFileToPath(this.so.toDir, this.so.toFile);
		// A single source supplies its own file name and sequence number 1 for the tokens.
		String newPath = Tokens.replace(this.so.actionName, path, IO.getFileName(this.so.srcFilename), 1, this.so.paClass.actionProperties);
		
		try
		{
			sortFile(new File(this.so.srcFilename), new File(newPath));
			this.so.fileCount++;
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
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
			fileArray = IO.getFilteredFileList(this.so.srcFilename);

			// Each match is sorted into its own target; tokens such as ${FILE} in toFile tell
			// the targets apart.
			for (int i = 0; i < fileArray.length; i++)
			{
				String path = IO.apendFileToPath(this.so.toDir, this.so.toFile);
				String newPath = Tokens.replace(this.so.actionName, path, fileArray[i].getName(), i+1, this.so.paClass.actionProperties);

				// The first IOException stops the loop; targets already written stay, and
				// fileCount counts only those.
				sortFile(fileArray[i], new File(newPath));
				this.so.fileCount++;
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

	/**
	 * Sorts the source in batches of temporary files and merges them into the target.
	 */
	private void sortFile(File source, File target) throws IOException
	{
		// The same comparator orders the batches and the merge, so the merge sees every batch in
		// the order it expects.
		ExternalSortComparator comparator = new ExternalSortComparator(this.so);
		List<File> sortedFileList = ExternalSort.sortInBatch(source, comparator);
		ExternalSort.mergeSortedFiles(sortedFileList, target, comparator);
		UFM.logger.info("Successfully sorted " + source + " into " + target);
	}
}
