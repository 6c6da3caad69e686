/*
 * Stand-in for the IBM MQ classes for Java: com.ibm.mq.MQQueueManager (not IBM's code).
 *
 * A small queue manager of its own that keeps queues in folders, so that separate processes
 * share them. The root folder is the system property ufm.mq.root, else the environment variable
 * UFM_MQ_ROOT, else "mqm" under the working directory. A queue manager is the folder
 * <root>/<QMGR> and a queue the folder <root>/<QMGR>/<QUEUE> (make them with mkdir); a blank
 * queue manager name means the one named by ufm.mq.default / UFM_MQ_DEFAULT, else the only
 * queue manager folder under the root. A missing queue manager gives reason 2058, a missing
 * queue 2085.
 *
 * Each message is one file "<9-priority>-<time>-<counter>-<random process id>.msg", so names sort in
 * delivery order (priority, then put order). Files are written under a hidden name (leading
 * dot) and renamed into place, so no process sees half a message. A syncpoint put stays hidden
 * until commit; a get renames the file to a hidden name of the connection first, which decides
 * between racing processes, and a syncpoint get keeps it there until commit deletes it or backout
 * puts it back.
 *
 * Client channel, CCDT, SSL and security exit settings are accepted and not used; MQGMO_CONVERT
 * is accepted and the body is returned as it was put.
 */
package com.ibm.mq;

