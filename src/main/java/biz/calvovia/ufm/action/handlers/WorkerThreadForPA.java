package biz.calvovia.ufm.action.handlers;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.watch.Watch;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Runs one group of actions on its own thread, sharing an existing status queue.
 */
public class WorkerThreadForPA 
	extends Thread 
{
	public ArrayList<FMObject> actionAL = null;
	private Hashtable<String, String> properties = null;
	private Watch watchClass = null;
	private MessageQueue iq = null;
	
	/**
	 * Instantiate a worker thread for Process Actions.
	 * 
	 * @param actionAL - Actions to process in this thread.
	 * @param properties - Active properties in this thread.
	 * @param iq - MessageQueue
	 */
	public WorkerThreadForPA(ArrayList<FMObject> actionAL, Hashtable<String, String> properties, MessageQueue iq)
	{
		super();
		this.actionAL = actionAL;
		this.properties = properties;		
		this.iq = iq;
	}
	
	/**
	 * Instantiate a worker thread for Process Actions.
	 * 
	 * @param actionAL - Actions to process in this thread.
	 * @param properties - Active properties in this thread.
	 * @param watchClass - Watch - Watch module passed on to ProcessActions.
	 * @param iq - MessageQueue
	 */
	public WorkerThreadForPA(ArrayList<FMObject> actionAL, Hashtable<String, String> properties,  Watch watchClass, MessageQueue iq)
	{
		super();
		this.actionAL = actionAL;
		this.properties = properties;		
		this.watchClass = watchClass;
		this.iq = iq;
	}
	
	/**
	 * Process the actions.
	 */
	public void run()
	{
		UFM.logger.debug("WorkerThreadForPA starting.");
		
		// Uses the queue constructor, so this ProcessActions never sends Quit or waits. The queue
		// owner shuts it down.
		ProcessActions pa = new ProcessActions(iq);
		if (watchClass != null)
		{
			pa.setWatchClass(watchClass);
		}
		// The return code is dropped. Callers see failures only through logging and status
		// messages.
		pa.doWork(actionAL, properties);
	}
}
