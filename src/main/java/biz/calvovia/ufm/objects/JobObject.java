package biz.calvovia.ufm.objects;

import java.util.ArrayList;

/**
 * Holds one job definition: the command, its parameters, the working directory and whether to
 * wait for the command, plus the name and label of the action that runs it.
 */
public class JobObject
{
	/**
	 * Each status update ends with the platform line separator, so it forms a line of its own.
	 */
	private static final String	LINE_SEPARATOR	= System.getProperty("line.separator");

	private String				name;
	private String				cmd;
	private ArrayList<String>	parms;
	private String				workingDirectory;
	private String				wait;
	private String				actionName;
	private String				actionLabel;

	/**
	 * Constructor
	 * 
	 * @param name the job name, or null
	 * @param cmd the command to run
	 * @param parms the command parameters, in order
	 * @param workingDirectory the working directory, or null for the current one
	 * @param wait "Y" (or any value starting with Y) to wait for the command
	 * @param actionName the name of the action that runs the job
	 * @param actionLabel the label of the action that runs the job
	 */
	public JobObject(String name, String cmd, ArrayList<String> parms, String workingDirectory, String wait,
					 String actionName, String actionLabel)
	{
		this.name = name;
		this.cmd = cmd;
		this.parms = parms;
		this.workingDirectory = workingDirectory;
		this.wait = wait;
		this.actionName = actionName;
		this.actionLabel = actionLabel;
	}

	/**
	 * @return true when the wait attribute starts with Y or y
	 */
	public boolean isWait()
	{
		// Only the upper-cased first character is compared with CWConstants.YES_FLAG. A null or
		// empty wait means no waiting.
		return (this.wait != null && this.wait.length() > 0 && 
				this.wait.toUpperCase().charAt(0) == CWConstants.YES_FLAG);
	}

	public String getCmd()
	{
		return this.cmd;
	}

	public String[] getParms()
	{
		// The array is new on every call, so changing it leaves the job's list as it is. parms
		// must not be null.
		return this.parms.toArray(new String[this.parms.size()]);
	}

	public String getWorkingDirectory()
	{
		return this.workingDirectory;
	}

	/**
	 * Status lines are comma separated: action, label, Execute, then the job values.
	 */
	public String toStringForStatusUpdate()
	{
		// A null name or directory prints as empty, while a null command or wait prints as "null".
		return this.actionName + ", " + this.actionLabel + ", Execute, " +
			   "name=" + (this.name == null ? "" : this.name) + ", " +
			   "command=" + this.cmd + ", " +
			   "parms=" + this.parms + ", " +
			   "directory=" + (this.workingDirectory == null ? "" : this.workingDirectory) + ", " +
			   "wait=" + this.wait + LINE_SEPARATOR;
	}
}
