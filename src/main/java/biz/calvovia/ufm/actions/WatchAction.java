package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.WatchObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.watch.TimerListener;

import java.util.Date;

import javax.swing.Timer;

public class WatchAction
	extends FMAction
{
	private WatchObject watchObject = null;
	private Timer timer = null;
	private TimerListener timerListener = null;
	private MessageQueue messageQueue = null;

	public WatchAction (WatchObject watchObject, MessageQueue messageQueue)
	{
		super(watchObject.actionName);
		
		this.watchObject = watchObject;
		this.messageQueue = messageQueue;
	}

	public int doWork()
	{
		int rc = 0;		
		Thread mainWaitThread = null;
		ShutdownThread shutdownThread = null;
		
		try
		{		
			this.watchObject.printValues();
			
			// The current thread is kept so the shutdown hook can interrupt it and then wait on
			// its monitor.
			mainWaitThread = Thread.currentThread();
			
			shutdownThread = new ShutdownThread(mainWaitThread);
			// On JVM shutdown the hook interrupts this thread, which ends the wait loop below and
			// starts cleanup.
			Runtime.getRuntime().addShutdownHook(shutdownThread);
			
			// Create the data store for the watch file(s).
			this.timerListener = new TimerListener(this.watchObject.watches, this.watchObject.paClass.actionProperties, this.messageQueue);
			
			// Now, create a timer which will be used to trigger movements.
			this.timer = new Timer(this.watchObject.pollInterval, this.timerListener);
			
			// Let's begin!!!!
			this.timer.start();
			
			try
			{
				// Wait here until this thread is interrupted.
				while (!mainWaitThread.isInterrupted())
				{
					// An interrupt during the sleep throws InterruptedException. An interrupt
					// between sleeps is caught by the loop test.
					Thread.sleep(1000L);
				}
			}
			catch (InterruptedException e)
			{				
				// This happens when the shutdown thread runs.
				UFM.logger.info("Watch wait loop was interrupted.");
			}

			UFM.logger.info("Beginning cleanup to exit.");
			
			// Let's stop the actions
			this.timer.stop();
			
			int loops = 0;
			
			// We don't want to just stop - there still may be some actions which are running.
			while (loops < 3 && this.timerListener.isWorking())
			{
				if (this.timerListener.isWorking())
				{
					try
					{
						Thread.sleep(1000L);
					}

					// we are interrupted - that's just fine - we're exiting anyway!
					catch (InterruptedException e)
					{ }
				}
				loops++;
			}
		}
		catch (Exception e)
		{
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				UFM.logger.fatal(e.getCause().toString());
			}			
            UFM.globalErrorText = e.getLocalizedMessage();
            rc = 99;           
		}
		finally
		{		
			UFM.logger.info("Sending notifiction.");
			
            // This runs in finally so the shutdown hook, which waits on this thread's monitor, is
            // woken even after an exception.
            if (mainWaitThread != null)
            {
                synchronized (mainWaitThread)
                {
                    shutdownThread.done = true;
                    mainWaitThread.notify();
                    UFM.logger.info("Sent notifiction.");
                }
            }
		}
		UFM.logger.info("All done - time to exit.");
		
        // When onErrorFail is false, any failure, including rc 99 from an exception, is reported
        // as 0.
        if (watchObject.onErrorFail == false)
        {
        	rc = 0;
        }
        
		return rc;
	}

	/**
	 * Interrupts the worker thread, then blocks on its monitor until the worker has done its
	 * cleanup, so JVM exit waits for it; a watch that has already ended is not waited for.
	 */
	private static class ShutdownThread extends Thread
	{
		private Thread workerThread;
		private boolean done = false;

		public ShutdownThread(Thread workerThread)
		{
			this.workerThread = workerThread;
		}

		public void run()
		{
			UFM.logger.info("WatchAction: Shutdown requested at " + new Date());

			// Signal the worker thread to stop and exit.
			workerThread.interrupt();
	
			// Now, wait until the worker thread signals that it is done.
			try
			{
				synchronized (workerThread)
				{
					while (!done)
					{
						workerThread.wait();
					}
				}
			}			
			catch (InterruptedException ie)
			{
				// Ignore this.
			}
			UFM.logger.info("WatchAction: Shutdown at " + new Date());
		}
	}	

}
