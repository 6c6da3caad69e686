/*
 * Holds the fixed values the program shares: a version and file suffix, working directories under
 * the process's current directory, DTD file names, substitution tokens, one-character mode flags
 * and default ports, numeric MQ message-format and conversion codes, and the XML element,
 * attribute, property and alert names. Nothing is computed after class initialization. The
 * directory strings are built once, from the user.dir system property, when the class is first
 * loaded. Every other member is a literal or a sum of literals. A value only means something when
 * it is matched against the same constant elsewhere, so changing one changes what the rest of the
 * program accepts or writes.
 */
package biz.calvovia.ufm.objects;

import java.io.File;

/**
 * Every member is static, so callers read these values through the class name and never need an
 * instance.
 */
public class CWConstants 
{
	/**
	 * String literals and primitive finals are compile-time constants that the compiler copies
	 * into each class using them. After editing one of these, recompile all callers or they will
	 * keep the old value.
	 */
	public static final String VERSION            = "1.2.2.1";
    public static final String XML_SUFFIX         = ".xml";
    
    /**
     * The private constructor blocks instantiation. The class is only a namespace for constants.
     */
    private CWConstants()
    {
    }
    
    /**
     * Unlike the literals, these directory paths are not compile-time constants. They are
     * evaluated once at class load from user.dir, so a later change to that property is never seen
     * here. Each path ends with File.separator, so a file name can be concatenated directly. For
     * example, "<user.dir>" + separator + "data" + separator + "job.xml" gives a full path with no
     * extra separator needed.
     */
    public static final String HOME_PATH = System.getProperty("user.dir") + File.separator +
										   "data" + File.separator;
    /**
     * Built the same way as HOME_PATH, with its own subdirectory name. The same pattern repeats
     * for each path below.
     */
    public static final String ARCHIVE_PATH = System.getProperty("user.dir") + File.separator +
    										  "archive" + File.separator;

    public static final String EMAIL_PATH = System.getProperty("user.dir") + File.separator +
    										"email" + File.separator;
    
    public static final String FTP_PATH = System.getProperty("user.dir") + File.separator +
    									  "ftp" + File.separator;
    
    public static final String JOBS_PATH = System.getProperty("user.dir") + File.separator +
    									   "jobs" + File.separator;
    
    public static final String MQ_PATH = System.getProperty("user.dir") + File.separator +
    									 "mq" + File.separator;
    
    public static final String SCHEDULE_PATH = System.getProperty("user.dir") + File.separator +
											   "schedule" + File.separator;

    public static final String SCP_PATH = System.getProperty("user.dir") + File.separator +
    								      "scp" + File.separator;

    
    public static final String SFTP_PATH = System.getProperty("user.dir") + File.separator +
										   "sftp" + File.separator;

	/**
	 * These are bare file names with no directory part. Any code that resolves them against a
	 * folder decides where they are looked up.
	 */
	public static final String WORKFLOW_DTD = "UFM_Workflow.dtd";
	public static final String EMAIL_DTD    = "UFM_Email_SMTP.dtd";
	public static final String FTP_DTD      = "UFM_Ftp.dtd";
	public static final String HOLIDAY_DTD  = "UFM_Holiday.dtd";
	public static final String JOBS_DTD     = "UFM_Job.dtd";
	public static final String MQ_DTD       = "UFM_MQ.dtd";
	public static final String SCHEDULE_DTD = "UFM_Schedule.dtd";
	public static final String SCP_DTD      = "UFM_Scp.dtd";
	public static final String SFTP_DTD     = "UFM_SFtp.dtd";
	
	public static final String LOG4J_APPENDER_UFM = "ufm";

	/**
	 * A file name only, not a path. The caller decides which directory it is read from.
	 */
	public static final String SERVICE_FILE_NAME = "service.properties";

	public static final String QUIT_MSG = "QUIT";  

	public static final int MAX_GROUP_MSG_SIZE = 4190000;

