/*
 * Blocks the calling thread for the sum of the configured milliseconds, seconds, minutes and
 * hours; for example, 1 minute and 30 seconds give 90000 ms. An interrupt ends the sleep early
 * without error, and the result is always 0.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.SleepObject;

public class SleepAction extends FMAction
{
	// action variables
	private SleepObject so = null;

	public SleepAction(SleepObject o)
	{
		super(o.actionName);
		this.so = o;
	}

	public int doWork()
	{
		int result = 0;
		
		this.so.printValues();
		
		long ms = this.so.milliseconds + (this.so.seconds * 1000) + (this.so.minutes *1000 *60) + (this.so.hours *1000 *60 *60);
		
		try 
		{
			UFM.logger.info("Now sleeping for " + ms + " milliseconds.");
			Thread.sleep(ms);
		}
		catch (InterruptedException e) 
		{
			// we have been interrupted
		}
		
		if (this.so.onErrorFail == false)
		{
			result = 0;
		}
		return result;
	}
}
