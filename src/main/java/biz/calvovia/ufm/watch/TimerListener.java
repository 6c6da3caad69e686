package biz.calvovia.ufm.watch;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.handlers.WorkerThreadForPA;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.objects.CWConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This object provides the trigger and action listener.
 */
public class TimerListener implements ActionListener
{
	private Watch[] watch = null;
	private Hashtable<String,String> properties = null;
	private boolean working = false;
	private MessageQueue iq = null;
	
	/**
	 * Constructor for TimerListener.
	 * 
	 * @param watch Watch[]
	 * @param properties Hashtable
	 * @param iq MessageQueue
	 */
	public TimerListener(Watch[] watch, Hashtable<String,String> properties, MessageQueue iq)
	{
		this.watch = watch;
		this.properties = properties;
		this.iq = iq;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * If a watched file or directory contents has been modified,
	 * then launch a worker thread to process the observer's actions.
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{
		UFM.logger.debug("TimerListener: actionPerformed");
		
		// The flag is true only while found files are being handed to workers. It goes back to
		// false before the method returns, not when the workers finish.
		this.working = false;
		
		for (int i = 0; i < this.watch.length; i++)
		{
			ArrayList<String> foundFilesAL = this.watch[i].check();
			if (foundFilesAL.size() > 0)
			{
				UFM.logger.info("There is/are " + foundFilesAL.size() + " item(s).");
				this.working = true;
				
				for (int j = 0; j < foundFilesAL.size(); j++)
				{
					String filename = foundFilesAL.get(j);
					
					UFM.logger.info("Watched file found: " + filename);
					
					// Each worker gets its own copy of the properties, so the found-file token set
					// here does not leak between workers or into the shared table.
					Hashtable<String,String> props = (Hashtable<String,String>) this.properties.clone();
					props.put(CWConstants.WATCH_FOUND_FILE, filename);
					
					ArrayList<FMObject> tempArray = new ArrayList<FMObject>();
					// Actions are cloned per file so that concurrent workers never share action
					// objects.
					for (int k = 0; k < this.watch[i].actionAL.size(); k++)
					{
						FMObject fmo = this.watch[i].actionAL.get(k);						
						tempArray.add((FMObject)fmo.clone());						
					}
					
					WorkerThreadForPA worker = new WorkerThreadForPA(tempArray, props, this.watch[i], this.iq);
					worker.start();		
					
					try
					{
						// Spaces out the worker starts by 50 ms each. An interrupt only cuts this
						// pause short and is otherwise dropped.
						Thread.sleep(50L);
					}
					catch (InterruptedException e)
					{
						;
					}
				}

				UFM.logger.debug("TimerListener: actionPerformed: after try/catch");
			}
		}
		
		this.working = false;
		
		UFM.logger.debug("TimerListener: actionPerformed: end");
	}
	
	/**
	 * Return whether found files are currently being handed to worker threads.
	 * 
	 * @return boolean
	 */
	public boolean isWorking()
	{
		return this.working;
	}
}