	/**
	 * Each token includes its "${" and "}" delimiters, so it must be matched as exact text. With a
	 * regex-based replaceAll, "$" and "{" are metacharacters and would need quoting, whereas
	 * String.replace matches them literally.
	 */
	public static final String HOSTNAME_TOKEN       = "${HOSTNAME}";
	public static final String IPADDRESS_TOKEN      = "${IPADDRESS}";
	public static final String WATCH_FOUND_FILE     = "${WATCH_FOUND_FILE}";
	public static final String LOOP_COUNTER         = "${LOOP_COUNTER}";
	public static final String MQ_RECEIVE_FILE      = "${MQ_RECEIVE_FILE}";
	public static final String MQ_REPLY_TO_QMGR_NAME = "${MQ_REPLY_TO_QMGR_NAME}";
	public static final String MQ_REPLY_TO_QUEUE_NAME = "${MQ_REPLY_TO_QUEUE_NAME}";

	/**
	 * The two lengths differ by 48 bytes (732 minus 684). They are kept as separate constants so
	 * that code can tell the two layouts apart by size alone.
	 */
	public static final int MQTMC_V1_LENGTH = 684;
	public static final int MQTMC_V2_LENGTH = 732;

	/**
	 * A bare int with no unit attached. Its meaning depends on the code that applies it when
	 * TIME_TO_LIVE_ATTRIBUTE is absent.
	 */
	public static final int   TIME_TO_LIVE_DEFAULT = 7;

	/**
	 * These one-character flags come in separate groups, and some values repeat across groups:
	 * ONE_PASS and FORMAT_STRING are both 'S'. A flag is therefore only meaningful within its own
	 * group, and a switch mixing both groups would not compile because of duplicate case labels.
	 */
	public static final char ONE_PASS           = 'S';
	public static final char RUN_UNTIL_EMPTY    = 'E';
	public static final char TRIGGERED          = 'T';
	public static final char DAEMON       		= 'D';
	public static final char YES_FLAG     		= 'Y';
	public static final char FTP_MODE_ASCII 	= 'A';
	public static final char FTP_MODE_BINARY 	= 'I';
	/**
	 * SCP and SFTP share the value 22, while FTP uses 21. Each is a fallback for when no port is
	 * given.
	 */
	public static final int  FTP_DEFAULT_PORT   = 21;
	public static final int  SCP_DEFAULT_PORT   = 22;
	public static final int  SFTP_DEFAULT_PORT  = 22;
	public static final char FORMAT_STRING      = 'S';
	public static final char FORMAT_ZIP         = 'Z';
	public static final char SPLIT_MODE_BINARY  = 'B';
	public static final char SPLIT_MODE_LINE    = 'L';

	//MQ message format types
	public static final int UFM_MSG        			= 1114112;
	/**
	 * Each format code is derived from an earlier one. Starting from UFM_MSG = 1114112, the chain
	 * gives ZIP = 1114113, START_JOB = 1114114, XML_EMBEDDED = 1114116, ENCRYPT = 1114120 and
	 * ZIP_ENCRYPT = 1114121. As offsets from UFM_MSG these are 1, 2, 4, 8 and 9. Changing UFM_MSG
	 * shifts every derived value with it.
	 */
	public static final int UFM_ZIP_MSG    			= UFM_MSG    	 + 1;
	public static final int UFM_START_JOB           = UFM_ZIP_MSG    + 1;
	public static final int UFM_XML_EMBEDDED_MSG    = UFM_START_JOB  + 2;
	public static final int UFM_ENCRYPT_MSG         = UFM_XML_EMBEDDED_MSG + 4;
	public static final int UFM_ZIP_ENCRYPT_MSG     = UFM_ENCRYPT_MSG + 1;
	/**
	 * Derived from UFM_ENCRYPT_MSG, not from UFM_ZIP_ENCRYPT_MSG. This gives 1114120 + 8 =
	 * 1114128, an offset of 16 from UFM_MSG, which does not collide with any other code in the
	 * chain.
	 */
	public static final int UFM_V7_PROPERTIES       = UFM_ENCRYPT_MSG + 8;
	/**
	 * A fixed literal outside the derived chain. It is 32768 above UFM_MSG, so it stays put if
	 * UFM_MSG is edited. It may then need adjusting by hand to keep the two apart.
	 */
	public static final int UFM_STATUS_MSG			= 1146880;

