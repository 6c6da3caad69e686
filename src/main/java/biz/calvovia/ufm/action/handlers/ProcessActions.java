/*
 * Validates a list of action objects, then runs them one at a time by matching each object's
 * concrete type to an action class, stopping at the first nonzero return code. An instance made
 * from a StatusObject owns a status queue: it builds the MQ connection, starts an MQStatusUpdate
 * thread that reads an internal MessageQueue, and at the end of doWork posts an exit status and a
 * Quit message, then waits for that thread to stop. An instance made from a MessageQueue runs a
 * nested group on the caller's queue and leaves shutdown to the owner. The properties given to
 * doWork stay in a public field that handleDeletedWatchFoundFile reads together with the Watch set
 * through setWatchClass.
 */
package biz.calvovia.ufm.action.handlers;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.AppendObject;
import biz.calvovia.ufm.action.objects.ConvertObject;
import biz.calvovia.ufm.action.objects.CopyObject;
import biz.calvovia.ufm.action.objects.DecryptFileObject;
import biz.calvovia.ufm.action.objects.DeleteObject;
import biz.calvovia.ufm.action.objects.EchoObject;
import biz.calvovia.ufm.action.objects.EncryptFileObject;
import biz.calvovia.ufm.action.objects.ExecuteObject;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.action.objects.FtpObject;
import biz.calvovia.ufm.action.objects.HttpGetFileObject;
import biz.calvovia.ufm.action.objects.HttpPutFileObject;
import biz.calvovia.ufm.action.objects.IfObject;
import biz.calvovia.ufm.action.objects.LaunchObject;
import biz.calvovia.ufm.action.objects.LoopObject;
import biz.calvovia.ufm.action.objects.MQPutQuitObject;
import biz.calvovia.ufm.action.objects.MQReceiveObject;
import biz.calvovia.ufm.action.objects.MQSendObject;
import biz.calvovia.ufm.action.objects.MakeDirObject;
import biz.calvovia.ufm.action.objects.MergeObject;
import biz.calvovia.ufm.action.objects.MergeSortObject;
import biz.calvovia.ufm.action.objects.MoveObject;
import biz.calvovia.ufm.action.objects.ReEncodeObject;
import biz.calvovia.ufm.action.objects.RemoveDirObject;
import biz.calvovia.ufm.action.objects.RenameObject;
import biz.calvovia.ufm.action.objects.ReplaceTextObject;
import biz.calvovia.ufm.action.objects.SFtpObject;
import biz.calvovia.ufm.action.objects.ScheduleObject;
import biz.calvovia.ufm.action.objects.ScpObject;
import biz.calvovia.ufm.action.objects.SendEmailObject;
import biz.calvovia.ufm.action.objects.SleepObject;
import biz.calvovia.ufm.action.objects.SortObject;
import biz.calvovia.ufm.action.objects.SortUniqueObject;
import biz.calvovia.ufm.action.objects.SplitObject;
import biz.calvovia.ufm.action.objects.TarObject;
import biz.calvovia.ufm.action.objects.TouchObject;
import biz.calvovia.ufm.action.objects.UnTarObject;
import biz.calvovia.ufm.action.objects.UnZipObject;
import biz.calvovia.ufm.action.objects.UniqueObject;
import biz.calvovia.ufm.action.objects.WatchObject;
import biz.calvovia.ufm.action.objects.WriteTextObject;
import biz.calvovia.ufm.action.objects.ZipObject;
import biz.calvovia.ufm.actions.AppendAction;
import biz.calvovia.ufm.actions.ConvertAction;
import biz.calvovia.ufm.actions.CopyAction;
import biz.calvovia.ufm.actions.DecryptFileAction;
import biz.calvovia.ufm.actions.DeleteAction;
import biz.calvovia.ufm.actions.EchoAction;
import biz.calvovia.ufm.actions.EncryptFileAction;
import biz.calvovia.ufm.actions.ExecuteAction;
import biz.calvovia.ufm.actions.FtpAction;
import biz.calvovia.ufm.actions.HttpGetFileAction;
import biz.calvovia.ufm.actions.HttpPutFileAction;
import biz.calvovia.ufm.actions.IfAction;
import biz.calvovia.ufm.actions.LaunchAction;
import biz.calvovia.ufm.actions.LoopAction;
import biz.calvovia.ufm.actions.MQPutQuitAction;
import biz.calvovia.ufm.actions.MQReceiveAction;
import biz.calvovia.ufm.actions.MQSendAction;
import biz.calvovia.ufm.actions.MakeDirAction;
import biz.calvovia.ufm.actions.MergeAction;
import biz.calvovia.ufm.actions.MergeSortAction;
import biz.calvovia.ufm.actions.MoveAction;
import biz.calvovia.ufm.actions.ReEncodeAction;
import biz.calvovia.ufm.actions.RemoveDirAction;
import biz.calvovia.ufm.actions.RenameAction;
import biz.calvovia.ufm.actions.ReplaceTextAction;
import biz.calvovia.ufm.actions.SFtpAction;
import biz.calvovia.ufm.actions.ScheduleAction;
import biz.calvovia.ufm.actions.ScpAction;
import biz.calvovia.ufm.actions.SendEmailAction;
import biz.calvovia.ufm.actions.SleepAction;
import biz.calvovia.ufm.actions.SortAction;
import biz.calvovia.ufm.actions.SortUniqueAction;
import biz.calvovia.ufm.actions.SplitAction;
import biz.calvovia.ufm.actions.TarAction;
import biz.calvovia.ufm.actions.TouchAction;
import biz.calvovia.ufm.actions.UnTarAction;
import biz.calvovia.ufm.actions.UnZipAction;
import biz.calvovia.ufm.actions.UniqueAction;
import biz.calvovia.ufm.actions.WatchAction;
import biz.calvovia.ufm.actions.WriteTextAction;
import biz.calvovia.ufm.actions.ZipAction;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.internal.messages.NewStatus;
import biz.calvovia.ufm.internal.messages.Quit;
import biz.calvovia.ufm.internal.messages.UpdateStatus;
import biz.calvovia.ufm.mq.MQStatusUpdate;
import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.mq.objects.StatusObject;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.watch.Watch;
import biz.calvovia.ufm.xml.MQXml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.jdom.JDOMException;

