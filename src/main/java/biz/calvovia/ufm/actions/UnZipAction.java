package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.UnZipObject;
import biz.calvovia.ufm.handlers.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class handles the UnZip action: every entry of the zip file is written under its own
 * name (folders included) into the target directory.
 *
 */
public class UnZipAction extends FMAction
{
	private UnZipObject  zo      = null;

	/**
	 * Constructor
	 * 
	 * @param zo An UnZipObject instance
	 */
	public UnZipAction(UnZipObject zo)
	{
		super(zo.actionName);
		
		this.zo = zo;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		
		this.zo.printValues();

		try
		{
			ZipFile zipFile = new ZipFile(this.zo.zipFilename);
			try
			{
				// Entries come in the order of the zip's central directory.
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements())
				{
					ZipEntry entry = entries.nextElement();
					File target = new File(IO.apendFileToPath(this.zo.toDir, entry.getName()));
					if (entry.isDirectory())
					{
						target.mkdirs();
					}
					else
					{
						// Parent folders are made here too, since a zip need not hold an entry for
						// each folder, or may list it after its files.
						if (target.getParentFile() != null)
						{
							target.getParentFile().mkdirs();
						}
						// Each entry has its own input stream, closed as soon as its file is
						// written.
						InputStream zis = zipFile.getInputStream(entry);
						FileOutputStream fos = new FileOutputStream(target);
						try
						{
							IO.streamCopier(zis, fos);
						}
						finally
						{
							fos.close();
							zis.close();
						}
						// fileCount counts the files written, not the folders.
						this.zo.fileCount++;
					}
				}
			}
			finally
			{
				// Closing the ZipFile releases the archive's file handle, also after a failure.
				zipFile.close();
			}
			UFM.logger.info("Successfully extracted " + this.zo.fileCount + " files from " + this.zo.zipFilename);
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}

		if (this.zo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
