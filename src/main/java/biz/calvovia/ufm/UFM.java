/*
 * Starts a workflow run: it picks the workflow XML file name from the command line, may guard the
 * run with a lock file, then reads that file and passes its actions and properties to
 * ProcessActions. The file name can be the default ufm.xml, the first argument, a value looked up
 * in a service properties file, or a name carried by an MQ trigger message; each path stores it in
 * the static xmlFilename, which doWork reads later. When the actions return nonzero or any
 * exception is caught, handleOnError runs the configured on-error job and/or email. A shutdown
 * hook deletes the lock file, but only when processLock shows this run created it.
 */
package biz.calvovia.ufm;

import biz.calvovia.ufm.action.handlers.ProcessActions;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.action.objects.OnErrorObject;
import biz.calvovia.ufm.actions.SendEmailAction;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.handlers.RunJob;
import biz.calvovia.ufm.mq.MQTrigger;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.UFMException;
import biz.calvovia.ufm.other.GeneralInfo;
import biz.calvovia.ufm.xml.UFMXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

public class UFM {
    private static final String UFM_XML_FILENAME = "ufm.xml";
    public  static final String WHO_AM_I = "UFM";

    public static Logger logger = Logger.getLogger(WHO_AM_I);
    /**
     * Static, so the instance setter and the static main both write the value that doWork reads.
     */
    private static String xmlFilename = null;
    /**
     * Set to the exception message in each catch of doWork before handleOnError passes it to the
     * error job; doWork does not set it when the actions merely return nonzero.
     */
    public static String globalErrorText = null;
    
    public static Hashtable<String, FMObject> actionObjectValues = new Hashtable<String, FMObject>();
    
    /**
     * Lock file path taken from the second argument; processLock becomes true only when this run
     * created that file, so the shutdown hook never deletes a file it only found.
     */
    public static String processFileLock = null;
    public static boolean processLock = false;
    
    public static boolean useFileLocking = true;
    
    /**
     * Get the workflow XML file name
     * 
     * @return String
     */
    public static String getXmlFilename() {
        return xmlFilename;
    }
    
    /**
     * Set the workflow XML file name
     * 
     * @param xmlFilename
     */    
    public void setXmlFilename(String xmlFilename) {
        // Writes the static field, so the value is shared by every instance and by main.
        UFM.xmlFilename = xmlFilename;
    }
    
    /**
     * Process command line parameters
     * 
     * @param args
     */
    public static void main(String[] args) {
        UFM ufm = new UFM();
        
        int main_rc = 0;
        // ONE_PASS is the default and TRIGGERED is set only for a trigger message.
        char mode = CWConstants.ONE_PASS;
        boolean runUFM = true;
        boolean isService = false;
        
        // More than three arguments logs usage and exits with 99 before any lock or service
        // handling, so a service run ends with 99 here, not 0.
        if (args.length > 3) {
            GeneralInfo.DumpHeader();
            logger.fatal("Invalid number of command-line parameters");
            ufm.usage();
            main_rc = 99;
            System.exit(main_rc);
        } else if (args.length == 0) {
            xmlFilename = UFM_XML_FILENAME;
        } else {
            // isService also forces the exit code to 0 at the end, whatever doWork returns.
            if ("WindowsService".equals(args[0])) {
                isService = true;
                xmlFilename = ufm.handleServiceStartup();
            } else if (ufm.isTrigger(args)) {
                mode = CWConstants.TRIGGERED;
            } else {
                xmlFilename = args[0];
            }
        }
        
        // The lock applies only with exactly three arguments; parseBoolean gives true only for
        // "true" in any case, so "TRUE" selects inverse locking and "yes" does not.
        if (args.length == 3) {
            processFileLock = args[1];
            File f = new File(processFileLock);
            
            boolean isInverseLock = Boolean.parseBoolean(args[2].toLowerCase());
            
            // Four cases: file present and inverse, run; present and normal, stop; absent and
            // inverse, stop; absent and normal, create the file and run.
            if ((f.exists() == true) && (isInverseLock == true)) {
                runUFM = true;
            } else if ((f.exists() == true) && (isInverseLock == false)) {
                runUFM = false;
                logger.info("UFM is now ending as another instance is running.");
            } else if ((f.exists() == false) && (isInverseLock == true)) {
                runUFM = false;
                logger.info("UFM is now ending a lock file does not exist and inverse locking is enabled.");
            } else {
                try {
                    // createNewFile returns false if the file appeared after the exists check, so
                    // a second instance that loses that race does not run.
                    if (f.createNewFile() == true) {
                        logger.info("Process lock file "+processFileLock+" created");
                        processLock = true;
                        runUFM = true;
                    } else {
                        runUFM = false;
                        logger.fatal("Cannot create file for process lock: " + processFileLock);
                    }
                } catch (IOException e) {
                    runUFM = false;
                    logger.fatal("IOException: " + e.getLocalizedMessage());
                    if (e.getCause() != null) {
                        logger.fatal(e.getCause().toString());
                    }
                }
            }
        }
        
        if (runUFM == true) {
            // Registered only when the workflow runs; the System.exit call below starts it.
            Runtime.getRuntime().addShutdownHook(new ShutdownThread());
            // Passing true prints the header and global values after the XML file has been parsed.
            main_rc = ufm.doWork(mode, true);
        }

        logger.info("UFM is now ending.");
        
        // A service always exits 0, e.g. a doWork result of 99 still becomes exit code 0.
        if (isService == true) {
            main_rc = 0;
        }

        System.exit(main_rc);
    }
    