/**
 * This class initiates processing of each UFM action in a list of actions.
 */
public class ProcessActions  
{
	/**
	 * Ends the NewStatus details line built in handleStatusQueue.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Null until doWork assigns it. It is public, so anything holding this instance can read it,
	 * including each action object through the paClass reference doWork sets.
	 */
	public Hashtable<String, String> actionProperties = null;

	/**
	 * Used only by handleDeletedWatchFoundFile.
	 */
	private Watch watchClass = null;
	/**
	 * Set only when handleStatusQueue gets far enough to start the thread; doWork polls it during
	 * shutdown.
	 */
	private MQStatusUpdate mqsu = null;
	/**
	 * Null when no StatusObject was given or when handleStatusQueue failed before creating the
	 * queue. Every use in this class checks for null first, and several actions receive it so they
	 * share the same queue.
	 */
	private MessageQueue iq = null;
	/**
	 * True only with the MessageQueue constructor. It marks an instance that does not own the
	 * queue, so doWork neither sends the exit messages nor waits for a status thread.
	 */
	private boolean internalActions = false;

	/**
	 * Used for nested groups. It reuses the caller's queue as is and starts no status thread.
	 */
	public ProcessActions(MessageQueue iq) 
	{
		this.iq = iq;
		this.internalActions = true;
	}
	
	/**
	 * With a null statusObject, iq stays null and no status messages are sent. Otherwise iq is
	 * whatever handleStatusQueue returns, which can be null if setup failed early.
	 */
	public ProcessActions(StatusObject statusObject) 
	{
		if (statusObject != null)
		{
			iq = handleStatusQueue(statusObject);
		}
	}
	
