/*
 * Holds the settings of an MQ receive action on top of the queue settings it inherits from
 * FMFileMQObject: a backout queue, default job file, directory and file name, override and write
 * flags, a processing type, optional cryptography and nested actions. performTokenization resolves
 * tokens in the backout queue from the shared action properties, checkObject rejects inconsistent
 * overrides and bad crypto settings, and printValues logs everything with the pass phrase masked.
 * toStringArray rebuilds the XML element line by line, and toStringForStatusUpdate builds one
 * comma-separated status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.mq.objects.QueueObject;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.Cryptography;

import java.util.ArrayList;

public class MQReceiveObject 
	extends FMFileMQObject
{
	/**
	 * Optional; when set, only its qName and qMgrName take part in token replacement.
	 */
	public QueueObject     backOutQName      = null;	
	/**
	 * Starts non-null, so toStringArray writes a Default block unless this is set to null.
	 */
	public String          defaultDirectory  = CWConstants.HOME_PATH;	
	public String          defaultFilename   = null;
	public String          defaultJobXmlFile = null;
	/**
	 * Compared against four CWConstants values in printValues; any other char is logged as
	 * "Invalid".
	 */
	public char            processType       = CWConstants.ONE_PASS;
	public boolean         getWithConvert    = false;	
	public boolean         overrideDirectoryName = false;	
	public boolean         overrideFileName  = false;	
	public boolean         overrideJobName   = false;	
	public boolean 		   createDir         = false;
	public boolean 		   append            = false;
	public Cryptography    crypto            = null;
	/**
	 * the nested actions, run after the messages are received
	 */
	public ArrayList<FMObject> actionAL      = null;
	
	/**
	 * The MQReceiveObject Constructor.
	 */
	public MQReceiveObject()
	{
		super();
	}

	/**
	 * Perform tokenization on specific fields.
	 */
	public void performTokenization()
	{
		// Each part is replaced only when present, so a backout queue with just a queue name is
		// left with a null manager name.
		if (backOutQName != null)
		{
			if (backOutQName.qName != null)
			{
				backOutQName.qName = Tokens.replace(backOutQName.qName, paClass.actionProperties);
			}
			if (backOutQName.qMgrName != null)
			{
				backOutQName.qMgrName = Tokens.replace(backOutQName.qMgrName, paClass.actionProperties);
			}
		}
	}
	
    /**
     * Check MQReceiveObject values.
     */
    public void checkObject()
    {
    	// An override needs a default to fall back on, e.g. overrideJobName true with no
    	// defaultJobXmlFile throws here.
    	if (overrideJobName && defaultJobXmlFile == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a Default / XmlJobFile to use the 'override' attribute.");
    	}
    	if (overrideFileName && defaultFilename == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a Default / FileName to use the 'override' attribute.");
    	}
    	if (crypto != null)
    	{
	    	// Only 128, 192 or 256 pass; 512 or an unset 0 throws.
	    	if (crypto.keySize != 128 && crypto.keySize != 192 && crypto.keySize != 256)
	        {
	        	throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the Send action.");
	        }
	        // Only the empty string is rejected here; a null pass phrase passes this check.
	        if ("".equals(crypto.passPhrase))
	        {
	        	throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the Send action.");
	        }
    	}
    }
    
    /**
     * Print the object values.
     */
    public void printValues()
    {   	
        UFM.logger.info("     GetWithConvert       = " + getWithConvert);	
        UFM.logger.info("     BackOutQName         = " + (backOutQName == null ? "" : backOutQName));
	    UFM.logger.info("     Default JobFile      = " + (defaultJobXmlFile == null ? "" : defaultJobXmlFile));
	    UFM.logger.info("     Default Directory Path= " + defaultDirectory);	    
	    UFM.logger.info("     Default Filename     = " + (defaultFilename == null ? "" : defaultFilename));
	    UFM.logger.info("     Override JobXmlFile  = " + overrideJobName);	    
	    UFM.logger.info("     Override Directory   = " + overrideDirectoryName);	    
	    UFM.logger.info("     Override File Name   = " + overrideFileName);
	    UFM.logger.info("     Append               = " + append);
	    UFM.logger.info("     Create Directory     = " + createDir);
	    // Stays "Invalid" when processType matches none of the four branches below.
	    String strType = "Invalid";
    	if (processType == CWConstants.ONE_PASS)
        {
    		strType = "OnePass";
        }
        else
        if (processType == CWConstants.RUN_UNTIL_EMPTY)
        {
        	strType = "RunUntilEmpty";
        }
        else
        if (processType == CWConstants.TRIGGERED)
        {
        	strType = "Triggered";
        }
        else
        if (processType == CWConstants.DAEMON)
        {
        	strType = "Daemon";
        }
        UFM.logger.info("     Processing Type      = " + strType);
        if (crypto != null)
    	{
    		UFM.logger.info("     KeySize            = " + crypto.keySize);
    		// the pass phrase is a secret, so it is masked
    		UFM.logger.info("     PassPhrase         = ********");
    	}
    }

	/**
	 * Return the string form of this object.
	 * 
	 * @return an array list of strings
	 */
	public ArrayList<String> toStringArray()
    {
    	ArrayList<String> list = new ArrayList<String>();
		
		// The run attribute holds the processType char itself, not the OnePass/RunUntilEmpty names
		// that printValues logs.
		String line = "<MQReceive" 
					+ " " 
					+ "getwithconvert" + "=\"" + getWithConvert + "\" "
					+ "run" + "=\"" + processType + "\" "
					+ "append" + "=\"" + append + "\" "
					+ "createdir" + "=\"" + createDir + "\">"
					+ LINE_SEPARATOR;
		list.add(line);
		
		// The superclass builds the MQ child lines, which are copied in their original order
		// between the opening tag and the Default block.
		ArrayList<String> subList = createMQTag();
		
		for(int ii = 0; ii < subList.size(); ii++)
		{
			list.add(subList.get(ii));
		}
		
		// The block is written when any one default is set, and each child line only for a
		// non-null value; with all three null it is left out.
		if (defaultJobXmlFile != null ||
			defaultDirectory != null ||
			defaultFilename != null)
		{
			line = "  <Default>" + LINE_SEPARATOR;
			list.add(line);
  	
			if (defaultJobXmlFile != null)
			{
				line = "    <Execute" 
			  	 	   + ">" + defaultJobXmlFile + "</" 
			  	 	   + "Execute" + ">" + LINE_SEPARATOR;
				list.add(line); 
			}
			if (defaultDirectory != null)
			{
				line = "    <Directory"
			  	 	   + ">" + defaultDirectory + "</" 
			  	 	   + "Directory" + ">" + LINE_SEPARATOR;
				list.add(line); 
			}
			if (defaultFilename != null)
			{
				line = "    <FileName"
			  	 	   + ">" + defaultFilename + "</" 
			  	 	   + "FileName" + ">" + LINE_SEPARATOR;
				list.add(line); 
			}
			
			line = "  </Default>" + LINE_SEPARATOR;
			list.add(line);	
		}
			
		line = "</MQReceive>" + LINE_SEPARATOR;
		list.add(line);

		return list;		
    }
    
	/**
	 * Return a string form of this object suitable for status update.
	 * 
	 * @param updateType - the update type
	 * @return the string to use
	 */
    public String toStringForStatusUpdate(String updateType)
    {
    	StringBuilder sb = new StringBuilder();
		// Unlike the other actions, the third field is the caller's updateType, and the MQ tag
		// text is appended directly before createdir with no separator added here.
		sb.append("MQReceive")
		  .append(", ")
		  .append(labelName)
		  .append(", ")
		  .append(updateType)
		  .append(", ")
		  .append(createMQTagForStatusUpdate())
		  .append("createdir")
		  .append("=")
		  .append(createDir)
		  .append(", ")
		  .append("getwithconvert")
		  .append("=")
		  .append(getWithConvert)
		  .append(", ")
		  .append("run")
		  .append("=")
		  .append(processType)
		  .append(", ")
		  .append("append")
		  .append("=")
		  .append(append)
		  .append(LINE_SEPARATOR);
		return sb.toString();		
    }    
}
