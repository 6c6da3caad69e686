package biz.calvovia.ufm.handlers;

import java.util.LinkedList;

/**
 * Holds named messages in first-in, first-out order. Add and take are synchronized, and getMessage
 * returns null when the queue is empty.
 */
public class MessageQueue
{
	private String qName = null;
	private LinkedList<Object> queue = new LinkedList<Object>();

	public MessageQueue(String qName)
	{
		super();
		this.qName = qName;
	}

	public String getQName()
	{
		return qName;
	}
	
	public int getSize()
	{
		return queue.size();
	}
	
	public synchronized void addMessage(Object msg)
	{
		queue.addLast(msg);
	}

	public synchronized Object  getMessage()
	{
		if (queue.isEmpty())
		{
			return null;
		}
		return queue.removeFirst();
	}
}
