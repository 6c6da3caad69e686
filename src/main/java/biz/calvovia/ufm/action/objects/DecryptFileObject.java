/*
 * Holds the settings of a DecryptFile action: a source file, a required target file, an optional
 * target directory, a create-directory flag and a Cryptography holder for key size and pass
 * phrase. performTokenization substitutes property tokens into the path fields only, not into the
 * pass phrase. checkObject validates both the paths and the crypto settings. The other methods
 * render them as log lines, an XML element and a status record.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.Cryptography;

import java.io.File;
import java.util.ArrayList;

public class DecryptFileObject extends FMFileObject
{
	public String			srcFilename	= null;
	public String			toFile		= null;
	public String			toDir		= null;
	/**
	 * Created along with the object. checkObject, printValues and toStringArray read its keySize
	 * and passPhrase.
	 */
	public Cryptography	crypto		= new Cryptography();
   public boolean createDir = false;
    
	@Override
    public void performTokenization()
	{
		if (this.srcFilename != null)
		{
			this.srcFilename = Tokens.replace(this.srcFilename, paClass.actionProperties);
		}
		if (this.toDir != null)
		{
			this.toDir = Tokens.replace(this.toDir, paClass.actionProperties);
		}
		if (this.toFile != null)
		{
			this.toFile = Tokens.replace(this.toFile, paClass.actionProperties);
		}
	}	
	
	@Override
    public void checkObject()
	{
		checkAndCreateDirectory(this.createDir, this.toDir);

		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the DecryptFile action.");
		}
		if (this.toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a toFilename for the DecryptFile action.");
		}
		// Only the key sizes 128, 192 and 256 pass, and any other value, such as 64 or 512, fails
		// here.
		if (this.crypto.keySize != 128 && this.crypto.keySize != 192 && this.crypto.keySize != 256)
		{
			throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the DecryptFile action.");
		}
		// This test rejects only an empty pass phrase.
		if ("".equals(this.crypto.passPhrase))
		{
			throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the DecryptFile action.");
		}		
	}

	@Override
    public void printValues()
	{
		UFM.logger.info("     Source File          = " + this.srcFilename);
		UFM.logger.info("     Target Directory     = " + this.toDir);
		UFM.logger.info("     Target File          = " + this.toFile);
		UFM.logger.info("     KeySize              = " + this.crypto.keySize);
		// The pass phrase is masked in the log, while toStringArray writes it into the passphrase
		// attribute as it is.
		UFM.logger.info("     PassPhrase           = ********");
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}
	
	@Override
    public ArrayList<String> toStringArray()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		String src = null;
		if (this.srcFilename.indexOf(File.separator) != -1)
        {
			int index = this.srcFilename.lastIndexOf(File.separator);
        	String dirPart = this.srcFilename.substring(0, index);
        	String filePart = this.srcFilename.substring(index+1);
        	src = "<File dir=\"" + dirPart + "\">" + filePart + "</File>";
        }
        else
        {
        	src = "<File>" + this.srcFilename + "</File>";
        }
		
        // toDir is optional here, so todir is written only when it is set, while tofile, keysize
        // and passphrase are always written.
        if (this.toDir == null)
        {
        	result.add("<DecryptFile tofile=\"" + this.toFile + "\" keysize=\"" + this.crypto.keySize + "\" passphrase=\"" + this.crypto.passPhrase + "\">" + LINE_SEPARATOR);
        }
        else
        {
        	result.add("<DecryptFile todir=\"" + this.toDir + "\" "+ " tofile=\"" + this.toFile + "\" keysize=\"" + this.crypto.keySize + "\" passphrase=\"" + this.crypto.passPhrase + "\">" + LINE_SEPARATOR);
        }
     	result.add("  " + src + LINE_SEPARATOR);
     	result.add("</DecryptFile>" + LINE_SEPARATOR);
     	
        return result;
    }
	
	@Override
    public String toStringForStatusUpdate(String status)
	{
    	String result;
    	
    	// The status record leaves out the key size and pass phrase. Like the element, it includes
    	// todir only when that is set.
    	if (this.toDir == null)
        {
	        result = "DecryptFile, " + this.labelName + ", Decryption, createdir="+this.createDir+", srcFilename=" + this.srcFilename + 
	        		 ", tofile=" + this.toFile + LINE_SEPARATOR;
        }
        else
        {
	        result = "DecryptFile, " + this.labelName + ", Decryption, createdir="+this.createDir+", srcFilename=" + this.srcFilename + 
   		 			 ", todir=" + this.toDir +
   		             ", tofile=" + this.toFile + LINE_SEPARATOR;
        }
        
        return result;
    }
}
