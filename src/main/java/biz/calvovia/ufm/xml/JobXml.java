package biz.calvovia.ufm.xml;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.ResolveLocalDTD;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.JobObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The JobXml class is used as a helper class for the Unified File Mover job definition XML file.
 *
 */
public class JobXml
	extends FMXml
{
	private JobObject _job   = null;
	/**
	 * Stays null until setProperties is called; it is passed to Tokens.replace as is.
	 */
	private Hashtable<String, String> properties = null;
	/**
	 * Empty strings, not null, are used for the parentage when setParentage is never called.
	 */
	private String actionName  = "";
	private String actionLabel = "";
	
	/**
	 * Read the Unified File Mover job definition XML file.
	 * 
	 * @param filename the filename of the job definition
	 * @throws JDOMException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void readXMLFile(String filename)
		throws JDOMException, IOException
	{
        SAXBuilder parser  = null;
        Document   doc     = null;
        Element    root    = null;
        String     tmp     = null;

        // Build a new validating SAX parser and load up the job definition as a Document
        parser = new SAXBuilder(true);
        parser.setEntityResolver(new ResolveLocalDTD(CWConstants.JOBS_DTD));
        doc = parser.build(CWConstants.JOBS_PATH + filename);
        root = doc.getRootElement();

        // Get the job node
        Element job = root.getChild("Job");

        // extract out all the JobElement attributes
        String name = null;
        if (job.getAttribute("name") != null)
        {
        	tmp = job.getAttribute("name").getValue();
        	// Token substitution uses the properties set before this call, so setProperties must
        	// be called before readXMLFile.
        	name = Tokens.replace("Execute", tmp, this.properties);
        }
        
        //	extract the command element
        Element cmdElement = job.getChild("Command");
        tmp = cmdElement.getTextTrim();
        String command = Tokens.replace("Execute", tmp, this.properties);
        // Command and its wait attribute are required: if either is missing, this throws
        // NullPointerException.
        String wait = cmdElement.getAttribute("wait").getValue();
        
        //	extract the working directory element (optional)
        String workingDir = null;
        Element eWorkingDir = job.getChild("Directory");
        if (eWorkingDir != null)
        {
        	tmp = eWorkingDir.getTextTrim();
        	workingDir = Tokens.replace("Execute", tmp, this.properties); 
        }
        
        //	extract command parms (if any)
        List<Element> listOfParms = job.getChildren("Parm");
        ArrayList<String> parmsAL = new ArrayList<String>();
        // Parm elements keep their document order, which becomes the argument order.
        for (Element parmElement : listOfParms)
        {
        	tmp = parmElement.getTextTrim();
        	String parm = Tokens.replace("Execute", tmp, this.properties); 
        	parmsAL.add(parm);
        }
        
        // The job is built before logging, so a completed parse always leaves a JobObject.
        this._job = new JobObject(name, command, parmsAL, workingDir, wait, this.actionName, this.actionLabel);

        //	spit out trace logging items
        UFM.logger.info("Values used for this Job:");
        UFM.logger.info("    Job Name            = "+(name == null ? "" : name));
        UFM.logger.info("    Command             = "+command);
        for (int i = 0; i < parmsAL.size(); i++)
        {
        	String parm = parmsAL.get(i);
        	// Parm indexes are logged 1-based.
        	UFM.logger.info("    Parm["+(i+1)+"]             = "+parm);
        }
        UFM.logger.info("    Working Directory   = "+(workingDir == null ? "" : workingDir));
        UFM.logger.info("    Wait for job        = "+wait);
	}

	/**
	 * @return the _job
	 */
	public JobObject getJob() 
	{
		return _job;
	}

	/**
	 * set the properties for lookups.
	 * 
	 * @param props
	 */
	public void setProperties(Hashtable<String, String> props)
	{
		this.properties = props;
	}
	
	/**
	 * set the parentage for the job.
	 * 
	 * @param parentName
	 * @param parentLabel
	 */
	public void setParentage(String parentName, String parentLabel)
	{
		this.actionName  = parentName;
		this.actionLabel = parentLabel;
	}
}