	//Conversion type constants
	public static final int CONVERT_NONE        = -1;
	/**
	 * Codes 0 to 11 are positions in CONVERT_ARRAY, so the array entries must stay in this exact
	 * order. For example, CONVERT_UNIX_2_DOS = 9 selects "U2D".
	 */
	public static final int CONVERT_DOS_2_EBCDIC = 0;
	public static final int CONVERT_DOS_2_MAC    = 1;
	public static final int CONVERT_DOS_2_UNIX   = 2;
	public static final int CONVERT_EBCDIC_2_DOS = 3;
	public static final int CONVERT_EBCDIC_2_MAC = 4;
	public static final int CONVERT_EBCDIC_2_UNIX = 5;
	public static final int CONVERT_MAC_2_DOS    = 6;
	public static final int CONVERT_MAC_2_EBCDIC = 7;
	public static final int CONVERT_MAC_2_UNIX   = 8;
	public static final int CONVERT_UNIX_2_DOS   = 9;
	public static final int CONVERT_UNIX_2_EBCDIC = 10;
	public static final int CONVERT_UNIX_2_MAC    = 11;
	/**
	 * There is exactly one entry per code from 0 to 11. CONVERT_NONE (-1) has no entry, and
	 * indexing with it throws ArrayIndexOutOfBoundsException, so it has to be checked before any
	 * lookup. A new conversion needs both a new code and an entry at the matching index.
	 */
	public static final String[] CONVERT_ARRAY    = {"D2E","D2M","D2U","E2D","E2M","E2U","M2D","M2E","M2U","U2D","U2E","U2M"};

	/**************************************************************************
	 * XML Element Constants
	 *************************************************************************/
	public static final String XML_PROLOG           = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><!DOCTYPE UFM_Msg>";
	/**
	 * The prolog declares ISO-8859-1 encoding and a DOCTYPE named UFM_Msg, the same text as
	 * UFM_MSG_ELEMENT. Output written after it must actually use that encoding for the declaration
	 * to hold.
	 */
	public static final String UFM_MSG_ELEMENT      = "UFM_Msg";
	public static final String GLOBAL_ELEMENT       = "Global";
	public static final String ACTIONS_ELEMENT      = "Actions";
	public static final String PROPERTY_ELEMENT     = "Property";
	public static final String STATUS_ELEMENT       = "Status";
	public static final String LOG_FILE_ELEMENT     = "LogFile";
	public static final String LOG4J_PROP_FILE_ELEMENT = "Log4JFile";
	public static final String ON_ERROR_ELEMENT     = "OnError";
	public static final String APPEND_ELEMENT       = "Append";
	public static final String CONVERT_ELEMENT      = "Convert";  
	public static final String COPY_ELEMENT         = "Copy";
	public static final String DECRYPT_FILE_ELEMENT = "DecryptFile";
	public static final String DELETE_ELEMENT       = "Delete";
	public static final String ECHO_ELEMENT         = "Echo";
	public static final String ENCRYPT_FILE_ELEMENT = "EncryptFile";
	public static final String EXECUTE_ELEMENT      = "Execute";
	public static final String FTP_ELEMENT          = "Ftp";
	public static final String HOLIDAY_ELEMENT      = "Holiday";
	public static final String HTTP_GET_FILE_ELEMENT = "HttpGetFile";
	public static final String HTTP_PUT_FILE_ELEMENT = "HttpPutFile"; 
	public static final String IF_ELEMENT           = "If";
	public static final String ELSE_ELEMENT         = "Else";
	public static final String LAUNCH_ELEMENT       = "Launch";
	public static final String LOOP_ELEMENT         = "Loop";
	public static final String MAKEDIR_ELEMENT      = "MakeDir";
	public static final String MERGE_ELEMENT        = "Merge";
	public static final String MERGE_SORT_ELEMENT   = "MergeSort";
	public static final String MOVE_ELEMENT         = "Move";
	public static final String MQ_PUTQUIT_ELEMENT   = "MQPutQuit";
	public static final String MQ_RECEIVE_ELEMENT   = "MQReceive";
	public static final String MQ_SEND_ELEMENT      = "MQSend";
	public static final String REENCODE_ELEMENT     = "ReEncode";
	public static final String REMOVEDIR_ELEMENT    = "RemoveDir";
	public static final String RENAME_ELEMENT       = "Rename";
	public static final String REPLACE_TEXT_ELEMENT = "ReplaceText";
	public static final String SCHEDULE_ELEMENT     = "Schedule";
	public static final String SCP_ELEMENT          = "Scp";
	public static final String SEND_EMAIL_ELEMENT   = "SendEmail";
	public static final String SFTP_ELEMENT         = "SFtp";
	public static final String SLEEP_ELEMENT        = "Sleep";
	public static final String SORT_ELEMENT         = "Sort";
	public static final String SORT_UNIQUE_ELEMENT  = "SortUnique";
	public static final String SPLIT_ELEMENT        = "Split";  
	public static final String TAR_ELEMENT          = "Tar";
	public static final String TOUCH_ELEMENT        = "Touch";
	public static final String UNIQUE_ELEMENT       = "Unique";
	public static final String UNTAR_ELEMENT        = "UnTar";
	public static final String UNZIP_ELEMENT        = "UnZip";
	public static final String WATCH_ELEMENT        = "Watch";
	public static final String WRITE_TEXT_ELEMENT	= "WriteText";
	public static final String ZIP_ELEMENT          = "Zip";

