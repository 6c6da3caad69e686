package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.ZipObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class handles the Zip action: the source file, or every file its '*' pattern matches,
 * is compressed under its own name into one zip file.
 *
 */
public class ZipAction extends FMAction
{
	private ZipObject  zo      = null;

	/**
	 * Constructor
	 * 
	 * @param zo An ZipObject instance
	 */
	public ZipAction(ZipObject zo)
	{
		super(zo.actionName);
		
		this.zo = zo;
	}
	
	@Override
	public int doWork()
	{
		int    rc        = 0;
		File[] fileArray = null;
		
		this.zo.printValues();

		String path = IO.apendFileToPath(this.zo.toDir, this.zo.toFile);
		// The target name is built once, from the source name with its pattern, so every match
		// goes into one zip file.
		String newPath = Tokens.replace(this.zo.actionName, path, IO.getFileName(this.zo.srcFilename), 1, this.zo.paClass.actionProperties);

		try
		{
			if (this.zo.srcFilename.indexOf('*') != -1)
			{
				fileArray = IO.getFilteredFileList(this.zo.srcFilename);
			}
			else
			{
				fileArray = new File[] { new File(this.zo.srcFilename) };
			}
			
			// A pattern without matches gives a zip file with no entries.
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(newPath));
			try
			{
				for (int i = 0; i < fileArray.length; i++)
				{
					FileInputStream fis = new FileInputStream(fileArray[i]);
					try
					{
						// Entries carry the bare file name, without folders, so the zip file is
						// flat.
						ZipEntry entry = new ZipEntry(fileArray[i].getName());
						// Each entry keeps the modification time of its source file.
						entry.setTime(fileArray[i].lastModified());
						zos.putNextEntry(entry);
						IO.streamCopier(fis, zos);
						zos.closeEntry();
					}
					finally
					{
						fis.close();
					}
					// fileCount counts the files stored in the zip file.
					this.zo.fileCount++;
				}
			}
			finally
			{
				// Closing the ZipOutputStream writes the zip directory. Without it the file is not
				// a readable zip.
				zos.close();
			}
			UFM.logger.info("Successfully zipped " + this.zo.fileCount + " files into " + newPath);
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}

		// With onerrorfail="N" an IOException still ends as 0, after it was logged.
		if (this.zo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}
}
