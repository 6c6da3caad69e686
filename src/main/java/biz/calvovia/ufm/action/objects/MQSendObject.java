/*
 * Holds the settings for an MQSend action (a local source file, message options such as priority,
 * persistence and CCSID, remote target names, and optional job, archive, delete and encryption
 * settings) and renders them as log lines, an XML fragment and a one-line status record.
 * performTokenization rewrites the path fields through Tokens.replace. checkObject then validates
 * them and fills remoteDirectory and remoteFilename from the source path when they are unset.
 * printValues, toStringArray and toStringForStatusUpdate read the same public fields. checkObject
 * tests file existence on whatever strings the fields hold, so tokenization must come first, and
 * the output methods show the remote defaults only after checkObject has run.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.mq.objects.QueueObject;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.Cryptography;

import java.io.File;
import java.util.ArrayList;

/**
 * Object for MQSend action.
 * 
 */
public class MQSendObject extends FMFileMQObject 
{
	/**
	 * Local source path; the text after the last File.separator is the file name, and it may hold
	 * one '*' wildcard, in which case checkObject does not require the file to exist.
	 */
	public String srcFilename = "";
	/**
	 * Written unchanged into the format attribute, the logs and the status line; a single space
	 * when never set.
	 */
	public char   format = ' ';
	/**
	 * Job file name that checkObject resolves by appending it directly to CWConstants.JOBS_PATH;
	 * when set, toStringArray emits it as an Execute element.
	 */
	public String jobXmlFile = null;
	public String remoteJobXmlFile = null;
	/**
	 * When left null, checkObject sets it to the directory part of srcFilename, or to
	 * CWConstants.HOME_PATH if srcFilename has no separator.
	 */
	public String remoteDirectory = null;
	/**
	 * When left null, checkObject sets it to the file name part of srcFilename, or to the whole
	 * srcFilename if it has no separator.
	 */
	public String remoteFilename = null;
	/**
	 * Read only by the Archive element, the logs and the status line; tokenized like the other
	 * paths.
	 */
	public String archiveDirectory = CWConstants.ARCHIVE_PATH;
	public String archiveFileName = null;
	
	/**
	 * Message priority, valid from -1 to 9; -1 is logged as MQPRI_PRIORITY_AS_Q_DEF but written as
	 * -1 in the XML.
	 */
	public int  priority = -1;
	/**
	 * Character set id; 0 is logged and written as the text MQCCSI_Q_MGR, and values below -2 are
	 * rejected by checkObject.
	 */
	public int  ccsid = 0;
	public boolean  persistence = true;
	/**
	 * Cannot be combined with archiveFile; checkObject throws when both are true.
	 */
	public boolean deleteFile = false;
	public boolean archiveFile = false;
	public boolean archiveCreateDir = false;
	/**
	 * When set, the remote job, directory and file name travel as message properties.
	 */
	public boolean usev7prop = false;
	public QueueObject replyToQName = null;
	
	/**
	 * When set, checkObject requires keySize to be 128, 192 or 256 and passPhrase not to be the
	 * empty string; toStringArray writes both, while the log and status methods show only the key
	 * size.
	 */
	public Cryptography crypto = null;

