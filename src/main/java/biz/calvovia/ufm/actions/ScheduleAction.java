package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.ScheduleObject;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.internal.messages.UpdateStatus;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.PastDateException;
import biz.calvovia.ufm.schedule.Holiday;
import biz.calvovia.ufm.schedule.Schedule;
import biz.calvovia.ufm.schedule.ScheduleEntry;
import biz.calvovia.ufm.schedule.ScheduleEventListener;
import biz.calvovia.ufm.schedule.ScheduleManager;
import biz.calvovia.ufm.xml.HolidayXml;
import biz.calvovia.ufm.xml.ScheduleXml;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jdom.JDOMException;

public class ScheduleAction extends FMAction
{
	// action variables
	private ScheduleObject     so = null;
	private Holiday []		   holidays = null;
	private MessageQueue       iq = null;

	public ScheduleAction(ScheduleObject o, MessageQueue q)
	{
		super(o.actionName);
		this.so = o;
		this.iq = q;
	}

	public int doWork()
	{
		SimpleDateFormat      sdf =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Schedule  []          schedules = null;
		String                scheduleName = null;
		String                holidayFilename;
		int                   result = 0;
		ScheduleXml           sxmlReader = null;
		HolidayXml            hxmlReader = null;
		DecimalFormat         df = new DecimalFormat("0000");
		
		this.so.printValues();
		
		ScheduleManager sm = new ScheduleManager();			

		sxmlReader = new ScheduleXml();
		sxmlReader.setProperties(this.so.paClass.actionProperties);
		
		try 
		{
			// A parse or read failure skips schedule setup and the wait loop below.
			sxmlReader.readXMLFile(this.so.xmlFile);
			schedules = sxmlReader.getSchedules();
			
			holidayFilename = sxmlReader.getHolidayFile();
			// The holiday file is optional; with no name set, no run is ever skipped.
			if (holidayFilename != null)
			{
				UFM.logger.info("     Holiday File         = " + holidayFilename);
				
				hxmlReader = new HolidayXml();
				hxmlReader.readXMLFile(holidayFilename);
				this.holidays = hxmlReader.getHolidays();
			}
			
			if (this.iq != null)
			{
				UpdateStatus us = new UpdateStatus("0", sdf.format(new Date()) + ", 0, " + this.so.toStringForStatusUpdate("Starting"));
				this.iq.addMessage(us);
			}
			
			for (int x=0; x < schedules.length; x++)
			{
				Schedule s = schedules[x];
				
				// Names are 1-based and four-digit padded, e.g. the first schedule is
				// Schedule_0001.
				scheduleName = "Schedule_" + df.format(x+1);
				UFM.logger.info("Schedule Action: " + scheduleName);
				s.printValues();
				// checkObject runs before addSchedule so a bad entry raises before it is
				// registered.
				s.checkObject();
				
				sm.addSchedule(scheduleName, s.minutes, s.hours, s.daysOfMonth, s.months, s.daysOfWeek, s.year, s.xmlFile, 
					new ScheduleEventListener()
					{
						public void handleEvent(ScheduleEntry entry)
						{
							SimpleDateFormat  sdf =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							
							boolean   goodToGo = true;
							String    event = "Schedule Action is starting: " + entry.getName() + " [" + entry.getFile() + "]";
							
							Calendar c = Calendar.getInstance();
							int day   = c.get(Calendar.DAY_OF_MONTH);
							// Calendar.MONTH is 0-based, January is 0, so holiday months are
							// compared in that form.
							int month = c.get(Calendar.MONTH);
							int year  = c.get(Calendar.YEAR);
							
							// go through each of the holidays
							if (ScheduleAction.this.holidays != null)
							{
								for (int x=0; x < ScheduleAction.this.holidays.length; x++)
								{
									Holiday h = ScheduleAction.this.holidays[x];
									
									// A -1 in any holiday field matches any value, so year -1,
									// month 11, day 25 skips that day every year.
									if ((h.year == -1 || h.year == year) && (h.month == -1 || h.month == month) && (h.day == -1 || h.day == day))
									{
										goodToGo = false;
										event = "Holiday: skipping: " + entry.getName() + " [" + entry.getFile() + "]";
									}								
								}
							}
							
							// post a status update for the event; a holiday is reported with status 4
							// and does not cause an execution of the UFM instance.
							if (ScheduleAction.this.iq != null)
							{
								int status = 0;
								if (goodToGo)
								{
									status = 0;
								}
								else
								{
									status = 4;
								}
								UpdateStatus us = new UpdateStatus(status + "", sdf.format(new Date()) + ", " + status + ", " + ScheduleAction.this.so.actionName + 
									", " + ScheduleAction.this.so.labelName + ", Schedule, Event="+event+",\n");
								ScheduleAction.this.iq.addMessage(us);
							}

							UFM.logger.info(event);
							if (goodToGo)
							{
								UFM   ufm = new UFM();
								ufm.setXmlFilename(entry.getFile());
								// Each event runs the named XML file in a new UFM instance, on the
								// thread that fires the event.
								ufm.doWork(CWConstants.ONE_PASS, false);
							}
						}
					});
			}
		}
		catch (PastDateException e) 
		{
			UFM.logger.fatal("PastDateException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			result = 8;
		} 
		catch (JDOMException e) 
		{
			UFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			result = 8;
		} 
		catch (IOException e) 
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			result = 8;
		}
		
		// The shutdown hook lets control-C, kill and OS shutdowns interrupt
		// the wait loop below so that the schedules can be stopped.
		Thread currentThread = Thread.currentThread();
		ShutdownThread shutdownThread = null;
		// Each call adds another hook that stays registered for the life of the JVM.
		if (result == 0)
		{
			shutdownThread = new ShutdownThread(currentThread);
			Runtime.getRuntime().addShutdownHook(shutdownThread);
		}

		// This is the main processing waiting loop.
		try 
		{
			// Only an interrupt, normally from the shutdown hook, ends this loop; the schedules
			// fire on other threads meanwhile. A failed setup does not wait.
			while(result == 0 && !currentThread.isInterrupted())
			{
				Thread.sleep(1000);
			}
		} 
		catch (InterruptedException e) 
		{
			UFM.logger.info("Watch wait loop was interrupted.");
		}
		
		if (sm != null)
		{
			// The schedules are stopped before the method returns, so no event starts after
			// cleanup.
			sm.removeAllSchedulesAndStop();
		}
		UFM.logger.info("Beginning cleanup to exit.");
		// Wakes the shutdown hook, which waits on this thread's monitor for the cleanup.
		synchronized (currentThread)
		{
			if (shutdownThread != null)
			{
				shutdownThread.done = true;
			}
			currentThread.notify();
		}

		if (this.so.onErrorFail == false)
		{
			result = 0;
		}
		return result;
	}
	
	/**
	 * Shutdown hook that interrupts the worker thread and waits on it so that we can exit gracefully.
	 */
	private static class ShutdownThread extends Thread
	{
		private Thread workerThread = null;
		private boolean done = false;

		public ShutdownThread(Thread w)
		{
			this.workerThread = w;
		}

		public void run()
		{
			UFM.logger.info("ScheduleAction: shutdown requested at " + new Date());					
			this.workerThread.interrupt();

			try 
			{
				synchronized(this.workerThread)
				{
					// This waits on the worker thread's monitor, which the worker notifies after its
					// cleanup, so the hook holds shutdown until cleanup is done; a cleanup that has
					// already finished is not waited for.
					while (!this.done)
					{
						this.workerThread.wait();
					}
				}
			}
			catch (InterruptedException ie) 
			{
				// do nothing
			}

			UFM.logger.info("ScheduleAction: shutdown at " + new Date());					
		}
	}}