	/**
	 * XML names are case-sensitive, so these strings must match the documents and DTDs character
	 * for character. For example, "QMgrName" does not match "QmgrName".
	 */
	public static final String MQ_ELEMENT             = "MQ";
	public static final String MQFILE_ELEMENT         = "MQFile";
	public static final String CCDTFILE_ELEMENT       = "CCDTFile";
	public static final String CORREL_ID_ELEMENT      = "CorrelId";
	public static final String QMGRNAME_ELEMENT       = "QMgrName";
	public static final String QUEUENAME_ELEMENT      = "QueueName";
	public static final String DISTRIBUTIONLIST_ELEMENT = "DistributionList";
	public static final String CHANNELNAME_ELEMENT    = "ChannelName";  
	public static final String SECURITYEXIT_ELEMENT   = "SecurityExit";
	public static final String SECURITYEXITPATH_ELEMENT = "SecurityExitPath";
	public static final String SECURITYEXITDATA_ELEMENT = "SecurityExitData";  
	public static final String CIPHERSUITENAME_ELEMENT = "CipherSuiteName";  
	public static final String DISTINGUISHEDNAME_ELEMENT = "DistinguishedName";
	public static final String TRUSTEDSTORE_ELEMENT   = "TrustedStore";
	public static final String TRUSTEDSTOREPASSWD_ELEMENT = "TrustedStorePasswd";
	public static final String KEYSTORE_ELEMENT       = "KeyStore";
	public static final String KEYSTOREPASSWD_ELEMENT = "KeyStorePasswd";
	public static final String LDAPSERVER_ELEMENT     = "LDAPServer";
	public static final String LDAPSERVERPORT_ELEMENT = "LDAPServerPort";   
	public static final String BACKOUTQNAME_ELEMENT   = "BackOutQName";  
	public static final String REPLYTOQNAME_ELEMENT   = "ReplyToQName";
	public static final String STATUSQNAME_ELEMENT    = "StatusQName";
	
	/**
	 * These general element names are shared by several actions, so the same name can appear under
	 * different parent elements.
	 */
	public static final String FILE_ELEMENT             = "File";  
	public static final String ARCHIVE_ELEMENT          = "Archive";
	public static final String REMOTE_ELEMENT           = "Remote";
	public static final String DIRECTORY_ELEMENT        = "Directory";
	public static final String DEFAULT_ELEMENT          = "Default";
	public static final String FILENAME_ELEMENT         = "FileName";
	public static final String HOSTNAME_ELEMENT         = "Hostname";
	public static final String PORT_ELEMENT             = "Port";
	public static final String USERID_ELEMENT           = "UserID";
	public static final String PASSWORD_ELEMENT         = "Password";

	public static final String JOB_ELEMENT = "Job";
	public static final String COMMAND_ELEMENT = "Command";
	public static final String PARM_ELEMENT = "Parm";

	public static final String FROM_EMAIL_ELEMENT = "FromEmailAddress";
	public static final String TO_EMAIL_ELEMENT = "ToEmailAddress";
	public static final String EMAIL_SUBJECT_ELEMENT = "Subject";
	public static final String EMAIL_MSG_TEXT_ELEMENT = "MessageText";

