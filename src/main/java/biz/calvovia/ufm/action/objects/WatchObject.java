/*
 * Holds the settings of a Watch action: a poll interval in milliseconds and the array of Watch
 * entries it covers, which printValues logs in order. It has no tokens to replace, and its XML
 * rendering is an empty list.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.watch.Watch;

import java.util.ArrayList;

public class WatchObject extends FMObject 
{
	// poll interval in milliseconds
	public int pollInterval = 15000;
	public Watch[] watches = null;
	
	@Override
	public void performTokenization() 
	{
	}

	@Override
	public void checkObject()
	{
		// The limit is in milliseconds, so 1000 is one second, the unit the message uses.
		if (pollInterval < 1000)
		{
			throw new IllegalArgumentException("Error: The PollInterval attribute for the Watch Action cannot be less than 1.");
		}
	}

	@Override
	public void printValues()
	{
		// Integer division logs whole seconds: the default 15000 gives 15, and 1500 gives 1.
		// watches must be non-null before the loop runs.
		UFM.logger.info("     PollInterval         = " + (this.pollInterval / 1000));
		for (int i=0; i < watches.length; i++)
		{
			UFM.logger.info("     ---- Watching #" + (i+1) + " ----");
			watches[i].printValues();
		}
	}

	@Override
	public ArrayList<String> toStringArray() 
	{
		ArrayList<String> array = new ArrayList<String>();
		return array;
	}

	@Override
	public String toStringForStatusUpdate(String status) 
	{
		StringBuilder buf = new StringBuilder();
		buf.append("Watch");
		buf.append(", ");
		buf.append(labelName);
		buf.append(", ");
		buf.append(status);
		buf.append(", ");
		buf.append("pollinterval");
		buf.append("=");
		buf.append(this.pollInterval / 1000);
		buf.append(LINE_SEPARATOR);
		
		return buf.toString();
	}
}
