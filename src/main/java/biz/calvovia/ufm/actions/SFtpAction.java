package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.SFtpObject;
import biz.calvovia.ufm.ftp.objects.CdObject;
import biz.calvovia.ufm.ftp.objects.DeleteObject;
import biz.calvovia.ufm.ftp.objects.FtpCmdObject;
import biz.calvovia.ufm.ftp.objects.GetObject;
import biz.calvovia.ufm.ftp.objects.MkDirObject;
import biz.calvovia.ufm.ftp.objects.PutObject;
import biz.calvovia.ufm.ftp.objects.RmDirObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.ConnectionObject;
import biz.calvovia.ufm.xml.SFtpXml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.jdom.JDOMException;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * This class handles the SFtp action: it reads the SFTP definition file and runs its commands,
 * in order, over one SFTP connection.
 *
 */
public class SFtpAction extends FMAction
{
	/**
	 * Remote paths always use the forward slash.
	 */
	private static final String REMOTE_SEPARATOR = "/";

	private SFtpObject   so   = null;
	/**
	 * The channel is kept in a field so handleGet and handlePut use the same connection.
	 */
	private ChannelSftp  sftp = null;

	/**
	 * Constructor
	 * 
	 * @param so An SFtpObject instance
	 * @param iq The internal status queue (not used by this action)
	 */
	public SFtpAction(SFtpObject so, MessageQueue iq)
	{
		// The status queue is not kept; this action posts no status of its own.
		super(so.actionName);
		
		this.so = so;
	}
	
	@Override
	public int doWork()
	{
		int     rc      = 0;
		Session session = null;
		
		this.so.printValues();

		SFtpXml xmlReader = new SFtpXml();
		
		try
		{
			xmlReader.readXMLFile(this.so.xmlFile);
			
			ConnectionObject co = xmlReader.getFtpConnection();
			co.printValues("sftp");
			co.checkObject("sftp");
			
			// The definition file gives no host key, so the server's key is accepted as offered.
			JSch jsch = new JSch();
			// The port comes from the definition file along with the host and user.
			session = jsch.getSession(co.userID, co.hostname, co.port);
			session.setPassword(co.password);
			session.setConfig("StrictHostKeyChecking", "no");
			// The session must be connected before a channel can be opened on it.
			session.connect();
			
			this.sftp = (ChannelSftp) session.openChannel("sftp");
			this.sftp.connect();
			
			ArrayList<FtpCmdObject> cmds = xmlReader.getSFtpCmds();
			
			// The first failing command stops the rest.
			for (int i = 0; i < cmds.size(); i++)
			{
				FtpCmdObject cmd = cmds.get(i);
				
				cmd.performTokenization(this.so.paClass.actionProperties);
				cmd.checkObject();
				
				UFM.logger.info("     SFtp Command         = " + cmd.cmdName);
				cmd.printValues();
				
				// Each JSch call throws on failure, which ends the loop through the catch blocks.
				// A command of any type not listed here does nothing.
				if (cmd instanceof GetObject)
				{
					handleGet((GetObject) cmd);
				}
				else if (cmd instanceof PutObject)
				{
					handlePut((PutObject) cmd);
				}
				else if (cmd instanceof CdObject)
				{
					this.sftp.cd(((CdObject) cmd).targetDir);
				}
				else if (cmd instanceof MkDirObject)
				{
					this.sftp.mkdir(((MkDirObject) cmd).remoteDir);
				}
				else if (cmd instanceof RmDirObject)
				{
					this.sftp.rmdir(((RmDirObject) cmd).remoteDir);
				}
				else if (cmd instanceof DeleteObject)
				{
					DeleteObject dc = (DeleteObject) cmd;
					// The server side listing expands a '*' in the file name.
					this.sftp.rm(IO.apendFileToPath(dc.remoteDir, dc.remoteFile, REMOTE_SEPARATOR));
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
		catch (SftpException e)
		{
			UFM.logger.fatal("SftpException: " + e.getLocalizedMessage());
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
			// The channel is closed before the session it runs on. Both are closed even when
			// connecting failed part way.
			if (this.sftp != null)
			{
				this.sftp.disconnect();
			}
			if (session != null)
			{
				session.disconnect();
			}
		}

		if (this.so.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}

	/**
	 * Gets one remote file, or every remote file the server lists for a name holding a '*'.
	 */
	private void handleGet(GetObject gc) throws SftpException
	{
		String remotePath = IO.apendFileToPath(gc.remoteDir, gc.remoteFilename, REMOTE_SEPARATOR);
		ArrayList<String> names = new ArrayList<String>();
		
		if (gc.remoteFilename.indexOf('*') != -1)
		{
			// The listing is taken on the pattern path and directories are dropped. An empty
			// listing gets nothing and is not an error.
			Vector<ChannelSftp.LsEntry> list = this.sftp.ls(remotePath);
			for (ChannelSftp.LsEntry entry : list)
			{
				if (entry.getAttrs().isDir() == false)
				{
					names.add(entry.getFilename());
				}
			}
		}
		else
		{
			names.add(gc.remoteFilename);
		}
		
		for (int i = 0; i < names.size(); i++)
		{
			String name = names.get(i);
			String toFile = null;
			
			// A local name with a '*' keeps the remote names; a fixed one is used for every file.
			if ((gc.localFilename == null) || (gc.localFilename.indexOf('*') != -1))
			{
				// For example, "a*.txt" as the local name keeps each remote name.
				toFile = IO.getFileName(name);
			}
			else
			{
				toFile = gc.localFilename;
			}
			String path = IO.apendFileToPath(gc.localDir, toFile);
			// The sequence number is 1-based, so the first file gets 1.
			String newPath = Tokens.replace(this.so.actionName, path, IO.getFileName(name), i+1, this.so.paClass.actionProperties);
			
			// With a fixed local name, each file overwrites the one before unless tokens in the
			// path differ.
			this.sftp.get(IO.apendFileToPath(gc.remoteDir, name, REMOTE_SEPARATOR), newPath);
			// Counts grow after each get, so files received before a failing one stay counted.
			gc.fileCount++;
			this.so.getFileCount++;
		}
	}

	/**
	 * Puts one local file, or every local file matching a name holding a '*'.
	 */
	private void handlePut(PutObject pc) throws SftpException, IOException
	{
		File[] fileArray = null;
		String localPath = IO.apendFileToPath(pc.localDir, pc.localFilename);
		
		if (pc.localFilename.indexOf('*') != -1)
		{
			fileArray = IO.getFilteredFileList(localPath);
		}
		else
		{
			// Without a '*', the one named file is put, and the put fails if it does not exist.
			fileArray = new File[] { new File(localPath) };
		}
		
		for (int i = 0; i < fileArray.length; i++)
		{
			String toFile = null;
			
			// A remote name with a '*' keeps the local names; a fixed one is used for every file.
			if ((pc.remoteFilename == null) || (pc.remoteFilename.indexOf('*') != -1))
			{
				toFile = fileArray[i].getName();
			}
			else
			{
				toFile = pc.remoteFilename;
			}
			String path = IO.apendFileToPath(pc.remoteDir, toFile, REMOTE_SEPARATOR);
			// The sequence number is 1-based, so the first file gets 1.
			String newPath = Tokens.replace(this.so.actionName, path, fileArray[i].getName(), i+1, this.so.paClass.actionProperties);
			
			// Files put before a failing one stay counted, because the counts grow after each put.
			this.sftp.put(fileArray[i].getPath(), newPath);
			pc.fileCount++;
			this.so.putFileCount++;
		}
	}
}