    /**
     * Do work
     * 
     * @param mode
     * @param dumpHeader
     * @return int
     */
    public int doWork(char mode, boolean dumpHeader) {
        int main_rc = 0;
        // Declared outside the try so the catch blocks can pass whatever was loaded; if
        // readXMLFile throws, all three stay null and handleOnError only logs.
        Hashtable<String, String> properties = null;
        OnErrorObject oeo = null;
        MessageQueue mq = null;
        
        try {
            UFMXml fileProperties = new UFMXml();
            fileProperties.setLogger(logger);
            // Must come before every fileProperties getter below, which read the parsed content.
            fileProperties.readXMLFile(xmlFilename);                      
            if (dumpHeader == true) {
                GeneralInfo.DumpHeader();
            }
            logger.info(WHO_AM_I +" has processed " + xmlFilename);
            
            oeo = fileProperties.getOnError();
            properties = fileProperties.getProperties();
            
            if (dumpHeader == true) {
                GeneralInfo.GlobalValues(fileProperties.getProperties());
            }
            
            // The internal queue is captured before running the actions so handleOnError can reuse
            // it for its job or email.
            ProcessActions pa = new ProcessActions(fileProperties.getStatusObject());
            mq = pa.getInternalQueue();
            main_rc = pa.doWork(fileProperties.getActions(), properties);

            logger.info("");
            // The nonzero result from the actions is returned unchanged; it is not replaced with
            // 99.
            if (main_rc != 0) {
                handleOnError(oeo, properties, mq);
            }
        } catch (JDOMException e) {
            logger.fatal("JDOMException: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
            
            globalErrorText = e.getLocalizedMessage();
            handleOnError(oeo, properties, mq);
            main_rc = 99;
        } catch (FileNotFoundException e) {
            logger.fatal("FileNotFoundException: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
            
            globalErrorText = e.getLocalizedMessage();
            handleOnError(oeo, properties, mq);
            main_rc = 99;
        } catch (IOException e) {
            logger.fatal("IOException: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
            
            globalErrorText = e.getLocalizedMessage();
            handleOnError(oeo, properties, mq);
            main_rc = 99;
        } catch (Exception e) {
            logger.fatal("Exception: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
            
            globalErrorText = e.getLocalizedMessage();
            handleOnError(oeo, properties, mq);
            main_rc = 99;
        }
        
        return main_rc;
    }
    
    /**
     * Handle error
     * 
     * @param oeo
     * @param properties
     * @param mq
     */
    private void handleOnError(OnErrorObject oeo, 
                               Hashtable<String, String> properties,
    		                   MessageQueue mq) {
        // Runs both configured actions when present, the execute action first and then the email.
        // Its own failures are only logged, so the caller's return code stays as it was.
        logger.fatal("UFM Workflow XML file is abnormally terminating.");

        try {
            if (oeo != null) {
                if (oeo.eo != null) {
                    logger.fatal("OnError 'Execute Action' is now being performed.");
                    RunJob rj = new RunJob(mq);
                    // The error job gets the saved exception text and the workflow properties, or
                    // a null text when the failure was only a nonzero result.
                    rj.launch(oeo.eo.xmlFile, globalErrorText, properties, "", "");
                }
                if (oeo.seo != null) {
                    logger.fatal("OnError 'SendEmail Action' is now being performed.");
                    SendEmailAction sea = new SendEmailAction(oeo.seo, mq);
                    sea.doWork();
                }                
            }
        } catch (JDOMException e) {
            logger.fatal("JDOMException: OnError: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
        } catch (FileNotFoundException e) {
            logger.fatal("FileNotFoundException: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
        } catch (IOException e) {
            logger.fatal("IOException: OnError: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
        }
    }
    
    /**
     * Returns true only when MQTrigger parses the argument, and sets xmlFilename on the way.
     * TriggerData is checked after UserData, so when both are nonempty TriggerData wins. When the
     * constructor throws, the error is logged, xmlFilename is left unchanged and false is
     * returned.
     */
    private boolean isTrigger(String[] args) {
        boolean isTrigger = false;

        // an MQ trigger message (TMC) passed as the first argument
        if (((args.length == 1) || (args.length == 2))
            && (args[0].length() >= CWConstants.MQTMC_V1_LENGTH)
            && (args[0].startsWith("TMC "))) {
            try {
                MQTrigger trigger = new MQTrigger(args[0]);            
                // With both the user data and the trigger data empty, ufm.xml runs, as with no argument.
                xmlFilename = UFM_XML_FILENAME;
                if (!"".equals(trigger.getUserData())) {
                    xmlFilename = trigger.getUserData();
                    logger.info("UserData="+xmlFilename);
                }
                if (!"".equals(trigger.getTriggerData())) {
                    xmlFilename = trigger.getTriggerData();
                    logger.info("TriggerData="+xmlFilename);
                }
                isTrigger = true;
            } catch (Exception e) {
                logger.fatal("Exception: " + e.getLocalizedMessage());
            }
        }

        return isTrigger;
    }
    
    /**
     * The local variable shadows the static field; main stores the returned name. Any failure, a
     * missing launch name property or a missing key in the file gives ufm.xml.
     */
    private String handleServiceStartup() {
        String xmlFilename = UFM_XML_FILENAME;
        
        Properties p = new Properties();
        try {
            File propertiesFile = new File(CWConstants.SERVICE_FILE_NAME);
            logger.info("service.properties absolute path is '"+propertiesFile.getAbsolutePath()+"'");
            // The stream is closed also when load throws.
            FileInputStream fis = new FileInputStream(propertiesFile);
            try {
                p.load(fis);
            } finally {
                fis.close();
            }
            
            String serviceName = System.getProperty("exe4j.launchName");
            if (serviceName != null) {
                xmlFilename = p.getProperty(serviceName, UFM_XML_FILENAME);
                logger.info("Found '"+xmlFilename+"' for service name '"+serviceName+"'");
            } else {
                logger.info("Using default value of '"+xmlFilename+"'");
            }
        } catch (FileNotFoundException e) {
            logger.fatal("FileNotFoundException: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
            xmlFilename = UFM_XML_FILENAME;
            logger.info("Using default value of '"+xmlFilename+"'");
        } catch (Exception e) {
            logger.fatal("Exception: " + e.getLocalizedMessage());
            if (e.getCause() != null) {
                logger.fatal(e.getCause().toString());
            }
            xmlFilename = UFM_XML_FILENAME;
            logger.info("Using default value of '"+xmlFilename+"'");
        }
        
        return xmlFilename;
    }
    
    /**
     * Print usage information
     */
    private void usage() {
        // Written both to the log and to standard error, since a fatal argument error may occur
        // before any log output is visible.
        logger.fatal("Usage : UFM efm_filename.xml");
        System.err.println();
        System.err.println("Usage : UFM efm_filename.xml");
        System.err.println();
    }
    
    /**
     * Runs at JVM shutdown, including the System.exit calls in main. A UFMException from the
     * delete is logged and not rethrown.
     */
    private static class ShutdownThread extends Thread {
       public ShutdownThread() {
       }

       @Override
       public void run() {
          logger.debug("UFM: ShutdownThread.");
          
          try {
              // Only a lock created by this run is deleted; a file that was found already present
              // is left alone.
              if (UFM.processLock == true) {
                  logger.info("UFM: Shutdown - handle process file lock.");
                  IO.deleteFile(UFM.processFileLock);
              }
          } catch (UFMException e) {
              logger.fatal("IOException: " + e.getLocalizedMessage());
          }
       }
    }
}
