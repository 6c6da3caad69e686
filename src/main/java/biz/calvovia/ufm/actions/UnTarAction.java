package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.UnTarObject;
import biz.calvovia.ufm.handlers.IO;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class handles the UnTar action: every entry of the tar archive is written under its
 * own name (folders included) into the target directory.
 *
 */
public class UnTarAction extends FMAction
{
	private UnTarObject  uto     = null;

	/**
	 * Constructor
	 * 
	 * @param uto An UnTarObject instance
	 */
	public UnTarAction(UnTarObject uto)
	{
		super(uto.actionName);
		
		this.uto = uto;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		
		this.uto.printValues();

		try
		{
			// A missing archive throws FileNotFoundException before anything is written.
			TarArchiveInputStream tis = new TarArchiveInputStream(new FileInputStream(this.uto.tarFilename));
			try
			{
				TarArchiveEntry entry = null;
				// getNextEntry moves the stream to the next entry, and the stream ends at that
				// entry's last byte, so the copy takes only the current entry.
				while ((entry = tis.getNextEntry()) != null)
				{
					File target = new File(IO.apendFileToPath(this.uto.toDir, entry.getName()));
					if (entry.isDirectory())
					{
						target.mkdirs();
					}
					else
					{
						// Parent folders are made here too, since an archive need not hold an
						// entry for each folder, or may list it after its files.
						if (target.getParentFile() != null)
						{
							target.getParentFile().mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(target);
						try
						{
							IO.streamCopier(tis, fos);
						}
						finally
						{
							fos.close();
						}
						// fileCount counts the files written, not the folders.
						this.uto.fileCount++;
					}
				}
			}
			finally
			{
				// Closing the tar stream also closes the underlying FileInputStream.
				tis.close();
			}
			UFM.logger.info("Successfully extracted " + this.uto.fileCount + " files from " + this.uto.tarFilename);
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}

		if (this.uto.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
