package biz.calvovia.ufm.watch;

import biz.calvovia.ufm.action.objects.FMObject;

import java.util.ArrayList;

public abstract class Watch
{
	public ArrayList<FMObject> actionAL = null;
	
	protected String _completePathToTarget = null;
	
	/**
	 * Constructor for Watch.
	 * 
	 * @param completePathToTarget String
	 */
	public Watch(String completePathToTarget)
	{
		this._completePathToTarget = completePathToTarget;
	}
		
	/**
	 * Return the complete path/filename that is being watched.
	 * 
	 * @return String
	 */
	public String getPath()
	{
		return this._completePathToTarget;
	}

	/**
	 * Check for modifications.
	 *
	 * @return ArrayList Return a list of strings that represent the files that were found.
	 */
	public abstract ArrayList<String> check();
	
	/**
	 * Print all of the values of this watch object.
	 */
	public abstract void printValues();
	
	/**
	 * Reset this files timestamp so it can be reprocessed.
	 * 
	 * @param fileToReset String
	 */
	public abstract void resetLastModified(String fileToReset);
}
