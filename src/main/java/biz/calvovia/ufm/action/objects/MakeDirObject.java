/*
 * Holds the single target directory of a MakeDir action and passes it through tokenization, a null
 * check, logging, a self-closing MakeDir XML element and a status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

public class MakeDirObject extends FMFileObject 
{
	public String targetDir = null;
	
	/**
	 * The default constructor.
	 */
	public MakeDirObject()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#performTokenization()
	 */
	@Override
	public void performTokenization()
	{
		// Tokenized only when set, so a missing directory still reaches checkObject as null and is
		// reported there.
		if (targetDir != null) 
		{
			this.targetDir = Tokens.replace(this.targetDir, paClass.actionProperties);
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#checkObject()
	 */
	@Override
	public void checkObject()
	{
		// Only null is rejected; an empty string passes.
		if (this.targetDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the MakeDir action.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#printValues()
	 */
	@Override
	public void printValues()
	{
		UFM.logger.info("     Target Directory     = " + this.targetDir);
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#toStringArray()
	 */
	@Override
	public ArrayList<String> toStringArray() 
	{
		ArrayList<String> xml_text = new ArrayList<String>();

		// One self-closing element; for example, targetDir 'out/new' gives a MakeDir element with
		// dir 'out/new'.
		xml_text.add("<" + "MakeDir" + " dir=\"" + this.targetDir + "\" />" + LINE_SEPARATOR);
    
		return xml_text;
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileObject#toStringForStatusUpdate(java.lang.String)
	 */
	@Override
	public String toStringForStatusUpdate(String status) 
	{
		return ("MakeDir, " + this.labelName + ", " + "MakeDir" + ", " + "dir" + "=" + this.targetDir + LINE_SEPARATOR);
	}
}
