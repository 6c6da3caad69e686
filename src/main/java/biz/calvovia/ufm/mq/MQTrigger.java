/*
 * Parses one fixed-width trigger string into trimmed text fields, each cut from fixed character
 * offsets, and exposes them through getters. All parsing happens in the constructor and there are
 * no setters, so the fields do not change after construction. The queue manager name is read only
 * when the structure version is 2.
 */
package biz.calvovia.ufm.mq;

import biz.calvovia.ufm.objects.CWConstants;

public class MQTrigger
{
	private String _structId;	// Structure identifier
	private String _version;	// Structure version number
	private String _qName;		// Queue name
	private String _processName;// Process name
	private String _triggerData;// Trigger data
	private String _applType;	// Application type
	private String _applId;		// Application identifier
	private String _envData;	// Environment data
	private String _userData;	// User data
	private String _qMgrName;	// structure version 2 only

	/**
	 * A string shorter than 684 characters makes substring throw StringIndexOutOfBoundsException
	 * and no object is created. A version-2 string must also reach CWConstants.MQTMC_V2_LENGTH.
	 */
	public MQTrigger(String triggerData) throws StringIndexOutOfBoundsException
	{
		// Each range covers the whole MQTMC field width: 4, 4, 48, 48, 64, 4, 256, 128, 128, 48.
		_structId = triggerData.substring(0,4).trim();
		
		_version = triggerData.substring(4,8).trim();

		_qName = triggerData.substring(8,56).trim();

		_processName = triggerData.substring(56,104).trim();

		_triggerData = triggerData.substring(104,168).trim();

		_applType = triggerData.substring(168,172).trim();

		_applId = triggerData.substring(172,428).trim();

		_envData = triggerData.substring(428,556).trim();

		_userData = triggerData.substring(556,684).trim();

		// The version is compared after trimming, so "2   " matches. Any other version, such as
		// "1", gets an empty queue manager name rather than null.
		if (_version.compareTo(new String("2")) == 0)
		{
			_qMgrName = triggerData.substring(CWConstants.MQTMC_V1_LENGTH, CWConstants.MQTMC_V2_LENGTH).trim();
		}
		else
		{
			_qMgrName = "";
		}
	}
	public String getStructId()
	{
		return _structId;
	}
	public String getVersion()
	{
		return _version;
	}
	public String getQueueName()
	{
		return _qName;
	}
	public String getProcessName()
	{
		return _processName;
	}
	public String getTriggerData()
	{
		return _triggerData;
	}
	public String getApplicationType()
	{
		return _applType;
	}
	public String getApplicationId()
	{
		return _applId;
	}
	public String getEnvironmentData()
	{
		return _envData;
	}
	public String getUserData()
	{
		return _userData;
	}
	public String getQueueManagerName()
	{
		return _qMgrName;
	}	
}
