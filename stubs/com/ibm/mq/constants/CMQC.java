/*
 * Stand-in for the IBM MQ classes for Java: the MQ constants interface CMQC (not IBM's code).
 * Only the constants UFM uses, with the numeric values of the MQ protocol.
 */
package com.ibm.mq.constants;

public interface CMQC
{
	// Completion and reason codes
	int MQCC_FAILED = 2;
	int MQRC_NO_MSG_AVAILABLE = 2033;
	int MQRC_NOT_OPEN_FOR_INPUT = 2037;
	int MQRC_NOT_OPEN_FOR_OUTPUT = 2039;
	int MQRC_Q_MGR_NAME_ERROR = 2058;
	int MQRC_UNKNOWN_OBJECT_NAME = 2085;
	int MQRC_UNKNOWN_REMOTE_Q_MGR = 2087;
	int MQRC_NOT_OPEN_FOR_SET_ALL = 2095;
	int MQRC_NOT_OPEN_FOR_SET_IDENT = 2096;
	int MQRC_UNEXPECTED_ERROR = 2195;
	int MQRC_PROPERTY_NOT_AVAILABLE = 2471;

	// Open options
	int MQOO_INPUT_AS_Q_DEF = 0x1;
	int MQOO_INPUT_SHARED = 0x2;
	int MQOO_INPUT_EXCLUSIVE = 0x4;
	int MQOO_OUTPUT = 0x10;
	int MQOO_INQUIRE = 0x20;
	int MQOO_SET_IDENTITY_CONTEXT = 0x400;
	int MQOO_SET_ALL_CONTEXT = 0x800;
	int MQOO_FAIL_IF_QUIESCING = 0x2000;

	// Put message options
	int MQPMO_NONE = 0;
	int MQPMO_SYNCPOINT = 0x2;
	int MQPMO_SET_IDENTITY_CONTEXT = 0x400;
	int MQPMO_SET_ALL_CONTEXT = 0x800;
	int MQPMO_FAIL_IF_QUIESCING = 0x2000;
	int MQPMO_LOGICAL_ORDER = 0x8000;

	// Get message options, wait interval, match options
	int MQGMO_NO_WAIT = 0;
	int MQGMO_WAIT = 0x1;
	int MQGMO_SYNCPOINT = 0x2;
	int MQGMO_FAIL_IF_QUIESCING = 0x2000;
	int MQGMO_CONVERT = 0x4000;
	int MQGMO_LOGICAL_ORDER = 0x8000;
	int MQMO_NONE = 0;
	int MQMO_MATCH_MSG_ID = 0x1;
	int MQMO_MATCH_CORREL_ID = 0x2;
	int MQMO_MATCH_GROUP_ID = 0x4;

	// Message descriptor values
	int MQMF_NONE = 0;
	int MQMF_MSG_IN_GROUP = 0x8;
	int MQMF_LAST_MSG_IN_GROUP = 0x10;
	byte[] MQMI_NONE = new byte[24];
	byte[] MQCI_NONE = new byte[24];
	byte[] MQGI_NONE = new byte[24];
	int MQPER_NOT_PERSISTENT = 0;
	int MQPER_PERSISTENT = 1;
	int MQPER_PERSISTENCE_AS_Q_DEF = 2;
	int MQPRI_PRIORITY_AS_Q_DEF = -1;
	int MQMT_DATAGRAM = 8;
	String MQFMT_NONE = "        ";
	String MQFMT_STRING = "MQSTR   ";
	int MQFB_NONE = 0;
	int MQFB_QUIT = 256;
	int MQEI_UNLIMITED = -1;
	int MQCCSI_Q_MGR = 0;
}
