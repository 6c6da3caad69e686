package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.TarObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class handles the Tar action: the source file, or every file its '*' pattern matches,
 * is stored under its own name in one tar archive.
 *
 */
public class TarAction extends FMAction
{
	private TarObject  to      = null;

	/**
	 * Constructor
	 * 
	 * @param to An TarObject instance
	 */
	public TarAction(TarObject to)
	{
		super(to.actionName);
		
		this.to = to;
	}
	
	@Override
	public int doWork()
	{
		int    rc        = 0;
		File[] fileArray = null;
		
		this.to.printValues();

		String path = IO.apendFileToPath(this.to.toDir, this.to.toFile);
		// One archive holds all matches, so its name's tokens use the pattern's file name and
		// sequence number 1.
		String newPath = Tokens.replace(this.to.actionName, path, IO.getFileName(this.to.srcFilename), 1, this.to.paClass.actionProperties);

		try
		{
			if (this.to.srcFilename.indexOf('*') != -1)
			{
				fileArray = IO.getFilteredFileList(this.to.srcFilename);
			}
			else
			{
				fileArray = new File[] { new File(this.to.srcFilename) };
			}
			
			TarArchiveOutputStream tos = new TarArchiveOutputStream(new FileOutputStream(newPath));
			try
			{
				// POSIX mode writes names longer than 100 characters as PAX headers instead of
				// failing.
				tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
				for (int i = 0; i < fileArray.length; i++)
				{
					// The source is opened before its entry, so a missing file leaves no entry open.
					FileInputStream fis = new FileInputStream(fileArray[i]);
					try
					{
						// The entry name is only the file name; the directory part of the source
						// path is not stored.
						tos.putArchiveEntry(new TarArchiveEntry(fileArray[i], fileArray[i].getName()));
						IO.streamCopier(fis, tos);
					}
					finally
					{
						fis.close();
					}
					// Closing the entry pads its data to a full 512-byte tar block.
					tos.closeArchiveEntry();
					// fileCount counts the files stored in the archive.
					this.to.fileCount++;
				}
				// finish writes the tar end blocks; close then closes the file stream too.
				tos.finish();
			}
			finally
			{
				tos.close();
			}
			UFM.logger.info("Successfully stored " + this.to.fileCount + " files in " + newPath);
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}

		if (this.to.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
