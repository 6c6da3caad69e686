package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.ScpObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.ConnectionObject;
import biz.calvovia.ufm.scp.objects.CopyFromObject;
import biz.calvovia.ufm.scp.objects.CopyToObject;
import biz.calvovia.ufm.scp.objects.ScpCmdObject;
import biz.calvovia.ufm.xml.ScpXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jdom.JDOMException;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * This class handles the Scp action: it reads the SCP definition file and runs its commands, in
 * order, over one SSH connection, each copy with the scp protocol on its own exec channel.
 *
 */
public class ScpAction extends FMAction
{
	/**
	 * Remote paths always use the forward slash.
	 */
	private static final String REMOTE_SEPARATOR = "/";

	private ScpObject    so      = null;
	/**
	 * Kept as a field so the finally in doWork can disconnect it and the copy helpers can open
	 * channels on it; it stays null if getSession throws.
	 */
	private Session      session = null;

	/**
	 * Constructor
	 * 
	 * @param so An ScpObject instance
	 * @param iq The internal status queue (not used by this action)
	 */
	public ScpAction(ScpObject so, MessageQueue iq)
	{
		super(so.actionName);
		
		this.so = so;
	}
	
	@Override
	public int doWork()
	{
		// rc is 0 on success and 8 on any caught failure; with onErrorFail false every failure is
		// reported as 0.
		int rc = 0;
		
		this.so.printValues();

		ScpXml xmlReader = new ScpXml();
		
		try
		{
			xmlReader.readXMLFile(this.so.xmlFile);
			
			ConnectionObject co = xmlReader.getScpConnection();
			co.printValues("scp");
			co.checkObject("scp");
			
			// The definition file gives no host key, so the server's key is accepted as offered.
			JSch jsch = new JSch();
			this.session = jsch.getSession(co.userID, co.hostname, co.port);
			this.session.setPassword(co.password);
			this.session.setConfig("StrictHostKeyChecking", "no");
			this.session.connect();
			
			ArrayList<ScpCmdObject> cmds = xmlReader.getScpCmds();
			
			// The first failing command stops the rest.
			for (int i = 0; i < cmds.size(); i++)
			{
				ScpCmdObject cmd = cmds.get(i);
				
				// Tokens are replaced before checkObject, so the check sees the final values.
				cmd.performTokenization(this.so.paClass.actionProperties);
				cmd.checkObject();
				
				UFM.logger.info("     Scp Command          = " + cmd.cmdName);
				cmd.printValues();
				
				// A command of any other type is skipped without error.
				if (cmd instanceof CopyFromObject)
				{
					handleCopyFrom((CopyFromObject) cmd);
				}
				else if (cmd instanceof CopyToObject)
				{
					handleCopyTo((CopyToObject) cmd);
				}
			}
		}
		catch (JDOMException e)
		{
			UFM.logger.fatal("JDOMException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (JSchException e)
		{
			UFM.logger.fatal("JSchException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		catch (IllegalArgumentException e)
		{
			UFM.logger.fatal(e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
		}
		finally
		{
			// Runs on success and on failure, so the connection never outlives the action.
			if (this.session != null)
			{
				this.session.disconnect();
			}
		}

		if (this.so.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}

	/**
	 * Copies remote files to the local directory with "scp -f"; the server expands a '*' in the
	 * remote name and sends each match in turn.
	 */
	private void handleCopyFrom(CopyFromObject cf) throws JSchException, IOException
	{
		String remotePath = IO.apendFileToPath(cf.remoteDir, cf.remoteFilename, REMOTE_SEPARATOR);
		
		ChannelExec channel = (ChannelExec) this.session.openChannel("exec");
		channel.setCommand("scp -f " + quote(remotePath));
		OutputStream out = channel.getOutputStream();
		InputStream  in  = channel.getInputStream();
		channel.connect();
		
		try
		{
			int seq = 0;
			
			// Ready for the first file.
			sendAck(out);
			
			while (true)
			{
				int c = in.read();
				
				// The server closes the stream after the last file.
				if (c == -1)
				{
					break;
				}
				// A reply of 1 or 2 carries a message line; any other byte is reported by its
				// value.
				if (c != 'C')
				{
					throw new IOException("scp: " + (c == 1 || c == 2 ? readLine(in) : "unexpected reply " + c));
				}
				
				// "C0644 <size> <name>"
				String header = readLine(in);
				// For "C0644 1234 a b.txt", first is 5, second is 10, size is 1234 and the name is
				// "a b.txt": everything after the second space is kept, spaces included.
				int first  = header.indexOf(' ');
				int second = header.indexOf(' ', first + 1);
				long   size = Long.parseLong(header.substring(first + 1, second));
				String name = header.substring(second + 1);
				seq++;
				
				String toFile = null;
				// A local name with a '*' keeps the remote names; a fixed one is used for every
				// file.
				if ((cf.localFilename == null) || (cf.localFilename.indexOf('*') != -1))
				{
					toFile = name;
				}
				else
				{
					toFile = cf.localFilename;
				}
				String path = IO.apendFileToPath(cf.localDir, toFile);
				// The sequence number is 1-based, so the first file gets 1.
				String newPath = Tokens.replace(this.so.actionName, path, name, seq, this.so.paClass.actionProperties);
				
				// This ack tells the server to start sending the data bytes.
				sendAck(out);
				
				FileOutputStream fos = new FileOutputStream(newPath);
				try
				{
					byte[] buffer = new byte[4096];
					while (size > 0)
					{
						// Each read is capped at the bytes still owed, so the status byte after
						// the data is left for checkAck; 5000 bytes are read as 4096 then 904.
						int len = in.read(buffer, 0, (int) Math.min(buffer.length, size));
						if (len == -1)
						{
							throw new IOException("scp: connection closed while reading " + name);
						}
						fos.write(buffer, 0, len);
						size -= len;
					}
				}
				finally
				{
					fos.close();
				}
				
				// The server ends each file with a status byte; our ack then asks for the next
				// file, or lets the server close after the last.
				checkAck(in);
				sendAck(out);
				
				// Counted only once the file is written and acknowledged.
				cf.fileCount++;
				this.so.getFileCount++;
			}
		}
		finally
		{
			channel.disconnect();
		}
	}

	/**
	 * Copies one local file, or every local file matching a name holding a '*', to the server with
	 * "scp -t", one exec channel per file.
	 */
	private void handleCopyTo(CopyToObject ct) throws JSchException, IOException
	{
		File[] fileArray = null;
		String localPath = IO.apendFileToPath(ct.localDir, ct.localFilename);
		
		// Only the local file name is checked for '*', not the directory.
		if (ct.localFilename.indexOf('*') != -1)
		{
			fileArray = IO.getFilteredFileList(localPath);
		}
		else
		{
			fileArray = new File[] { new File(localPath) };
		}
		
		for (int i = 0; i < fileArray.length; i++)
		{
			String toFile = null;
			
			// A remote name with a '*' keeps the local names; a fixed one is used for every file.
			if ((ct.remoteFilename == null) || (ct.remoteFilename.indexOf('*') != -1))
			{
				toFile = fileArray[i].getName();
			}
			else
			{
				toFile = ct.remoteFilename;
			}
			String path = IO.apendFileToPath(ct.remoteDir, toFile, REMOTE_SEPARATOR);
			// The sequence number is 1-based, so the first file gets 1.
			String newPath = Tokens.replace(this.so.actionName, path, fileArray[i].getName(), i+1, this.so.paClass.actionProperties);
			
			FileInputStream fis = new FileInputStream(fileArray[i]);
			ChannelExec channel = (ChannelExec) this.session.openChannel("exec");
			try
			{
				channel.setCommand("scp -t " + quote(newPath));
				OutputStream out = channel.getOutputStream();
				InputStream  in  = channel.getInputStream();
				channel.connect();
				
				// "scp -t" sends a 0 once it is ready to receive.
				checkAck(in);
				
				// Only the last path part goes in the header, e.g. "C0644 1234 a.txt\n"; the
				// directory comes from the path in the command.
				String header = "C0644 " + fileArray[i].length() + " " + newPath.substring(newPath.lastIndexOf(REMOTE_SEPARATOR) + 1) + "\n";
				out.write(header.getBytes("UTF-8"));
				out.flush();
				checkAck(in);
				
				IO.streamCopier(fis, out);
				// The zero byte after the data marks the file as complete; the server's reply
				// confirms it was stored.
				sendAck(out);
				checkAck(in);
			}
			finally
			{
				// Runs even if the failure came before the channel connected.
				fis.close();
				channel.disconnect();
			}
			
			ct.fileCount++;
			this.so.putFileCount++;
		}
	}

	/**
	 * Quotes a path for the remote shell, in single quotes with a ' written as '\''; a '*' stays
	 * outside the quotes, so that the server still expands it. A path of plain characters is sent
	 * as it is.
	 */
	private String quote(String path)
	{
		// These characters need no quoting; '*' is among them so it stays expandable. "/in/my
		// *.csv" becomes "'/in/my '*'.csv'".
		if (path.matches("[\\w@%+=:,./*-]*"))
		{
			return path;
		}
		return "'" + path.replace("'", "'\\''").replace("*", "'*'") + "'";
	}

	/**
	 * Sends the scp protocol's "ok" byte.
	 */
	private void sendAck(OutputStream out) throws IOException
	{
		out.write(0);
		out.flush();
	}

	/**
	 * Reads the server's reply: 0 is ok, 1 (warning) and 2 (error) are followed by a message.
	 */
	private void checkAck(InputStream in) throws IOException
	{
		int b = in.read();
		
		if (b == 0)
		{
			return;
		}
		if (b == 1 || b == 2)
		{
			throw new IOException("scp: " + readLine(in));
		}
		throw new IOException("scp: unexpected reply " + b);
	}

	/**
	 * Reads up to the next newline, which is dropped.
	 */
	private String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		
		// An end of stream before the newline returns what was read so far.
		while (((c = in.read()) != -1) && (c != '\n'))
		{
			line.write(c);
		}
		
		return new String(line.toByteArray(), "UTF-8");
	}
}
