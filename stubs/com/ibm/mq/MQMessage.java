/*
 * Stand-in for the IBM MQ classes for Java: com.ibm.mq.MQMessage (not IBM's code).
 * The message descriptor (public fields, kept as set), string properties, and a body with a
 * cursor that write and readFully move. writeTo/readFrom give the stored form of a message.
 */
package com.ibm.mq;

import com.ibm.mq.constants.CMQC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MQMessage
{
	public int messageType = CMQC.MQMT_DATAGRAM;
	/** Tenths of a second; on a get, the time left. */
	public int expiry = CMQC.MQEI_UNLIMITED;
	public int feedback = CMQC.MQFB_NONE;
	public int characterSet = CMQC.MQCCSI_Q_MGR;
	public String format = CMQC.MQFMT_NONE;
	public int priority = CMQC.MQPRI_PRIORITY_AS_Q_DEF;
	public int persistence = CMQC.MQPER_PERSISTENCE_AS_Q_DEF;
	public byte[] messageId = new byte[24];
	public byte[] correlationId = new byte[24];
	public String userId = "";
	public byte[] accountingToken = new byte[32];
	public String applicationIdData = "";
	public byte[] groupId = new byte[24];
	public int messageSequenceNumber = 1;
	public int messageFlags = CMQC.MQMF_NONE;

	private Map<String, String> properties = new LinkedHashMap<String, String>();
	private byte[] data = new byte[0];
	private int length = 0;
	private int cursor = 0;

	/** Writes at the cursor, overwriting or extending the body. */
	public void write(byte[] b) throws IOException
	{
		if (cursor + b.length > data.length)
		{
			data = Arrays.copyOf(data, Math.max(cursor + b.length, data.length * 2));
		}
		System.arraycopy(b, 0, data, cursor, b.length);
		cursor += b.length;
		length = Math.max(length, cursor);
	}

	/** Reads b.length bytes from the cursor; EOFException when fewer are left. */
	public void readFully(byte[] b) throws IOException
	{
		if (cursor + b.length > length)
		{
			throw new EOFException("readFully: " + b.length + " bytes asked, " + (length - cursor) + " left");
		}
		System.arraycopy(data, cursor, b, 0, b.length);
		cursor += b.length;
	}

	public int getMessageLength()
	{
		return length;
	}

	/** Empties the body; the descriptor fields and properties stay. */
	public void clearMessage()
	{
		data = new byte[0];
		length = 0;
		cursor = 0;
	}

	public void setStringProperty(String name, String value) throws MQException
	{
		properties.put(name, value);
	}

	public String getStringProperty(String name) throws MQException
	{
		String value = properties.get(name);
		if (value == null)
		{
			throw new MQException(CMQC.MQCC_FAILED, CMQC.MQRC_PROPERTY_NOT_AVAILABLE, this);
		}
		return value;
	}

	/** Stores descriptor, properties and body; expireAt is the absolute expiry time in ms or -1. */
	void writeTo(DataOutputStream out, long expireAt) throws IOException
	{
		out.writeInt(messageType);
		out.writeLong(expireAt);
		out.writeInt(feedback);
		out.writeInt(characterSet);
		writeString(out, format);
		out.writeInt(priority);
		out.writeInt(persistence);
		out.write(fixed(messageId, 24));
		out.write(fixed(correlationId, 24));
		writeString(out, userId);
		out.write(fixed(accountingToken, 32));
		writeString(out, applicationIdData);
		out.write(fixed(groupId, 24));
		out.writeInt(messageSequenceNumber);
		out.writeInt(messageFlags);
		out.writeInt(properties.size());
		for (Map.Entry<String, String> e : properties.entrySet())
		{
			writeString(out, e.getKey());
			writeString(out, e.getValue());
		}
		out.writeInt(length);
		out.write(data, 0, length);
	}

	/** Reads what writeTo stored (the body only when asked) and returns its expireAt. */
	long readFrom(DataInputStream in, boolean withBody) throws IOException
	{
		messageType = in.readInt();
		long expireAt = in.readLong();
		expiry = (expireAt == -1) ? CMQC.MQEI_UNLIMITED : (int) Math.max(0, (expireAt - System.currentTimeMillis() + 99) / 100);
		feedback = in.readInt();
		characterSet = in.readInt();
		format = readString(in);
		priority = in.readInt();
		persistence = in.readInt();
		messageId = readBytes(in, 24);
		correlationId = readBytes(in, 24);
		userId = readString(in);
		accountingToken = readBytes(in, 32);
		applicationIdData = readString(in);
		groupId = readBytes(in, 24);
		messageSequenceNumber = in.readInt();
		messageFlags = in.readInt();
		properties = new LinkedHashMap<String, String>();
		for (int n = in.readInt(); n > 0; n--)
		{
			properties.put(readString(in), readString(in));
		}
		if (withBody)
		{
			data = readBytes(in, in.readInt());
			length = data.length;
			cursor = 0;
		}
		return expireAt;
	}

	/** An id or token cut or padded with zeros to its MQMD length. */
	static byte[] fixed(byte[] b, int n)
	{
		return Arrays.copyOf(b == null ? new byte[0] : b, n);
	}

	private static void writeString(DataOutputStream out, String s) throws IOException
	{
		byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private static String readString(DataInputStream in) throws IOException
	{
		return new String(readBytes(in, in.readInt()), StandardCharsets.UTF_8);
	}

	private static byte[] readBytes(DataInputStream in, int n) throws IOException
	{
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}
}