	/**
	 * Default constructor.
	 */
	public MQSendObject() 
	{
		super();
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileMQObject#performTokenization()
	 */
	@Override
	public void performTokenization() 
	{
		// Each non-null field is replaced by the result of Tokens.replace with
		// paClass.actionProperties. Null fields stay null, so checkObject can still tell which
		// remote names to default.
		if (srcFilename != null)
		{
			srcFilename = Tokens.replace(srcFilename, paClass.actionProperties);
		}
		if (jobXmlFile != null) 
		{
			jobXmlFile = Tokens.replace(jobXmlFile, paClass.actionProperties);
		}
		if (remoteDirectory != null) 
		{
			remoteDirectory = Tokens.replace(remoteDirectory, paClass.actionProperties);
		}
		if (remoteFilename != null) 
		{
			remoteFilename = Tokens.replace(remoteFilename, paClass.actionProperties);
		}
		if (remoteJobXmlFile != null) 
		{
			remoteJobXmlFile = Tokens.replace(remoteJobXmlFile, paClass.actionProperties);
		}
		if (archiveDirectory != null) 
		{
			archiveDirectory = Tokens.replace(archiveDirectory, paClass.actionProperties);
		}
		if (archiveFileName != null) 
		{
			archiveFileName = Tokens.replace(archiveFileName, paClass.actionProperties);
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileMQObject#checkObject()
	 */
	@Override
	public void checkObject()
	{
		// Any remote directory whose text begins with "jobs" is rejected, and so is any other path
		// ("./jobs", an absolute path, a ".." segment) to the jobs directory or a folder in it.
		if (remoteDirectory != null && (remoteDirectory.startsWith("jobs") ||
			new File(remoteDirectory).getAbsoluteFile().toPath().normalize().startsWith(new File(CWConstants.JOBS_PATH).getAbsoluteFile().toPath().normalize())))
		{
			throw new IllegalArgumentException("Security risk. Remote directory cannot be the \"jobs\" directory.");
		}
		
		// An empty or null source name is rejected before anything else reads srcFilename, so the
		// later string calls never see null.
		if ("".equals(srcFilename)   || 
			 srcFilename == null)
		{
			throw new IllegalArgumentException("Missing a required tag: File");
		}
		else
		{
			// Only the wildcard count is checked: the first and last '*' positions differ when
			// there are two or more, so '*.txt' passes but 'a*b*.txt' throws.
			if (srcFilename.indexOf('*') != -1)
			{
				if (srcFilename.indexOf('*') != srcFilename.lastIndexOf('*'))
				{
					throw new IllegalArgumentException("Invalid filename wildcard: '" + srcFilename + "'. Send action only supports a single wildcard '*'. i.e. '*.txt' or 'tr*' or 'ab*.txt'");
				}
			}
			else
			{
				// Without a wildcard the path must already exist, as a file or a directory, when
				// the check runs.
				File f = new File(srcFilename);
				if (f.exists() == false)
				{
					throw new IllegalArgumentException("InputFileName '" + srcFilename + "' does not exit.");
				}
			}
		}
		if (deleteFile && archiveFile)
		{
			throw new IllegalArgumentException("Error: User cannot specify both delete and archive together.");
		}
		// The job file is looked up as JOBS_PATH followed directly by jobXmlFile, with no
		// separator added between them.
		if (jobXmlFile != null)
		{
			File f = new File(CWConstants.JOBS_PATH + jobXmlFile);
			if (f.exists() == false)
			{
				throw new IllegalArgumentException("JobFile '" + jobXmlFile + "' does not exit.");
			}
		}
		if (crypto != null)
		{
			// The key size is checked first; the pass phrase is tested only once the key size is
			// one of the three accepted values.
			if (crypto.keySize != 128 && crypto.keySize != 192 && crypto.keySize != 256)
			{
				throw new IllegalArgumentException("Error: You must specify a keysize attribute that is 128 or 192 or 256 for the Send action.");
			}
			else if ("".equals(crypto.passPhrase))
			{
				throw new IllegalArgumentException("Error: PassPhrase attribute cannot be blank for the Send action.");
			}
		}
		
		// Remote defaults are derived here. For a path with a separator, the parts come from
		// IO.getPath and IO.getFileName. For 'data.txt', the directory falls back to
		// CWConstants.HOME_PATH and the name is 'data.txt'.
		String dir  = CWConstants.HOME_PATH;
		String name = srcFilename;
		if (srcFilename.lastIndexOf(File.separator) != -1)
		{
			dir  = IO.getPath(srcFilename);
			name = IO.getFileName(srcFilename);
		}
		
		// Only unset remote values are filled, so remote names given in the action are kept.
		if (remoteDirectory == null)
		{
			remoteDirectory = dir;
		}
		if (remoteFilename == null)
		{
			remoteFilename = name;
		}
		
		// Accepts -1 through 9; for example, 10 or -2 throws.
		if (priority < -1 || priority > 9)
		{
			throw new IllegalArgumentException("Error: Priority value is not valid. Valid values are -1, 0, 1, 2, 3, 4, 5, 6, 7, 8 and 9.");
		}
		
		// Any ccsid of -2 or more passes, including 0 and -1.
		if (ccsid < -2)
		{
			throw new IllegalArgumentException("Error: CCSID value is not valid.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileMQObject#printValues()
	 */
	@Override
	public void printValues()
	{
		// Logs every setting, including the remote defaults that checkObject fills in; the pass
		// phrase is printed as asterisks.
		UFM.logger.info("     Format               = " + this.format);
		UFM.logger.info("     Priority             = " + (this.priority == -1 ? "MQPRI_PRIORITY_AS_Q_DEF" : this.priority));
		UFM.logger.info("     Persistence          = " + (this.persistence ? "Yes" : "No"));
		UFM.logger.info("     CCSID                = " + (this.ccsid == 0 ? "MQCCSI_Q_MGR" : this.ccsid));
		UFM.logger.info("     Input Path & Filename= " + this.srcFilename);
		UFM.logger.info("     JobFile              = " + (this.jobXmlFile == null ? "" : this.jobXmlFile));
		UFM.logger.info("     Delete File          = " + (this.deleteFile ? "Yes" : "No"));
		UFM.logger.info("     Archive File         = " + (this.archiveFile ? "Yes" : "No"));
		UFM.logger.info("     Archive Create Dir   = " + (this.archiveCreateDir ? "Yes" : "No"));
		UFM.logger.info("     Archive Directory    = " + this.archiveDirectory);
		UFM.logger.info("     Archive Filename     = " + (this.archiveFileName == null ? "" : this.archiveFileName));
		UFM.logger.info("     Remote JobXmlFile    = " + (this.remoteJobXmlFile == null ? "" : this.remoteJobXmlFile));
		UFM.logger.info("     Remote Directory     = " + this.remoteDirectory);
		UFM.logger.info("     Remote Filename      = " + this.remoteFilename);
		if (this.crypto != null)
		{
			UFM.logger.info("     KeySize              = " + this.crypto.keySize);
			UFM.logger.info("     PassPhrase           = ********");
		}
	}
	
	public void printValues(boolean showFilenames)
	{
		// With false, the input path and remote file name lines are left out; with true, the
		// output matches printValues().
		if (showFilenames == false)
		{
			UFM.logger.info("     Format               = " + this.format);
			UFM.logger.info("     Priority             = " + (this.priority == -1 ? "MQPRI_PRIORITY_AS_Q_DEF" : this.priority));
			UFM.logger.info("     Persistence          = " + (this.persistence ? "Yes" : "No"));
			UFM.logger.info("     CCSID                = " + (this.ccsid == 0 ? "MQCCSI_Q_MGR" : this.ccsid));
			UFM.logger.info("     JobFile              = " + (this.jobXmlFile == null ? "" : this.jobXmlFile));
			UFM.logger.info("     Delete File          = " + (this.deleteFile ? "Yes" : "No"));
			UFM.logger.info("     Archive File         = " + (this.archiveFile ? "Yes" : "No"));
			UFM.logger.info("     Archive Create Dir   = " + (this.archiveCreateDir ? "Yes" : "No"));
			UFM.logger.info("     Archive Directory    = " + this.archiveDirectory);
			UFM.logger.info("     Archive Filename     = " + (this.archiveFileName == null ? "" : this.archiveFileName));
			UFM.logger.info("     Remote JobXmlFile    = " + (this.remoteJobXmlFile == null ? "" : this.remoteJobXmlFile));
			UFM.logger.info("     Remote Directory     = " + this.remoteDirectory);
			if (this.crypto != null)
			{
				UFM.logger.info("     KeySize              = " + this.crypto.keySize);
				UFM.logger.info("     PassPhrase           = ********");
			}
		}
		else
		{
			UFM.logger.info("     Format               = " + this.format);
			UFM.logger.info("     Priority             = " + (this.priority == -1 ? "MQPRI_PRIORITY_AS_Q_DEF" : this.priority));
			UFM.logger.info("     Persistence          = " + (this.persistence ? "Yes" : "No"));
			UFM.logger.info("     CCSID                = " + (this.ccsid == 0 ? "MQCCSI_Q_MGR" : this.ccsid));
			UFM.logger.info("     Input Path & Filename= " + this.srcFilename);
			UFM.logger.info("     JobFile              = " + (this.jobXmlFile == null ? "" : this.jobXmlFile));
			UFM.logger.info("     Delete File          = " + (this.deleteFile ? "Yes" : "No"));
			UFM.logger.info("     Archive File         = " + (this.archiveFile ? "Yes" : "No"));
			UFM.logger.info("     Archive Create Dir   = " + (this.archiveCreateDir ? "Yes" : "No"));
			UFM.logger.info("     Archive Directory    = " + this.archiveDirectory);
			UFM.logger.info("     Archive Filename     = " + (this.archiveFileName == null ? "" : this.archiveFileName));
			UFM.logger.info("     Remote JobXmlFile    = " + (this.remoteJobXmlFile == null ? "" : this.remoteJobXmlFile));
			UFM.logger.info("     Remote Directory     = " + this.remoteDirectory);
			UFM.logger.info("     Remote Filename      = " + this.remoteFilename);
			if (this.crypto != null)
			{
				UFM.logger.info("     KeySize              = " + this.crypto.keySize);
				UFM.logger.info("     PassPhrase           = ********");
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileMQObject#toStringArray()
	 */
	@Override
	public ArrayList<String> toStringArray() 
	{
		// Builds the action as XML lines in a fixed order: the MQSend start tag, File, the MQ and
		// remote tags, optional Execute and Archive elements, then the closing tag.
		ArrayList<String> xml_text = new ArrayList<String>();
		int i;
		
		// The keysize and passphrase attributes appear only when crypto is set; in both branches,
		// ccsid 0 is written as the text MQCCSI_Q_MGR instead of a number.
		if (crypto != null)
		{
			xml_text.add("<MQSend" +
			             " " + "delete"      + "=\"" + (this.deleteFile ? "Y" : "N") + "\"" +
			             " " + "format"      + "=\"" +  this.format                  + "\"" +
			             " " + "priority"    + "=\"" +  this.priority                + "\"" +
			             " " + "persistence" + "=\"" + (this.persistence ? "Y" : "N") + "\"" +
			             " " + "ccsid"       + "=\"" + (this.ccsid == 0 ? "MQCCSI_Q_MGR" : this.ccsid) + "\"" +
			             " " + "keysize"     + "=\"" +  this.crypto.keySize + "\"" +
                                                                                        " " + "passphrase"  + "=\"" + this.crypto.passPhrase + "\"" + 
			             ">" + LINE_SEPARATOR);
		}
		else
		{
			xml_text.add("<MQSend" +
			             " " + "delete"      + "=\"" + (this.deleteFile ? "Y" : "N") + "\"" +
			             " " + "format"      + "=\"" +  this.format                  + "\"" +
			             " " + "priority"    + "=\"" +  this.priority                + "\"" +
			             " " + "persistence" + "=\"" + (this.persistence ? "Y" : "N") + "\"" +
			             " " + "ccsid"       + "=\"" + (this.ccsid == 0 ? "MQCCSI_Q_MGR" : this.ccsid) + "\"" +
			             ">" + LINE_SEPARATOR);
		}
        	// A path with a separator is split at its last separator into a dir attribute and the
        	// element text; for example, '/in/a.txt' gives dir '/in' and text 'a.txt'. A bare name
        	// becomes plain element text.
        	i = this.srcFilename.indexOf(File.separator);
        	if (i != -1)
        	{
        		int last = this.srcFilename.lastIndexOf(File.separator);
	            xml_text.add("  <" + "File" + " dir=\"" + this.srcFilename.substring(0, last) + "\">" + this.srcFilename.substring(last + 1) + "</" + "File" + ">" + LINE_SEPARATOR);
	        }
        	else
        	{
	            xml_text.add("  <" + "File" + ">" + this.srcFilename + "</" + "File" + ">" + LINE_SEPARATOR);
        	}
            
        	// MQ Tag
            ArrayList<String> mqTag = createMQTag();
            // The lines returned by createMQTag are copied in unchanged and in order.
            for (i = 0; i < mqTag.size(); i++)
            {
            	xml_text.add(mqTag.get(i));
            }
            
            // Remote Tag
            ArrayList<String> remoteTag = createRemoteTag(this.remoteJobXmlFile, this.remoteDirectory, this.remoteFilename);
            // The remote tag takes the remote fields as they stand, including any defaults that
            // checkObject set.
            for (i = 0; i < remoteTag.size(); i++)
            {
            	xml_text.add(remoteTag.get(i));
            }
            if (jobXmlFile != null)
            {
            	xml_text.add("  <Execute" + " xmlfile=\"" + this.jobXmlFile + "\"" + " />" + LINE_SEPARATOR);
            }     
            // Written only when archiving is on; tofile appears only when archiveFileName is set,
            // otherwise the element carries just createdir and todir.
            if (archiveFile)
            {
            	xml_text.add("  <Archive" + " createdir=\"" + (this.archiveCreateDir ? 'Y' : 'N') + "\" " + 
                        " " +
                        "todir" + "=\"" + this.archiveDirectory  + "\" " + 
                        (this.archiveFileName == null ? "" : "tofile" + "=\"" + this.archiveFileName  + "\" ") + 
                        "/>" + LINE_SEPARATOR);
            }
            xml_text.add("    </" + "MQSend" + ">" + LINE_SEPARATOR);
        
		return xml_text;		
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.action.objects.FMFileMQObject#toStringForStatusUpdate(java.lang.String)
	 */
	@Override
	public String toStringForStatusUpdate(String status) 
	{		
		// The key size is included only when crypto is set, and the pass phrase never appears in
		// the status line.
		String sKeySize = "";
		if (this.crypto != null)
		{
			sKeySize = ("keysize" + "=" + this.crypto.keySize + ", ");
		}
		
		String sRemoteJobXmlFile = "";
		// RemoteJobXmlFile is left out entirely when null, while RemoteDirectory and
		// RemoteFilename always print their current value.
		if (this.remoteJobXmlFile != null)
		{
			sRemoteJobXmlFile = ("RemoteJobXmlFile=" + this.remoteJobXmlFile + ", ");
		}
		
		return ("MQSend, " + this.labelName + ", " + status + ", " + 
				createMQTagForStatusUpdate() + 
                "delete" + "=" + (this.deleteFile ? "Y" : "N") + ", " + 
                "format" + "=" + this.format + ", " + 
                "priority" + "=" + this.priority + ", " + 
                "persistence" + "=" + (this.persistence ? "Y" : "N") + ", " + 
                "ccsid" + "=" + (this.ccsid == 0 ? "MQCCSI_Q_MGR" : this.ccsid) + ", " + sKeySize +
                "srcFilename" + "=" + this.srcFilename + ", " +
                "Archive" + "=" + (this.archiveFile ? "Y" : "N") + ", " + 
	            "createdir" + "=" + (this.archiveCreateDir ? 'Y' : 'N') + ", " + 
	            "todir" + "=" + this.archiveDirectory + ", " + 
	            sRemoteJobXmlFile +
	            "RemoteDirectory" + "=" + this.remoteDirectory + ", " +  
	            "RemoteFilename" + "=" + this.remoteFilename + LINE_SEPARATOR);
	}

}
