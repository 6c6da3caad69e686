package biz.calvovia.ufm.handlers;

import biz.calvovia.ufm.UFM;

public class ShutdownThread extends Thread 
{
    private Thread workerThread = null;
	private String callerName = "";

	public ShutdownThread(String callerName, Thread thread) 
	{
		super();
		this.callerName = callerName;
		this.workerThread = thread;
	}

	public void run() 
	{		
		UFM.logger.info(callerName + ": Shutdown requested.");
		if (this.workerThread != null)
		{
			// Interrupting asks the worker to stop; the wait below then blocks until it has ended.
			workerThread.interrupt();
			try 
			{
				synchronized (workerThread)
				{
					// a worker that has already ended gives no more notice
					while (workerThread.isAlive())
					{
						// A terminating thread notifies its own monitor, waking this wait.
						workerThread.wait();
					}
				}
			} catch (InterruptedException e) 
			{
				//Nothing to do here - we already planned to exit
			}
		}
		UFM.logger.info(callerName + ": Shutting down.");
	}
}
