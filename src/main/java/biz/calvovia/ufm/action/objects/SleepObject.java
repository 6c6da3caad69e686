/*
 * Holds a sleep duration split into hours, minutes, seconds and milliseconds, all starting at
 * zero. checkObject bounds each part separately. Both serializers write only the non-zero parts,
 * from hours down to milliseconds. There are no string fields, so tokenization does nothing.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;

import java.util.ArrayList;

public class SleepObject extends FMObject
{
	public int milliseconds;
	public int seconds;
	public int minutes;
	public int hours;
	
	public SleepObject()
	{
		super();
		
		this.milliseconds = 0;
		this.seconds      = 0;
		this.minutes      = 0;
		this.hours        = 0;
	}

	public void performTokenization()
	{
		// No tokens to replace here
	}

	/**
	 * Every field is held under its own clock limit, so 90 seconds must be written as minutes=1
	 * and seconds=30.
	 */
	public void checkObject()
	{
		if ((this.milliseconds < 0) || (this.milliseconds > 999))
		{
			throw new IllegalArgumentException("Error: The milliseconds value is invalid. Use a number between 0 and 999.");
		}
		if ((this.seconds < 0) || (this.seconds > 59))
		{
			throw new IllegalArgumentException("Error: The seconds value is invalid. Use a number between 0 and 59.");
		}
		if ((this.minutes < 0) || (this.minutes > 59))
		{
			throw new IllegalArgumentException("Error: The minutes value is invalid. Use a number between 0 and 59.");
		}
		if ((this.hours < 0) || (this.hours > 23))
		{
			throw new IllegalArgumentException("Error: The hours value is invalid. Use a number between 0 and 23.");
		}
	}
	
	public void printValues()
	{
		UFM.logger.info("     Hours                = "+ this.hours);
		UFM.logger.info("     Minutes              = "+ this.minutes);
		UFM.logger.info("     Seconds              = "+ this.seconds);
		UFM.logger.info("     MilliSeconds         = "+ this.milliseconds);
	}
	
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> sb = new ArrayList<String>();
		
		// Each non-zero part adds name="value" plus a trailing space. For hours 1 and seconds 30
		// the result is <Sleep hours="1" seconds="30" />, and with all parts zero it is <Sleep />.
		String line = "";
		if (this.hours != 0)
		{
			line += "hours=\""+this.hours+"\"" +" ";
		}
		if (this.minutes != 0)
		{
			line += "minutes=\""+this.minutes+"\"" +" ";
		}
		if (this.seconds != 0)
		{
			line += "seconds=\""+this.seconds+"\"" +" ";
		}
		if (this.milliseconds != 0)
		{
			line += "milliseconds=\""+this.milliseconds+"\"" +" ";
		}
		sb.add("<Sleep " +line+"/>"+LINE_SEPARATOR);
	
		return sb;
	}
	
	public String toStringForStatusUpdate(String status)
	{
		// Starts with the type, the label and the type again, then appends name=value followed by
		// a comma and a space for each non-zero part. So hours 1 with label lbl gives Sleep, lbl,
		// Sleep, hours=1, with that trailing comma before LINE_SEPARATOR.
		String line = "Sleep" +"," +" " +this.labelName +"," +" "
			+"Sleep" +"," +" ";
		if (this.hours != 0)
		{
			line += "hours" +"=" +this.hours +"," +" ";
		}
		if (this.minutes != 0)
		{
			line += "minutes" +"=" +this.minutes +"," +" ";
		}
		if (this.seconds != 0)
		{
			line += "seconds" +"=" +this.seconds +"," +" ";
		}
		if (this.milliseconds != 0)
		{
			line += "milliseconds" +"=" +this.milliseconds +"," +" ";
		}
		
		return line +LINE_SEPARATOR;
	}
}