import com.ibm.mq.constants.CMQC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MQQueueManager implements CMQC
{
	private static final long ID_BASE = new SecureRandom().nextLong();
	private static final String PROCESS = Long.toHexString(ID_BASE >>> 16);
	private static final byte[] NONE = new byte[24];
	private static long counter = 0;
	private static long lastTime = 0;

	private final String qMgrName;
	private final File dir;
	private final String user;
	private final String conn = Long.toHexString(next());
	private final List<File[]> pendingPuts = new ArrayList<File[]>();	// {hidden file, name on commit}
	private final List<File[]> pendingGets = new ArrayList<File[]>();	// {claimed file, name on backout}
	private final Map<MQQueue, Object[]> saved = new HashMap<MQQueue, Object[]>();	// group state at start of unit of work
	private final List<MQQueue> open = new ArrayList<MQQueue>();

	public MQQueueManager(String queueManagerName) throws MQException
	{
		this(queueManagerName, (Hashtable<?, ?>) null);
	}

	public MQQueueManager(String queueManagerName, URL ccdt) throws MQException
	{
		this(queueManagerName, (Hashtable<?, ?>) null);
	}

	public MQQueueManager(String queueManagerName, Hashtable<?, ?> properties, URL ccdt) throws MQException
	{
		this(queueManagerName, properties);
	}

	/** Of the connection properties only "userID" is read: the user id that puts give messages. */
	public MQQueueManager(String queueManagerName, Hashtable<?, ?> properties) throws MQException
	{
		File root = new File(setting("ufm.mq.root", "UFM_MQ_ROOT", new File(System.getProperty("user.dir"), "mqm").getPath()));
		String n = (queueManagerName == null) ? "" : queueManagerName.trim();
		if (n.length() == 0)
		{
			n = setting("ufm.mq.default", "UFM_MQ_DEFAULT", "").trim();
		}
		File[] all = root.listFiles();
		if (n.length() == 0 && all != null)
		{
			for (File f : all)
			{
				if (f.isDirectory() && !f.getName().startsWith("."))
				{
					n = (n.length() == 0) ? f.getName() : "\0";	// more than one: no default
				}
			}
		}
		dir = new File(root, n);
		if (n.length() == 0 || n.equals("\0") || !dir.isDirectory())
		{
			throw error(MQRC_Q_MGR_NAME_ERROR);
		}
		qMgrName = n;
		Object u = (properties == null) ? null : properties.get("userID");
		user = (u != null) ? u.toString() : System.getProperty("user.name");
	}

	/**
	 * With a dynamicQueueName, queueName names the model queue (not checked) and a temporary
	 * dynamic queue of that name, its '*' replaced by a unique suffix, is made; closing deletes it.
	 */
	public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName, String alternateUserId) throws MQException
	{
		return open(new String[] { queueName }, new String[] { queueManagerName }, openOptions, dynamicQueueName);
	}

	public MQDistributionList accessDistributionList(MQDistributionListItem[] items, int openOptions) throws MQException
	{
		return new MQDistributionList(this, items, openOptions, null);
	}

	/** Commits, then closes the queues still open. */
	public synchronized void disconnect() throws MQException
	{
		commit();
		for (MQQueue q : new ArrayList<MQQueue>(open))
		{
			close(q);
		}
	}

	/** Makes syncpoint puts visible and deletes the messages of syncpoint gets. */
	public synchronized void commit() throws MQException
	{
		try
		{
			for (File[] p : pendingPuts)
			{
				rename(p[0], p[1]);
			}
			for (File[] g : pendingGets)
			{
				g[0].delete();
			}
		}
		catch (IOException e)
		{
			throw error(MQRC_UNEXPECTED_ERROR);
		}
		finally
		{
			pendingPuts.clear();
			pendingGets.clear();
			saved.clear();
		}
	}

	/** Drops syncpoint puts and puts the messages of syncpoint gets back in their place. */
	public synchronized void backout() throws MQException
	{
		try
		{
			for (File[] p : pendingPuts)
			{
				p[0].delete();
			}
			for (File[] g : pendingGets)
			{
				rename(g[0], g[1]);
			}
			for (Map.Entry<MQQueue, Object[]> e : saved.entrySet())
			{
				MQQueue q = e.getKey();
				Object[] s = e.getValue();
				q.getGroup = (byte[]) s[0];
				q.getSeq = (Integer) s[1];
				q.putGroup = (byte[]) s[2];
				q.putSeq = (Integer) s[3];
			}
		}
		catch (IOException e)
		{
			throw error(MQRC_UNEXPECTED_ERROR);
		}
		finally
		{
			pendingPuts.clear();
			pendingGets.clear();
			saved.clear();
		}
	}

	/** Opens one queue, or the queues of a distribution list as one handle. */
	synchronized MQQueue open(String[] queueNames, String[] qMgrNames, int openOptions, String dynamicQueueName) throws MQException
	{
		boolean temporary = dynamicQueueName != null && dynamicQueueName.trim().length() > 0;
		File[] dirs = new File[queueNames.length];
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < dirs.length; i++)
		{
			String qm = (qMgrNames[i] == null) ? "" : qMgrNames[i].trim();
			// A named queue manager is the sibling folder, opened directly. IBM's queue manager
			// resolves a remote one through a transmission queue and allows output only.
			File qmDir = (qm.length() == 0) ? dir : new File(dir.getParentFile(), qm);
			if (!qmDir.isDirectory())
			{
				throw error(MQRC_UNKNOWN_REMOTE_Q_MGR);
			}
			String q = temporary ? dynamicQueueName.trim().replace("*", Long.toHexString(ID_BASE + next()))
					: (queueNames[i] == null) ? "" : queueNames[i].trim();
			dirs[i] = new File(qmDir, q);
			if (temporary)
			{
				dirs[i].mkdir();
			}
			if (q.length() == 0 || !dirs[i].isDirectory())
			{
				throw error(MQRC_UNKNOWN_OBJECT_NAME);
			}
			name.append(i == 0 ? "" : ",").append(q);
		}
		MQQueue queue = new MQQueue(this, name.toString(), dirs, openOptions, temporary);
		open.add(queue);
		return queue;
	}

	synchronized void close(MQQueue q)
	{
		open.remove(q);
		if (q.temporary)
		{
			File[] files = q.dirs[0].listFiles();
			for (int i = 0; files != null && i < files.length; i++)
			{
				files[i].delete();
			}
			q.dirs[0].delete();
		}
	}

	synchronized void put(MQQueue q, MQMessage m, MQPutMessageOptions pmo) throws MQException
	{
		int o = pmo.options;
		if ((q.openOptions & MQOO_OUTPUT) == 0)
		{
			throw error(MQRC_NOT_OPEN_FOR_OUTPUT);
		}
		if ((o & MQPMO_SET_ALL_CONTEXT) != 0 && (q.openOptions & MQOO_SET_ALL_CONTEXT) == 0)
		{
			throw error(MQRC_NOT_OPEN_FOR_SET_ALL);
		}
		if ((o & MQPMO_SET_IDENTITY_CONTEXT) != 0 && (q.openOptions & (MQOO_SET_IDENTITY_CONTEXT | MQOO_SET_ALL_CONTEXT)) == 0)
		{
			throw error(MQRC_NOT_OPEN_FOR_SET_IDENT);
		}
		boolean sync = (o & MQPMO_SYNCPOINT) != 0;
		if (sync)
		{
			save(q);
		}
		// The queue manager fills in the context the caller does not set.
		if ((o & MQPMO_SET_ALL_CONTEXT) == 0)
		{
			if ((o & MQPMO_SET_IDENTITY_CONTEXT) == 0)
			{
				m.userId = user;
				m.accountingToken = new byte[32];
				m.applicationIdData = "";
			}
		}
		// MQPRI_PRIORITY_AS_Q_DEF (-1) becomes 0 here. IBM's queue manager uses the queue's
		// default priority and rejects other negative priorities with MQRC_PRIORITY_ERROR.
		if (m.priority < 0)
		{
			m.priority = 0;
		}
		// Not persistent stands in for the queue's default persistence, which IBM's queue manager
		// reads from the queue definition.
		if (m.persistence == MQPER_PERSISTENCE_AS_Q_DEF)
		{
			m.persistence = MQPER_NOT_PERSISTENT;
		}
		if (Arrays.equals(MQMessage.fixed(m.messageId, 24), NONE))
		{
			m.messageId = newId();
		}
		int flags = m.messageFlags;
		if ((o & MQPMO_LOGICAL_ORDER) != 0)
		{
			// The handle gives a group its id and numbers the messages 1, 2, ... up to the last.
			if ((flags & (MQMF_MSG_IN_GROUP | MQMF_LAST_MSG_IN_GROUP)) != 0)
			{
				if (q.putGroup == null)
				{
					q.putGroup = newId();
					q.putSeq = 0;
				}
				m.groupId = q.putGroup.clone();
				m.messageSequenceNumber = ++q.putSeq;
				if ((flags & MQMF_LAST_MSG_IN_GROUP) != 0)
				{
					q.putGroup = null;
				}
			}
			else
			{
				m.groupId = new byte[24];
				m.messageSequenceNumber = 1;
			}
		}
		long expireAt = (m.expiry > 0) ? System.currentTimeMillis() + m.expiry * 100L : -1;
		String name = (9 - Math.min(9, m.priority)) + "-" + unique() + ".msg";
		try
		{
			// The last message of a group is stored as in the group too.
			if ((flags & MQMF_LAST_MSG_IN_GROUP) != 0)
			{
				m.messageFlags |= MQMF_MSG_IN_GROUP;
			}
			for (File d : q.dirs)
			{
				File hidden = new File(d, "." + conn + (sync ? ".p." : ".t.") + name);
				write(hidden, m, expireAt);
				if (sync)
				{
					pendingPuts.add(new File[] { hidden, new File(d, name) });
				}
				else
				{
					rename(hidden, new File(d, name));
				}
			}
		}
		catch (IOException e)
		{
			throw error(MQRC_UNEXPECTED_ERROR);
		}
		finally
		{
			m.messageFlags = flags;
		}
	}

	/** Destructive get; with MQGMO_WAIT it polls the folder until a message comes or time is up. */
	void get(MQQueue q, MQMessage m, MQGetMessageOptions gmo) throws MQException
	{
		if ((q.openOptions & (MQOO_INPUT_AS_Q_DEF | MQOO_INPUT_SHARED | MQOO_INPUT_EXCLUSIVE)) == 0)
		{
			throw error(MQRC_NOT_OPEN_FOR_INPUT);
		}
		// Any negative waitInterval waits forever here. IBM's queue manager waits forever only for
		// MQWI_UNLIMITED (-1) and rejects other negative values with MQRC_WAIT_INTERVAL_ERROR.
		long wait = ((gmo.options & MQGMO_WAIT) == 0) ? 0 : (gmo.waitInterval < 0) ? Long.MAX_VALUE / 2 : gmo.waitInterval;
		long end = System.currentTimeMillis() + wait;
		while (!tryGet(q, m, gmo))
		{
			long left = end - System.currentTimeMillis();
			try
			{
				if (left <= 0)
				{
					throw error(MQRC_NO_MSG_AVAILABLE);
				}
				Thread.sleep(Math.min(left, 100));
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw error(MQRC_NO_MSG_AVAILABLE);
			}
		}
	}

	private synchronized boolean tryGet(MQQueue q, MQMessage m, MQGetMessageOptions gmo) throws MQException
	{
		boolean sync = (gmo.options & MQGMO_SYNCPOINT) != 0;
		boolean logical = (gmo.options & MQGMO_LOGICAL_ORDER) != 0;
		File[] files = q.dirs[0].listFiles((d, n) -> !n.startsWith(".") && n.endsWith(".msg"));
		if (files == null)
		{
			return false;
		}
		Arrays.sort(files);
		try
		{
			for (File f : files)
			{
				MQMessage h = new MQMessage();
				long expireAt;
				try
				{
					expireAt = read(f, h, false);
				}
				catch (FileNotFoundException e)
				{
					continue;	// taken by another process
				}
				if (expireAt != -1 && expireAt <= System.currentTimeMillis())
				{
					f.delete();	// expired messages are discarded
					continue;
				}
				if (!matches(q, h, m, gmo.matchOptions, logical))
				{
					continue;
				}
				File claimed = new File(f.getParentFile(), "." + conn + ".g." + f.getName());
				if (!f.renameTo(claimed))
				{
					continue;	// another process got it first
				}
				if (sync)
				{
					save(q);
					pendingGets.add(new File[] { claimed, f });
				}
				read(claimed, m, true);
				if (!sync)
				{
					claimed.delete();
				}
				if (logical && (m.messageFlags & MQMF_LAST_MSG_IN_GROUP) != 0)
				{
					q.getGroup = null;
				}
				else if (logical && (m.messageFlags & MQMF_MSG_IN_GROUP) != 0)
				{
					q.getGroup = m.groupId.clone();
					q.getSeq = m.messageSequenceNumber;
				}
				return true;
			}
		}
		catch (IOException e)
		{
			throw error(MQRC_UNEXPECTED_ERROR);
		}
		return false;
	}

	/**
	 * Ids asked for by the match options must be equal, unless the caller's is NONE. In logical
	 * order a group is read from its first message, and then only its next message qualifies.
	 */
	private static boolean matches(MQQueue q, MQMessage h, MQMessage m, int mo, boolean logical)
	{
		if (!same(mo & MQMO_MATCH_MSG_ID, m.messageId, h.messageId) || !same(mo & MQMO_MATCH_CORREL_ID, m.correlationId, h.correlationId)
				|| !same(mo & MQMO_MATCH_GROUP_ID, m.groupId, h.groupId))
		{
			return false;
		}
		if (!logical)
		{
			return true;
		}
		if (q.getGroup != null)
		{
			return Arrays.equals(h.groupId, q.getGroup) && h.messageSequenceNumber == q.getSeq + 1;
		}
		return (h.messageFlags & MQMF_MSG_IN_GROUP) == 0 || h.messageSequenceNumber == 1;
	}

	private static boolean same(int option, byte[] wanted, byte[] have)
	{
		byte[] w = MQMessage.fixed(wanted, 24);
		return option == 0 || Arrays.equals(w, NONE) || Arrays.equals(w, have);
	}

	/** Keeps a handle's group state as it was when the unit of work began, for backout. */
	private void save(MQQueue q)
	{
		if (!saved.containsKey(q))
		{
			saved.put(q, new Object[] { q.getGroup, q.getSeq, q.putGroup, q.putSeq });
		}
	}

	private static long read(File f, MQMessage m, boolean withBody) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
		try
		{
			return m.readFrom(in, withBody);
		}
		finally
		{
			in.close();
		}
	}

	private static void write(File f, MQMessage m, long expireAt) throws IOException
	{
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
		try
		{
			m.writeTo(out, expireAt);
		}
		finally
		{
			out.close();
		}
	}

	private static void rename(File from, File to) throws IOException
	{
		if (!from.renameTo(to))
		{
			throw new IOException("Cannot rename " + from + " to " + to);
		}
	}

	/** 24 bytes: "AMQ ", the queue manager name in 12, and 8 unique bytes. */
	private byte[] newId()
	{
		ByteBuffer b = ByteBuffer.allocate(24);
		b.put(("AMQ " + qMgrName + "            ").substring(0, 16).getBytes(StandardCharsets.ISO_8859_1));
		b.putLong(ID_BASE + next());
		return b.array();
	}

	private MQException error(int reasonCode)
	{
		return new MQException(MQCC_FAILED, reasonCode, this);
	}

	private static synchronized long next()
	{
		return ++counter;
	}

	private static synchronized String unique()
	{
		lastTime = Math.max(lastTime, System.currentTimeMillis());
		return String.format("%013d-%09d-%s", lastTime, ++counter, PROCESS);
	}

	private static String setting(String property, String variable, String otherwise)
	{
		String v = System.getProperty(property);
		if (v == null)
		{
			v = System.getenv(variable);
		}
		return (v == null) ? otherwise : v;
	}
}
