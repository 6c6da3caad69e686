package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.action.objects.HttpGetFileObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.UFMException;

/**
 * This class handles the HttpGetFile action: it downloads one URL into the target directory.
 *
 */
public class HttpGetFileAction extends FMAction
{
	private HttpGetFileObject hgfo = null;

	/**
	 * Constructor
	 * 
	 * @param hgfo An HttpGetFileObject instance
	 */
	public HttpGetFileAction(HttpGetFileObject hgfo)
	{
		super(hgfo.actionName);
		
		this.hgfo = hgfo;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		
		this.hgfo.printValues();
		
		// The last part of the URL is the source file name; an empty File element gives an empty
		// name, so that name is used then too.
		String urlFile = this.hgfo.url.substring(this.hgfo.url.lastIndexOf('/') + 1);
		String toFile = null;
		// A null or empty File element falls back to the last part of the URL. A URL ending in
		// "/dir/a.zip" gives "a.zip", and one ending in '/' gives an empty name.
		if ((this.hgfo.toFile != null) && (!"".equals(this.hgfo.toFile)))
		{
			toFile = this.hgfo.toFile;
		}
		else
		{
			toFile = urlFile;
		}
		String path = IO.apendFileToPath(this.hgfo.toDir, toFile);
		// The file name used for the tokens is always the URL name, even when a target file name
		// is given.
		String newPath = Tokens.replace(this.hgfo.actionName, path, urlFile, 1, this.hgfo.paClass.actionProperties);
		
		try
		{
			// IO.copyFileFromURL logs the error and sets UFM.globalErrorText itself
			IO.copyFileFromURL(this.hgfo.url, newPath);
			// fileCount counts only completed downloads.
			this.hgfo.fileCount++;
		}
		catch (UFMException uex)
		{
			rc = 8;
		}
		
		if (this.hgfo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
