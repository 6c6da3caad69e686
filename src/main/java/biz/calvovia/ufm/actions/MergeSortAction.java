package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MergeSortObject;
import biz.calvovia.ufm.handlers.ExternalSort;
import biz.calvovia.ufm.handlers.ExternalSortComparator;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/***********************************************************************
 * Class name: MergeSortAction
 * 
 * The design for this class is used to process the MergeSortAction action.
 * 
 */
public class MergeSortAction extends FMAction {
	private MergeSortObject mso = null;

	/**
	 * Constructor
	 * 
	 */
	public MergeSortAction(MergeSortObject mso) {
		super(mso.actionName);
		this.mso = mso;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see biz.calvovia.ufm.actions.FMAction#doWork()
	 */
	@Override
	public int doWork() {
		int rc = 0;
		String toFilename;

		mso.printValues();

		//
		// Important: We do not handle wild cards in the target file name, that is a Unique name!!! (no s)
		//
		toFilename = IO.apendFileToPath(mso.toDir, mso.toFile);
		
		toFilename = Tokens.replace(mso.actionName, toFilename, IO.getFileName(mso.srcFilenames[0]), 1, mso.paClass.actionProperties);

		try {
			//
			// Build source filenames string array with full paths
			// Note: wild cards have been processed already, so array may be longer
			//
			mso.srcFilenames = IO.buildStringArrayOfFiles(mso.srcFilenames);
			
			//
			// Merge the files into a temp file
			//
			File tmpFile = File.createTempFile("UFM_" + mso.actionName + "_", ".tmp");
			// deleteOnExit removes the temp file later if an exception skips the explicit delete
			// below.
			tmpFile.deleteOnExit();
			IO.mergeFiles(mso.srcFilenames, tmpFile.getAbsolutePath());

			ExternalSortComparator comparator = new ExternalSortComparator(mso);
			List<File> sortedFileList = ExternalSort.sortInBatch(new File(tmpFile.getAbsolutePath()), comparator);
			ExternalSort.mergeSortedFiles(sortedFileList, new File(toFilename), comparator);

			// A failed delete is only logged; rc stays unchanged.
			if (!tmpFile.delete())
				UFM.logger.fatal("Error: Cannot delete temporary file: " + tmpFile.getAbsolutePath());
			
			mso.fileCount++;
			UFM.logger.info("Successfully merged and sortd files into " + toFilename);
		} catch (IOException ioex) {
			UFM.logger.fatal("IOException: " + ioex.getLocalizedMessage());
			// Only IOException sets globalErrorText; a UFMException is logged but leaves it as is.
			UFM.globalErrorText = ioex.getLocalizedMessage();
			rc = 8;
		} catch (UFMException uex) {
			UFM.logger.fatal("UFMException: "
					+ uex.getLocalizedMessage());
			if (uex.getCause() != null)
				UFM.logger.fatal(uex.getCause().toString());
			rc = 8;
		} finally {
			if (!mso.onErrorFail)
				rc = 0;
		}

		return rc;
	}
}