	public static final String FTP_CMDS_ELEMENT = "FtpCmds";
	public static final String SFTP_CMDS_ELEMENT = "SFtpCmds";
	/**
	 * These name the transfer commands nested inside an FtpCmds or SFtpCmds block.
	 */
	public static final String FTP_GET_ELEMENT = "Get";
	public static final String FTP_PUT_ELEMENT = "Put";
	public static final String FTP_CD_ELEMENT = "Cd";
	public static final String FTP_TYPE_ELEMENT = "Type";
	public static final String FTP_MKDIR_ELEMENT = "MkDir";
	public static final String FTP_RMDIR_ELEMENT = "RmDir";
	/**
	 * This has the same text, "Delete", as DELETE_ELEMENT, so only the enclosing element tells a
	 * file-transfer delete apart from a top-level delete action.
	 */
	public static final String FTP_DELETE_ELEMENT = "Delete";

	public static final String SCP_CMDS_ELEMENT = "ScpCmds";
	/**
	 * These are the two transfer directions allowed inside a ScpCmds block.
	 */
	public static final String SCP_COPY_TO_ELEMENT = "CopyTo";
	public static final String SCP_COPY_FROM_ELEMENT = "CopyFrom";

	public static final String WATCH_ITEM_ELEMENT = "WatchItem";
	public static final String EXTENSION_ELEMENT  = "Extension";

	/**
	 * These name the date-and-time fields of a schedule entry, plus the holiday file and day
	 * elements that go with it.
	 */
	public static final String MINUTE_ELEMENT     = "Minute";
	public static final String HOUR_ELEMENT       = "Hour";
	public static final String DAYOFMONTH_ELEMENT = "DayOfMonth";
	public static final String MONTH_ELEMENT      = "Month";
	public static final String DAYOFWEEK_ELEMENT  = "DayOfWeek";
	public static final String YEAR_ELEMENT       = "Year";    
	public static final String HOLIDAY_FILE_ELEMENT = "HolidayFile";
	public static final String DAY_ELEMENT        = "Day";  
	public static final String FIND_ELEMENT       = "Find";
	public static final String REPLACE_ELEMENT    = "Replace";
	
