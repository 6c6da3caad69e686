package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.DecryptFileObject;
import biz.calvovia.ufm.handlers.AES;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * This class handles the DecryptFile action: the AES encrypted source file is written, decrypted
 * with the pass phrase and key size of the action, to the target file.
 *
 */
public class DecryptFileAction extends FMAction
{
	private DecryptFileObject  ddo      = null;

	/**
	 * Constructor
	 * 
	 * @param ddo A DecryptFileObject instance
	 */
	public DecryptFileAction(DecryptFileObject ddo)
	{
		super(ddo.actionName);

		this.ddo = ddo;
	}

	@Override
	public int doWork()
	{
		int rc = 0;

		this.ddo.printValues();

		// A '*' anywhere in the source name decrypts every matching file. Otherwise exactly one
		// file is decrypted.
		if (this.ddo.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		// With onErrorFail off, a failed decryption is still logged but the action reports 0.
		if (this.ddo.onErrorFail == false)
		{
			rc = 0;
		}

		return rc;
	}

	private int handleOneFile()
	{
		String path = IO.apendFileToPath(this.ddo.toDir, this.ddo.toFile);
		// A single source file always gets sequence number 1 for the tokens in the target path.
		String newPath = Tokens.replace(this.ddo.actionName, path, IO.getFileName(this.ddo.srcFilename), 1, this.ddo.paClass.actionProperties);

		return decrypt(this.ddo.srcFilename, newPath);
	}

	private int handleManyFile()
	{
		int    rc        = 0;
		File[] fileArray = null;

		try
		{
			// If the listing throws, no file is decrypted and rc is 8.
			fileArray = IO.getFilteredFileList(this.ddo.srcFilename);

			String path = IO.apendFileToPath(this.ddo.toDir, this.ddo.toFile);
			String newPath = null;

			// Every match shares the target name unless tokens in it differ per file; a failed
			// decryption sets rc to 8 but the remaining matches are still decrypted.
			for (int i = 0; i < fileArray.length; i++)
			{
				newPath = Tokens.replace(this.ddo.actionName, path, fileArray[i].getName(), i+1, this.ddo.paClass.actionProperties);

				if (decrypt(fileArray[i].toString(), newPath) != 0)
				{
					rc = 8;
				}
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

	private int decrypt(String srcFile, String tgtFile)
	{
		int rc = 0;

		try
		{
			// A new AES instance is built for each file from the pass phrase and key size of the
			// action.
			AES aes = new AES(this.ddo.crypto.passPhrase, this.ddo.crypto.keySize);
			// AES.decrypt closes both streams.
			aes.decrypt(new FileInputStream(srcFile), new FileOutputStream(tgtFile));

			UFM.logger.info("Successfully decrypted file '" + srcFile + "' to '" + tgtFile + "'");
			// fileCount counts only files that decrypted without an exception.
			this.ddo.fileCount++;
		}
		catch (GeneralSecurityException e)
		{
			// Security and I/O failures are handled alike: logged as fatal, kept in
			// globalErrorText and returned as 8. The failing file's target may already exist,
			// because its output stream is opened before decryption starts.
			UFM.logger.fatal("GeneralSecurityException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}

		return rc;
	}
}
