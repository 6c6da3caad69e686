package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.action.objects.SplitObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.UFMException;

/**
 * This class handles the Split action: the source file is cut into pieces of 'size' bytes
 * (type B) or 'size' lines (type L), named <prefix>_0001, <prefix>_0002, ... in the target
 * directory.
 *
 */
public class SplitAction extends FMAction
{
	private SplitObject  so      = null;

	/**
	 * Constructor
	 * 
	 * @param so An SplitObject instance
	 */
	public SplitAction(SplitObject so)
	{
		super(so.actionName);
		
		this.so = so;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		int pieces = 0;
		
		this.so.printValues();

		try
		{
			// Any type other than SPLIT_MODE_LINE splits by bytes.
			if (this.so.type == CWConstants.SPLIT_MODE_LINE)
			{
				pieces = IO.splitByLines(this.so.srcFilename, this.so.toDir, this.so.size, this.so.prefix, this.so.extension);
			}
			else
			{
				pieces = IO.splitByBytes(this.so.srcFilename, this.so.toDir, this.so.size, this.so.prefix, this.so.extension);
			}
			// fileCount counts the pieces written.
			this.so.fileCount += pieces;
		}
		catch (UFMException uex)
		{
			rc = 8;
		}

		if (this.so.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