	/**************************************************************************
	 * XML Attribute Constants
	 *************************************************************************/
	public static final String ACTION_NAME_ATTRIBUTE   = "actionname";
	/**
	 * Every attribute name is all lowercase, and XML attribute matching is case-sensitive, so
	 * "createDir" would not be recognized where "createdir" is expected.
	 */
	public static final String APPEND_ATTRIBUTE        = "append";
	public static final String AUTHENTICATION_ATTRIBUTE = "authentication";
	public static final String BY_ATTRIBUTE            = "by";
	public static final String COLUMN_ATTRIBUTE        = "column";
	public static final String COLUMNS_ATTRIBUTE       = "columns";
	public static final String CREATE_DIR_ATTRIBUTE    = "createdir";
	public static final String DELETE_ATTRIBUTE        = "delete";
	public static final String DIR_ATTRIBUTE           = "dir";
	public static final String END_ATTRIBUTE           = "end";
	public static final String EXIT_RC_ATTRIBUTE       = "exitrc";
	public static final String EXTENSION_ATTRIBUTE     = "extension";
	public static final String FIELD_NAME_ATTRIBUTE    = "fieldname";
	public static final String FORM_DATA_NAME_ATTRIBUTE = "form-data-name";
	public static final String FORMAT_ATTRIBUTE        = "format";
	public static final String GETWITHCONVERT_ATTRIBUTE     = "getwithconvert";
	public static final String HOURS_ATTRIBUTE         = "hours";
	public static final String IF_EXIST_DIR_ATTRIBUTE  = "ifexistfail";
	public static final String INPUT_ENCODING_ATTRIBUTE = "inputencoding";
	public static final String KEY_SIZE_ATTRIBUTE      = "keysize";
	public static final String LABEL_ATTRIBUTE         = "label";
	public static final String LABEL_NAME_ATTRIBUTE    = "labelname";
	public static final String MILLISECONDS_ATTRIBUTE  = "milliseconds";
	public static final String MINUTES_ATTRIBUTE       = "minutes";
	public static final String MODE_ATTRIBUTE          = "mode";
	public static final String NAME_ATTRIBUTE          = "name";
	public static final String ON_ERROR_FAIL_ATTRIBUTE = "onerrorfail";
	public static final String OPERATOR_ATTRIBUTE      = "operator";
	public static final String ORDER_ATTRIBUTE         = "order";
	public static final String OUTPUT_ENCODING_ATTRIBUTE = "outputencoding";
	public static final String OVERRIDE_ATTRIBUTE      = "override";
	public static final String PASS_PHRASE_ATTRIBUTE   = "passphrase";
	public static final String PERSISTENCE_ATTRIBUTE   = "persistence";
	public static final String CCSID_ATTRIBUTE         = "ccsid";
	public static final String POLL_INTERVAL_ATTRIBUTE = "pollinterval";
	public static final String PREFIX_ATTRIBUTE        = "prefix";
	public static final String PRIORITY_ATTRIBUTE      = "priority";
	public static final String QMGRNAME_ATTRIBUTE      = "qmgrname";
	public static final String REMOTE_DIR_ATTRIBUTE    = "remotedir";
	public static final String REMOTE_FILE_ATTRIBUTE   = "remotefile";
	public static final String REMOVE_ALL_ATTRIBUTE    = "removeall";
	public static final String ROWS_ATTRIBUTE          = "rows";
	public static final String RUN_ATTRIBUTE           = "run";
	public static final String SECONDS_ATTRIBUTE       = "seconds";
	public static final String SEND_ON_STARTUP         = "sendonstartup";
	public static final String SIZE_ATTRIBUTE          = "size";
	public static final String SSL_ATTRIBUTE           = "ssl";
	public static final String START_ATTRIBUTE         = "start";
	public static final String TIME_TO_LIVE_ATTRIBUTE  = "timetolive";
	public static final String TO_DIR_ATTRIBUTE        = "todir";
	public static final String TO_FILE_ATTRIBUTE       = "tofile";
	public static final String TYPE_ATTRIBUTE          = "type";
	public static final String URL_ATTRIBUTE           = "url";
	/**
	 * Like SEND_ON_STARTUP, these two attribute names lack the _ATTRIBUTE suffix but are used the
	 * same way as the others in this group.
	 */
	public static final String USE_FILE_LOCKING        = "usefilelocking";
	public static final String USE_V7_PROPERTIES       = "usev7prop";
	public static final String VALUE_ATTRIBUTE         = "value";
	public static final String WAIT_ATTRIBUTE          = "wait";
	public static final String XML_FILE_ATTRIBUTE      = "xmlfile";
	
	/**************************************************************************
	 * Property Constants
	 *************************************************************************/
	public static final String UFM_PROP_DIRECTORY       = "UFM_Directory";
	/**
	 * Property keys are matched exactly as written, including the spelling of each value, so the
	 * text here must match any properties file or message that uses these keys.
	 */
	public static final String UFM_PROP_FILENAME        = "UFM_FileName";
	public static final String UFM_PROP_EXECUTE         = "UFM_Excute";
	
	/**************************************************************************
	 * Alert Constants
	 *************************************************************************/
	public static final int ALERT_SUCCESS            = 1;
	/**
	 * The alert codes run consecutively from 1 to 18 with no gaps. A new alert should take the
	 * next free number so it does not reuse an existing code.
	 */
	public static final int ALERT_INFO               = 2;
	public static final int ALERT_DEBUG              = 3;
	public static final int ALERT_ERROR              = 4;
	public static final int ALERT_FATAL              = 5;
	public static final int ALERT_INVALID_PARAMETERS = 6;
	public static final int ALERT_UNKNOWN_ACTION     = 7;
	public static final int ALERT_JDOM               = 8;
	public static final int ALERT_IO                 = 9;
	public static final int ALERT_UNSATISFIED_LINK   = 10;
	public static final int ALERT_STARTING           = 11;
	public static final int ALERT_TERMINATING        = 12;
	public static final int ALERT_EMAIL              = 13;
	public static final int ALERT_MQ                 = 14;
	public static final int ALERT_FTP                = 15;
	public static final int ALERT_HTTP               = 16;
	public static final int ALERT_SCP                = 17;
	/**
	 * This is the highest alert code. Anything that sizes a table or checks a range from these
	 * codes must grow if a new code is added after it.
	 */
	public static final int ALERT_SFTP               = 18;
}
