/*
 * Holds the settings of one EncryptFile action and checks, logs and serializes them; the
 * encryption itself is not done here. performTokenization is meant to run before checkObject,
 * because checkObject validates the substituted values and may create the target directory from
 * them. toStringArray rebuilds the action as XML-like lines, and toStringForStatusUpdate builds
 * one comma-separated status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.Cryptography;

import java.io.File;
import java.util.ArrayList;

public class EncryptFileObject extends FMFileObject
{
	public String			srcFilename		= null;
	
	public String			toFile			= null;
	public String			toDir			= null;
	
	/**
	 * Key size and pass phrase are kept on this instance and are checked by checkObject.
	 */
	public Cryptography		crypto			= new Cryptography();

	public boolean			createDir		= false;
	
	public EncryptFileObject()
	{
		super();
	}

	@Override
	public void performTokenization()
	{
		// Each field is substituted only when set, so unset fields stay null and are caught by
		// checkObject.
		if (this.srcFilename != null)
		{
			this.srcFilename = Tokens.replace(this.srcFilename, this.paClass.actionProperties);
		}
		if (this.toFile != null)
		{
			this.toFile = Tokens.replace(this.toFile, this.paClass.actionProperties);
		}
		if (this.toDir != null)
		{
			this.toDir = Tokens.replace(this.toDir, this.paClass.actionProperties);
		}
	}
	
	@Override
	public void checkObject() 
	{
		// This runs before the required-field checks, so with createDir true a missing toDir is
		// created even if a later check throws.
		this.checkAndCreateDirectory(this.createDir, this.toDir);
		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the EncryptFile action.");
		}
		if (this.toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a toFilename for the EncryptFile action.");
		}
		// Only these three sizes are accepted; any other value, including 0, fails here.
		if (this.crypto.keySize != 128 &&
			this.crypto.keySize != 192 &&
			this.crypto.keySize != 256)
		{
			throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the EncryptFile action.");
		}
		// Only the empty string is rejected here; a null pass phrase passes this check.
		if ("".equals(this.crypto.passPhrase))
		{
			throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the EncryptFile action.");
		}
	}

	@Override
	public void printValues() 
	{
		UFM.logger.info("     Source File          = " + this.srcFilename);
		UFM.logger.info("     Target Directory     = " + this.toDir);
		UFM.logger.info("     Target File          = " + this.toFile);
		UFM.logger.info("     KeySize              = " + this.crypto.keySize);
		// The pass phrase itself is never written to the log
		if (this.crypto.passPhrase != null)
		{
			UFM.logger.info("     PassPhrase           = ********");
		}
		else
		{
			UFM.logger.info("     PassPhrase           = null");
		}
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}
	
	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		String t_srcFilename;
		
		// Relies on checkObject having rejected a null srcFilename. The path is split at the last
		// separator: with "/" as separator, "/data/in/a.txt" gives dir "/data/in" and "a.txt", and
		// "/a.txt" gives an empty dir.
		if (this.srcFilename.indexOf(File.separator) != -1)
		{
			int dirSepIndex = this.srcFilename.lastIndexOf(File.separator);
			String dir = this.srcFilename.substring(0, dirSepIndex);
			String fname = this.srcFilename.substring(dirSepIndex+1);
			t_srcFilename = "<File dir=\"" + dir + "\">" + fname + "</File>";
		}
		else
		{
			t_srcFilename = "<File>" + this.srcFilename + "</File>";
		}
		
		// The todir attribute is written only when a target directory is set.
		if (this.toDir == null)
		{
			list.add("<EncryptFile tofile=\"" + this.toFile + "\" " +
					"keysize=\"" + this.crypto.keySize + "\" " +
					"passphrase=\"" + this.crypto.passPhrase + "\">" + FMObject.LINE_SEPARATOR);
		}
		else
		{
			list.add("<EncryptFile todir=\"" + this.toDir + "\" " +
					 "tofile=\"" + this.toFile + "\" " +
					 "keysize=\"" + this.crypto.keySize + "\" " +
					 "passphrase=\"" + this.crypto.passPhrase + "\">" + FMObject.LINE_SEPARATOR);
		}
		list.add("  " + t_srcFilename + FMObject.LINE_SEPARATOR);
		list.add("</EncryptFile>" + FMObject.LINE_SEPARATOR);
		
		return list;
	}

	@Override
	public String toStringForStatusUpdate(final String status)
	{		
		String line;
		
		// The third field is the fixed text "Encryption", and the status argument is not used.
		if (this.toDir == null)
		{
			line = "EncryptFile, " +
				      this.labelName + ", " +
					  "Encryption, " +
					  "createdir=" + this.createDir + ", " +
					  "srcFilename=" + this.srcFilename + ", " +
				      "tofile=" + this.toFile + FMObject.LINE_SEPARATOR;
		}
		else
		{
			line = "EncryptFile, " +
				      this.labelName + ", " +
					  "Encryption, " +
					  "createdir=" + this.createDir + ", " +
					  "srcFilename=" + this.srcFilename + ", " +
					  "todir=" + this.toDir + ", " +
					  "tofile=" + this.toFile + FMObject.LINE_SEPARATOR;
		}

		return line;
	}
}