	/**
	 * Get the Internal Queue (iq) associated with MQStatusUpdate.
	 * 
	 * @return MessageQueue - The iq associated with MQStatusUpdate if it was set otherwise null.
	 */
	public MessageQueue getInternalQueue()
	{
		return iq;
	}

	/**
	 * Process a list of UFM actions.
	 * 
	 * @param actionAL - ArrayList of UFM actions to process.
	 * @param properties - Hashtable containing the properties to substitute into actions.
	 * 
	 * @return UFM RC
	 */
	public int doWork(ArrayList<FMObject> actionAL, Hashtable<String, String> properties)
	{
		// Saved before validation so that each action's tokenization step can reach it through
		// this instance.
		this.actionProperties = properties;
		// Each call creates its own formatter, because SimpleDateFormat is not thread-safe and
		// worker threads may run doWork at the same time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		int rc = 0;
		FMObject fmo = null;
		
		try
		{
			// First pass: every action is tokenized and checked before any of them runs. For a
			// list [Copy, Delete] where Delete fails its check, neither action runs and rc becomes
			// 16.
			for (int i=0; i < actionAL.size(); i++)
			{
				// fmo is declared outside the loop so the catch blocks can name the action that
				// failed.
				fmo = actionAL.get(i);
				// The back-reference must be set before performTokenization, which runs on the
				// object directly after.
				fmo.paClass = this;
				fmo.performTokenization();
				fmo.checkObject();
			}
		}
		catch (IllegalArgumentException e)
		{
			// The logged text and globalErrorText both start with the failing action's name.
			UFM.logger.fatal("IllegalArgumentException: " + fmo.actionName + " Action : " + e.getLocalizedMessage());
			UFM.globalErrorText = fmo.actionName + " Action : " + e.getLocalizedMessage();
			// A validation failure gives 16; the second pass then runs nothing, and the status
			// queue is still shut down at the end of doWork.
			rc = 16;
		}
		catch (Exception e)
		{
			// Any other validation failure is handled the same way, with rc 16.
			UFM.logger.fatal("Exception: " + fmo.actionName + " Action : " + e.getLocalizedMessage());
			UFM.globalErrorText = fmo.actionName + " Action : " + e.getLocalizedMessage();
			rc = 16;
		}
		
		// Only a nested group returns here; the owner of the status queue goes on to shut it down.
		if (rc != 0 && internalActions)
		{
			return rc;
		}
		
		try
		{			
			// Second pass: the rc == 0 condition stops the group at the first failure. With three
			// actions where the second returns 8, the third never runs and doWork returns 8.
			for (int i=0; i < actionAL.size() && 
						  rc == 0; i++)
			{
				// Cleared before each action so that an error text left by validation or by an
				// earlier action is not carried into this one.
				UFM.globalErrorText = null;
				
				fmo = actionAL.get(i);			
	
				// Each branch casts to the concrete object type and builds the matching action.
				// Branches that pass iq hand the shared queue to that action.
				if (fmo instanceof AppendObject)
				{
					AppendObject ao = (AppendObject) fmo;
					AppendAction as = new AppendAction(ao);
					rc = as.doWork();
				}
				else if (fmo instanceof ConvertObject)
				{
					ConvertObject co = (ConvertObject) fmo;
					ConvertAction ca = new ConvertAction(co);
					rc = ca.doWork();
				}
				else if (fmo instanceof CopyObject)
				{
					CopyObject co = (CopyObject) fmo;
					CopyAction ca = new CopyAction(co);
					rc = ca.doWork();
				}
				else if (fmo instanceof DecryptFileObject)
				{
					DecryptFileObject ddo = (DecryptFileObject) fmo;
					DecryptFileAction df = new DecryptFileAction(ddo);
					rc = df.doWork();
				}
				else if (fmo instanceof DeleteObject)
				{
					DeleteObject dlo = (DeleteObject) fmo;
					DeleteAction da = new DeleteAction(dlo);
					rc = da.doWork();
				}
				else if (fmo instanceof EchoObject)
				{
					EchoObject eo = (EchoObject) fmo;
					EchoAction ea = new EchoAction(eo);
					rc = ea.doWork();
				}
				else if (fmo instanceof EncryptFileObject)
				{
					EncryptFileObject efo = (EncryptFileObject) fmo;
					EncryptFileAction ef = new EncryptFileAction(efo);
					rc = ef.doWork();
				}
				else if (fmo instanceof ExecuteObject)
				{
					ExecuteObject eo = (ExecuteObject) fmo;
					ExecuteAction ea = new ExecuteAction(eo, iq);
					// Execute posts its own "Starting" status before it runs. It is also left out
					// of the generic completion update below.
					if (iq != null)
					{
						iq.addMessage(new UpdateStatus("0", sdf.format(new Date()) + ", 0, " + 
				    	        			                          eo.toStringForStatusUpdate("Starting")));
					}
					rc = ea.doWork();					
				}
				else if (fmo instanceof FtpObject)
				{
					FtpObject fo = (FtpObject) fmo;
					FtpAction fa = new FtpAction(fo, iq);
					rc = fa.doWork();
				}
				else if (fmo instanceof HttpGetFileObject)
				{
					HttpGetFileObject hgfo = (HttpGetFileObject) fmo;
					HttpGetFileAction hgfa = new HttpGetFileAction(hgfo);
					rc = hgfa.doWork();
				}
				else if (fmo instanceof HttpPutFileObject)
				{
					HttpPutFileObject hpfo = (HttpPutFileObject) fmo;
					HttpPutFileAction hpfa = new HttpPutFileAction(hpfo);
					rc = hpfa.doWork();
				}
				else if (fmo instanceof IfObject)
				{
					IfObject io = (IfObject) fmo;
					IfAction ia = new IfAction(io, iq);
					rc = ia.doWork();
				}
				else if (fmo instanceof LaunchObject)
				{
					LaunchObject lo = (LaunchObject) fmo;
					LaunchAction la = new LaunchAction(lo);					
					rc = la.doWork();
				}
				else if (fmo instanceof LoopObject)
				{
					LoopObject lo = (LoopObject) fmo;
					LoopAction la = new LoopAction(lo, iq);
					rc = la.doWork();
				}
				else if (fmo instanceof MakeDirObject)
				{
					MakeDirObject mdo = (MakeDirObject) fmo;
					MakeDirAction mda = new MakeDirAction(mdo);
					rc = mda.doWork();
				}
				else if (fmo instanceof MergeObject)
				{
					MergeObject mo = (MergeObject) fmo;				
					MergeAction ma = new MergeAction(mo);					
					rc = ma.doWork();
				}
				else if (fmo instanceof MergeSortObject)
				{
					MergeSortObject mso = (MergeSortObject) fmo;
					MergeSortAction msa = new MergeSortAction(mso);
					rc = msa.doWork();
				}
				else if (fmo instanceof MoveObject)
				{
					MoveObject mo = (MoveObject) fmo;
					MoveAction ma = new MoveAction(mo);
					rc = ma.doWork();
				}
				else if (fmo instanceof MQPutQuitObject)
				{
					MQPutQuitObject mpqo = (MQPutQuitObject) fmo;
					MQPutQuitAction mpqa = new MQPutQuitAction(mpqo);
					rc = mpqa.doWork();
				}
				else if (fmo instanceof MQReceiveObject)
				{
					MQReceiveObject mo = (MQReceiveObject) fmo;					
					MQReceiveAction mra = new MQReceiveAction(mo, iq);					
					rc = mra.doWork();
				}
				else if (fmo instanceof MQSendObject)
				{
					MQSendObject mo = (MQSendObject) fmo;					
					MQSendAction ma = new MQSendAction(mo, iq);					
					rc = ma.doWork();
				}
				else if (fmo instanceof ReEncodeObject)
				{
					ReEncodeObject reo = (ReEncodeObject) fmo;
					ReEncodeAction rea = new ReEncodeAction(reo);
					rc = rea.doWork();
				}
				else if (fmo instanceof RemoveDirObject)
				{
					RemoveDirObject rdo = (RemoveDirObject) fmo;
					RemoveDirAction rda = new RemoveDirAction(rdo);
					rc = rda.doWork();
				}
				else if (fmo instanceof RenameObject)
				{
					RenameObject ro = (RenameObject) fmo;
					RenameAction ra = new RenameAction(ro);
					rc = ra.doWork();
				}
				else if (fmo instanceof ReplaceTextObject)
				{
					ReplaceTextObject rto = (ReplaceTextObject) fmo;
					ReplaceTextAction rta = new ReplaceTextAction(rto);
					rc = rta.doWork();
				}
				else if (fmo instanceof ScheduleObject)
				{
					ScheduleObject so = (ScheduleObject) fmo;
					ScheduleAction sa = new ScheduleAction(so, iq);
					rc = sa.doWork();
				}
				else if (fmo instanceof ScpObject)
				{
					ScpObject so = (ScpObject) fmo;
					ScpAction sa = new ScpAction(so, iq);
					rc = sa.doWork();
				}
				else if (fmo instanceof SendEmailObject)
				{
					SendEmailObject seo = (SendEmailObject) fmo;
					SendEmailAction se = new SendEmailAction(seo, iq);					
					rc = se.doWork();
				}
				else if (fmo instanceof SFtpObject)
				{
					SFtpObject so = (SFtpObject) fmo;
					SFtpAction sa = new SFtpAction(so, iq);
					rc = sa.doWork();
				}
				else if (fmo instanceof SleepObject)
				{
					SleepObject so = (SleepObject) fmo;
					SleepAction sa = new SleepAction(so);
					rc = sa.doWork();
				}
				else if (fmo instanceof SortObject)
				{
					SortObject so = (SortObject) fmo;
					SortAction sa = new SortAction(so);
					rc = sa.doWork();
				}
				else if (fmo instanceof SortUniqueObject)
				{
					SortUniqueObject suo = (SortUniqueObject) fmo;
					SortUniqueAction sua = new SortUniqueAction(suo);
					rc = sua.doWork();
				}
				else if (fmo instanceof SplitObject)
				{
					SplitObject so = (SplitObject) fmo;
					SplitAction sa = new SplitAction(so);					
					rc = sa.doWork();
				}
				else if (fmo instanceof TarObject)
				{
					TarObject to = (TarObject) fmo;
					TarAction ta = new TarAction(to);
					rc = ta.doWork();
				}
				else if (fmo instanceof TouchObject)
				{
					TouchObject to = (TouchObject) fmo;
					TouchAction ta = new TouchAction(to);
					rc = ta.doWork();
				}
				else if (fmo instanceof UniqueObject)
				{
					UniqueObject uo = (UniqueObject) fmo;
					UniqueAction ua = new UniqueAction(uo);
					rc = ua.doWork();
				}
				else if (fmo instanceof UnTarObject)
				{
					UnTarObject uto = (UnTarObject) fmo;
					UnTarAction uta = new UnTarAction(uto);
					rc = uta.doWork();
				}
				else if (fmo instanceof UnZipObject)
				{
					UnZipObject zo = (UnZipObject) fmo;
					UnZipAction za = new UnZipAction(zo);
					rc = za.doWork();
				}
				else if (fmo instanceof WatchObject)
				{
					WatchObject wo = (WatchObject) fmo;					
					WatchAction wa = new WatchAction(wo, iq);
					// Watch likewise posts a "Starting" status before its action runs.
					if (iq != null)
					{
						iq.addMessage(new UpdateStatus("0", sdf.format(new Date()) + ", 0, " + 
				    	        			                          wo.toStringForStatusUpdate("Starting")));
					}
					rc = wa.doWork();					
				}
				else if (fmo instanceof WriteTextObject)
				{
					WriteTextObject wfo = (WriteTextObject) fmo;
					WriteTextAction wa = new WriteTextAction(wfo);
					rc = wa.doWork();
				}
				else if (fmo instanceof ZipObject)
				{
					ZipObject zo = (ZipObject) fmo;
					ZipAction za = new ZipAction(zo);
					rc = za.doWork();
				}
				else
				{
					UFM.logger.fatal("Unknown action selected: " + fmo.toString());
					// An object of a type no branch handles gets rc 99, which ends the loop. It is
					// still recorded and still reported below.
					rc = 99;
				}

				// Records the object in the global map under label and action name, so labelName
				// "L1" with actionName "Copy" gives the key "L1_Copy". A later action with the
				// same key replaces the earlier entry.
				UFM.actionObjectValues.put(fmo.labelName + "_" + fmo.actionName, fmo);

				if (iq != null)
				{
					// Execute, MQSend and MQReceive get no generic completion update here. Every
					// other type gets one after each run.
					if (fmo instanceof ExecuteObject ||
						fmo instanceof MQSendObject  ||
						fmo instanceof MQReceiveObject)
					{
						;
					}
					else
					{
						// The code field is rc as text. For rc 8 the message is "8" with
						// "<timestamp>, 8, " followed by the object's status fields, using the
						// "??" marker.
						iq.addMessage(new UpdateStatus(rc + "", sdf.format(new Date()) + ", " + 
						                                       rc + ", " + 
						                                       fmo.toStringForStatusUpdate("??")));
					}
				}
				// Only logs the failure; the loop condition is what ends the group.
				if (rc != 0)
				{
					UFM.logger.fatal("Error condition found - UFM will not continue with the current group of Actions.");
				}
			}
		}
		catch (Exception e)
		{
			// An exception thrown by an action forces rc 16. An Error status is then sent even for
			// the three types that the completion update skips.
			UFM.logger.fatal("Exception: " + fmo.actionName + " Action : " + e.getLocalizedMessage());
			rc = 16;
			if (iq != null)
			{
				iq.addMessage(new UpdateStatus(rc + "", sdf.format(new Date()) + ", " + 
						                                rc + ", " + 
						                                fmo.toStringForStatusUpdate("Error")));
			}
		}
		
		// Only the owning instance shuts the status path down. The exit status is added before
		// Quit, and the wait that follows keeps doWork from returning while the status thread
		// still runs.
		if (internalActions == false)
		{
			if (iq != null)
			{
				// Fields, in order: rc, timestamp, rc, two empty fields, "Exiting", and an empty
				// last field.
				iq.addMessage(new UpdateStatus(rc + "", sdf.format(new Date()) + ", " + 
		                                                rc + ", " + 
		                                                "" + ", " +  
		                                                "" + "," +  
		                                                "Exiting" + ", " +
		                                                ""));
			}
			
			if (iq != null)
			{
				iq.addMessage(new Quit());
			}
           
			if (mqsu != null)
			{
				// Polls every 250 ms with no timeout. An interrupt is ignored and polling goes on,
				// so doWork blocks until the status thread reports it has stopped.
				while (mqsu.isRunning())
				{
					try
					{
						Thread.sleep(250);
					}
					catch (InterruptedException e) 
					{}
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Initialize the Status Update Queue
	 */
	private MessageQueue handleStatusQueue(StatusObject statusObject) 
	{
		// Steps: build the MQ object, check the queue manager, create the internal queue, validate
		// the StatusObject, start the update thread, then post a NewStatus describing this host
		// and run.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");		
		MessageQueue result = null;
		String details = "";
		
		try 
		{
			// With an XML file, the MQ settings come from that file. Otherwise they come from the
			// queue manager name, queue and CCDT file fields.
			if (statusObject.mqXMLFile != null)
			{
			    MQXml xml = new MQXml(statusObject.qMgrName, statusObject.qObject, statusObject.CCDTFile);
				xml.readXMLFile(statusObject.mqXMLFile);
				statusObject.mqo = xml.getMQObject();
			}
			else
			{
				statusObject.mqo = new MQObject(statusObject.qMgrName, statusObject.qObject, statusObject.CCDTFile);
			}
			statusObject.mqo.checkQM();
			// The internal queue is named after the MQ queue, so qName "STATUS.Q" gives
			// "STATUS.Q_IQ".
			result = new MessageQueue(statusObject.mqo.qObject.qName + "_IQ");
			UFM.logger.info("Status Queue Information:");
			statusObject.mqo.DumpUserParms();
			
			statusObject.checkObject();
			statusObject.printValues();
			
			// The time to live and the internal queue are set before start() so the thread has
			// both when it begins.
			mqsu = new MQStatusUpdate(statusObject.mqo);
			mqsu.setTimeToLive(statusObject.timeToLive);			
			mqsu.setIQ(result);
			mqsu.start();
			
			try
			{
				// Host name and host address each have their own try block. If one lookup fails,
				// only its field is left empty and the comma-separated field count stays the same.
				details += InetAddress.getLocalHost().getHostName() + ", ";
			}
			catch (UnknownHostException e)
			{
				details += ", ";
			}
			
			try
			{
				details += InetAddress.getLocalHost().getHostAddress() + ", ";
			}
			catch (UnknownHostException e)
			{
				details += ", ";
			}
			
			// Resulting layout: host, address, OS name, user name, 0, version, XML file name, then
			// a line separator.
			details += System.getProperty("os.name") + ", " +
			           System.getProperty("user.name") + ", 0, " +
			           CWConstants.VERSION + ", " +
			           UFM.getXmlFilename() + LINE_SEPARATOR;
			
			// The first message on a new queue is NewStatus; doWork later adds UpdateStatus and
			// Quit messages.
			result.addMessage(new NewStatus(sdf.format(new Date()) + ", " + details));
		}
		catch (IOException e)
		{
			// Each catch only logs the error and sets globalErrorText. The method still returns
			// result, which is null if the failure came before the queue was created and the queue
			// otherwise, even if the update thread was never started.
			UFM.logger.fatal("IOException: " + e.getMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
		}
		catch (JDOMException e) 	
		{
			UFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				UFM.logger.fatal(e.getCause().toString());
			}
			UFM.globalErrorText = e.getLocalizedMessage();
		}
		catch (Exception e)
		{
			UFM.logger.fatal(e.getLocalizedMessage());
			if (e.getCause() != null)
			{
				UFM.logger.fatal(e.getCause().toString());
			}
			UFM.globalErrorText = e.getLocalizedMessage();
		}
		
		return result;
	}
	
	/**
	 * Set the Watch class into the ProcessActions object.
	 * 
	 * @param wc - Watch - Watch object instance.
	 */
	public void setWatchClass(Watch wc)
	{
		// Kept only for handleDeletedWatchFoundFile.
		watchClass = wc;
	}
	
	/**
	 * If a Watch class is set and a watch found file property exists,
	 * reset the Watch class's last modified entry for that file.
	 */
	public void handleDeletedWatchFoundFile()
	{
		if (watchClass != null)
		{
	    	// Reads actionProperties, which doWork sets, so doWork must have run before this is
	    	// called with a Watch set. The key is looked up in the properties of the most recent
	    	// doWork call.
	    	if (actionProperties.containsKey(CWConstants.WATCH_FOUND_FILE))
	    	{
	    		String foundFile = actionProperties.get(CWConstants.WATCH_FOUND_FILE);
	    		UFM.logger.debug("Removing Watch Found File Key " + CWConstants.WATCH_FOUND_FILE +
	    				         " with value of '" + foundFile + "'");

	    		// Resets the Watch's last-modified entry for the found file path held in the
	    		// properties.
	    		watchClass.resetLastModified(foundFile);
	    	}
	    }
	}
}
