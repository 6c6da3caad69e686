/*
 * Status action settings that add a time-to-live value to the inherited file and MQ settings. The
 * object serialises itself as a Status XML element wrapped around the parent's MQ tag, and as a
 * one-line status-update record.
 */
package biz.calvovia.ufm.mq.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.FMFileMQObject;
import biz.calvovia.ufm.objects.CWConstants;

import java.util.ArrayList;

public class StatusObject extends FMFileMQObject
{
	public int timeToLive = CWConstants.TIME_TO_LIVE_DEFAULT;
	
	@Override
	public void performTokenization()
	{
	}
    
	/**
	 * Check object.
	 */
	@Override
	public void checkObject()
	{
		// Zero or negative values fall back to the default instead of raising an error, so 0
		// becomes TIME_TO_LIVE_DEFAULT.
		if (this.timeToLive < 1)
		{
			this.timeToLive = CWConstants.TIME_TO_LIVE_DEFAULT;
		}
	}

	/**
	 * Print values.
	 */
	@Override
	public void printValues()
	{
		UFM.logger.info("     TimeToLive           = " + this.timeToLive);
	}
	
	/**
	 * toArrayList.
	 * 
	 * @return ArrayList String
	 */
	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> response = new ArrayList<String>();

        response.add("<Status timetolive=\"" + this.timeToLive + "\">" + LINE_SEPARATOR);
        
        ArrayList<String> mq = createMQTag();
        for (int x = 0; x < mq.size(); x++)
        {
            response.add(mq.get(x));
        }
        
        response.add("</Status>" + LINE_SEPARATOR);

		return response;
	}
    
	/**
	 * toStringForStatusUpdate.
	 * 
	 * @param runMode String
	 * @return String
	 */
	@Override
	public String toStringForStatusUpdate(String runMode)
	{
        // labelName comes from the parent class; for example, label "L1", run mode "TEST" and
        // time-to-live 30 give "Status, L1, TEST, <attribute>=30" plus the line separator.
        String response = "Status, " + this.labelName + ", " + runMode + ", " + CWConstants.TIME_TO_LIVE_ATTRIBUTE + "=" + this.timeToLive + LINE_SEPARATOR;

		return response;
	}
}
