/*
 * Adds message-queue settings to file actions and builds the nested MQ and Remote tag lines that
 * subclasses can splice into their toStringArray output, plus an MQ fragment for status lines.
 * Block tags are indented by two spaces and their children by four. Neither builder writes userID
 * or password.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.mq.objects.MQObject;
import biz.calvovia.ufm.mq.objects.QueueObject;

import java.util.ArrayList;

public abstract class FMFileMQObject extends FMFileObject
{
	public String			mqXMLFile		= null;
	public String			CCDTFile		= null;
	public String			qMgrName		= null;
	public String			userID			= null;
	public String			password		= null;
	public QueueObject		qObject			= null;
	public MQObject			mqo				= null;
	
	public int				msgCount		= 0;
	
	public ArrayList<String> createMQTag()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		// The MQ block is emitted only if at least one of these four is set; otherwise the list is
		// empty. If only qObject is set and its qName is null, the block has no children.
		if ((this.mqXMLFile != null) || (this.CCDTFile != null) || (this.qMgrName != null) || (this.qObject != null))
		{
			list.add("  <MQ>" + FMObject.LINE_SEPARATOR);
			if (this.mqXMLFile != null)
			{
				String t_mqXMLFile = "    <MQFile>" + this.mqXMLFile + "</MQFile>";
				
				list.add(t_mqXMLFile + FMObject.LINE_SEPARATOR);
			}
			if (this.CCDTFile != null)
			{
				String t_CCDTFile = "    <CCDTFile>" + this.CCDTFile + "</CCDTFile>";
				
				list.add(t_CCDTFile + FMObject.LINE_SEPARATOR);
			}
			if (this.qMgrName != null)
			{
				String t_qMgrName = "    <QMgrName>" + this.qMgrName + "</QMgrName>";
				
				list.add(t_qMgrName + FMObject.LINE_SEPARATOR);
			}
			// A queue name is written only when known; the qmgrname attribute is added when the
			// queue object carries its own queue manager name.
			if ((this.qObject != null) && (this.qObject.qName != null))
			{
				if (this.qObject.qMgrName != null)
				{
					list.add("    <QueueName qmgrname=\"" + this.qObject.qMgrName + "\">" +
										  this.qObject.qName +
										  "</QueueName>" + FMObject.LINE_SEPARATOR);
				}
				else
				{
					list.add("    " +
							  "<QueueName>" +
										  this.qObject.qName +
										  "</QueueName>" + FMObject.LINE_SEPARATOR);
				}
			}
			list.add("  </MQ>" + FMObject.LINE_SEPARATOR);
		}
		
		return list;
	}
	
	public String createMQTagForStatusUpdate()
	{
		StringBuffer sb = new StringBuffer();
		
		if (this.mqXMLFile != null)
		{
			sb.append("MQFile=" + this.mqXMLFile + ", ");
		}
		if (this.CCDTFile != null)
		{
			sb.append("CCDTFile=" + this.CCDTFile + ", ");
		}
		// The queue manager and queue are read from mqo rather than from the fields above, so mqo
		// must be set before this call.
		if (this.mqo.qMgrName != null)
		{
			sb.append("QMgrName=" + this.mqo.qMgrName + ", ");
		}
		if ((this.mqo.qObject != null) && (this.mqo.qObject.qName != null))
		{
			sb.append("QueueName=" + this.mqo.qObject.qName + ", ");
		}
		
		// Each part ends with ", ", so the result is either empty or ends with a trailing
		// separator.
		return sb.toString();
	}
	
	public ArrayList<String> createRemoteTag(final String t_execute, final String t_dir, final String t_fileName)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		// Follows the same pattern as createMQTag: a Remote block appears only when at least one
		// argument is non-null, with one child per non-null argument.
		if ((t_execute != null) || (t_dir != null) || (t_fileName != null))
		{
			list.add("  <Remote>" + FMObject.LINE_SEPARATOR);
			if (t_execute != null)
			{
				String execute = "    <Execute>" + t_execute + "</Execute>";
				list.add(execute + FMObject.LINE_SEPARATOR);
			}
			if (t_dir != null)
			{
				String dir = "    <Directory>" + t_dir + "</Directory>";
				list.add(dir + FMObject.LINE_SEPARATOR);
			}
			if (t_fileName != null)
			{
				String fname = "    <FileName>" + t_fileName + "</FileName>";
				list.add(fname + FMObject.LINE_SEPARATOR);
			}
			list.add("  </Remote>" + FMObject.LINE_SEPARATOR);
		}
		
		return list;
	}
}
