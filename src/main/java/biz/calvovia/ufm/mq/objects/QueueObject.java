/*
 * Pairs a queue name with an optional owning queue manager name; toString gives "QM1:Q1", "Q1", or
 * "" when both are null.
 */
package biz.calvovia.ufm.mq.objects;

/**
 * The Class QueueObject.
 */
public class QueueObject
{
	public String qName    = null;
	public String qMgrName = null;
	
	@Override
	public String toString()
	{
		String temp = "";
		
		if (this.qMgrName != null)
		{
			temp = this.qMgrName + ":";
		}
		
		if (this.qName != null)
		{
			temp = temp + this.qName;
		}
		
		return temp;
	}
}
