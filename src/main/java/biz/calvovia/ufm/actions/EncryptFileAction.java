package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.EncryptFileObject;
import biz.calvovia.ufm.handlers.AES;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * This class handles the EncryptFile action: the source file is written, AES encrypted with the
 * pass phrase and key size of the action, to the target file.
 *
 */
public class EncryptFileAction extends FMAction
{
	private EncryptFileObject  efo      = null;

	/**
	 * Constructor
	 * 
	 * @param efo An EncryptFileObject instance
	 */
	public EncryptFileAction(EncryptFileObject efo)
	{
		super(efo.actionName);

		this.efo = efo;
	}

	@Override
	public int doWork()
	{
		int rc = 0;

		this.efo.printValues();

		// A '*' anywhere in the source name encrypts every matching file. Otherwise exactly one
		// file is encrypted.
		if (this.efo.srcFilename.indexOf('*') != -1)
		{
			rc = handleManyFile();
		}
		else
		{
			rc = handleOneFile();
		}

		// With onErrorFail off, a failed encryption is still logged but the action reports 0.
		if (this.efo.onErrorFail == false)
		{
			rc = 0;
		}

		return rc;
	}

	private int handleOneFile()
	{
		String path = IO.apendFileToPath(this.efo.toDir, this.efo.toFile);
		// A single source file always gets sequence number 1 for the tokens in the target path.
		String newPath = Tokens.replace(this.efo.actionName, path, IO.getFileName(this.efo.srcFilename), 1, this.efo.paClass.actionProperties);

		return encrypt(this.efo.srcFilename, newPath);
	}

	private int handleManyFile()
	{
		int    rc        = 0;
		File[] fileArray = null;

		try
		{
			// If the listing throws, no file is encrypted and rc is 8.
			fileArray = IO.getFilteredFileList(this.efo.srcFilename);

			String path = IO.apendFileToPath(this.efo.toDir, this.efo.toFile);
			String newPath = null;

			// Every match shares the target name unless tokens in it differ per file; a failed
			// encryption sets rc to 8 but the remaining matches are still encrypted.
			for (int i = 0; i < fileArray.length; i++)
			{
				newPath = Tokens.replace(this.efo.actionName, path, fileArray[i].getName(), i+1, this.efo.paClass.actionProperties);

				if (encrypt(fileArray[i].toString(), newPath) != 0)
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

	private int encrypt(String srcFile, String tgtFile)
	{
		int rc = 0;

		try
		{
			// A new AES instance is built for each file from the pass phrase and key size of the
			// action.
			AES aes = new AES(this.efo.crypto.passPhrase, this.efo.crypto.keySize);
			// AES.encrypt closes both streams.
			aes.encrypt(new FileInputStream(srcFile), new FileOutputStream(tgtFile));

			UFM.logger.info("Successfully encrypted file '" + srcFile + "' to '" + tgtFile + "'");
			// fileCount counts only files that encrypted without an exception.
			this.efo.fileCount++;
		}
		catch (GeneralSecurityException e)
		{
			// Security and I/O failures are handled alike: logged as fatal, kept in
			// globalErrorText and returned as 8. The target may already exist, because its output
			// stream is opened before encryption starts.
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
