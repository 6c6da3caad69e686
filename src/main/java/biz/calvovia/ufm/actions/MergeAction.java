package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.MergeObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

/***********************************************************************
 * Class name: MergeAction
 * 
 * The design for this class is used to process the MergeAction action.
 * 
 */
public class MergeAction extends FMAction {
	private MergeObject mo = null;

	/**
	 * Constructor
	 * 
	 */
	public MergeAction(MergeObject mo) {
		super(mo.actionName);
		this.mo = mo;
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

		mo.printValues();

		//
		// Important: We do not handle wild cards in the target file name, that is a Unique name!!! (no s)
		//
		toFilename = IO.apendFileToPath(mo.toDir, mo.toFile);
		
		// Tokens are resolved from the first source file's name with counter 1, so srcFilenames
		// must hold at least one entry.
		toFilename = Tokens.replace(mo.actionName, toFilename, IO.getFileName(mo.srcFilenames[0]), 1, mo.paClass.actionProperties);

		try {
			//
			// Build source filenames string array with full paths
			// Note: wild cards have been processed already, so array may be longer
			//
			mo.srcFilenames = IO.buildStringArrayOfFiles(mo.srcFilenames);
			IO.mergeFiles(mo.srcFilenames, toFilename);

			// fileCount goes up once per merge, not once per source file.
			mo.fileCount++;
			UFM.logger.info("Successfully merged files into " + toFilename);
		} catch (UFMException uex) {
			UFM.logger.fatal("UFMException: "
					+ uex.getLocalizedMessage());
			if (uex.getCause() != null)
				UFM.logger.fatal(uex.getCause().toString());
			rc = 8;
		} finally {
			// The onErrorFail check is in finally so it applies on both success and failure.
			if (!mo.onErrorFail)
				rc = 0;
		}

		return rc;
	}
}
