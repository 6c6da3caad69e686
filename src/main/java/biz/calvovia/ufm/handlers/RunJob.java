/*
 * Loads a job definition from its XML file and starts the external program it describes. The
 * program runs in the caller's thread when the job says to wait, and on a new thread otherwise.
 * executeCmd builds the command line from the command and its token-replaced parameters, posts a
 * status message to the optional queue, runs the process and logs each output line. The fields
 * that launch sets are read later by executeCmd, also from the Runner thread.
 */
package biz.calvovia.ufm.handlers;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.internal.messages.UpdateStatus;
import biz.calvovia.ufm.objects.JobObject;
import biz.calvovia.ufm.xml.JobXml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jdom.JDOMException;

public class RunJob
{
	private JobObject job;
	private String jobName;
	private StringBuffer errorSB = null;
	private MessageQueue iq = null;
	
	public RunJob()
	{
		super();
	}

	public RunJob(MessageQueue ioQ)
	{
		super();
		this.iq = ioQ;
	}

	public void launch(String jobXmlName, Hashtable<String, String> props, String desc, String messageId) throws JDOMException, IOException
	{
		jobName = jobXmlName;
		JobXml jobXml = new JobXml();
		jobXml.setParentage(desc, messageId);
		jobXml.setProperties(props);
		jobXml.readXMLFile(jobName);
		job = jobXml.getJob();

		if (job.isWait() == true)
		{
			// Runs in this thread, so an IOException reaches the caller; on the thread path it is
			// only logged.
			executeCmd();
		}
		else
		{
			Thread runThread = new Thread(new Runner());
			runThread.start();
		}
	}
	
	/**
	 * Works like the other launch, but keeps errorText, when not null, for token replacement in
	 * the job's parameters.
	 */
	public void launch(String jobXmlName, String errorText, Hashtable<String, String> props, String desc, String messageId) throws JDOMException, IOException
	{
		jobName = jobXmlName;
		JobXml jobXml = new JobXml();
		jobXml.setParentage(desc, messageId);
		jobXml.setProperties(props);
		jobXml.readXMLFile(jobName);
		job = jobXml.getJob();

		if (errorText != null)
		{
			errorSB = new StringBuffer(errorText);
		}
		
		if (job.isWait() == true)
		{
			executeCmd();
		}
		else
		{
			Thread runThread = new Thread(new Runner());
			runThread.start();
		}
	}

	private void executeCmd() throws IOException
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		List<String> commands = new ArrayList<String>();
		commands.add(job.getCmd());
		
		String[] parms = job.getParms();
		for (int i = 0; i < parms.length; i++)
		{
			String parm = Tokens.replace(parms[i], errorSB);
			commands.add(parm);
		}
		String cmd = commands.toString();
		UFM.logger.info("CMD: " + cmd);
		if (iq != null)
		{
			// The status line is the current time, a "0" and the job's own status text, joined
			// with commas.
			iq.addMessage(new UpdateStatus("0", (format.format(new Date()) + ", " + "0" + ", " + job.toStringForStatusUpdate())));			
		}

		ProcessBuilder pb = new ProcessBuilder(commands);
		if (job.getWorkingDirectory() != null)
		{
			pb.directory(new File(job.getWorkingDirectory()));
		}
		// standard error is read with the output, so a program that writes much of it does not block
		pb.redirectErrorStream(true);
		// The loop ends when the program closes its output, usually when it exits; its exit status
		// is not read.
		Process p = pb.start();
		InputStream stdout = p.getInputStream();
		InputStreamReader in = new InputStreamReader(stdout);
		BufferedReader r = new BufferedReader(in);
		String line = "";
		while ((line = r.readLine()) != null)
		{
			UFM.logger.info("<Output> " + line);
		}
		r.close();
		p.getOutputStream().close();
		UFM.logger.info("External program for '" + jobName + "' terminated.");
	}

	/*******************************************************************************
	 * This class executes an external program in its own thread.
	 ******************************************************************************/
	class Runner implements Runnable
	{
		public Runner()
		{
			super();
		}

		/**
		 * An IOException is logged with its cause and ends the thread; other exceptions are not
		 * caught here.
		 */
		public void run()
		{
			UFM.logger.info("Starting a new thread to run the external program.");
			try
			{
				executeCmd();
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				if (ioe.getCause() != null)
				{
					UFM.logger.fatal(ioe.getCause().toString());
				}
			}
		}
	}
}
