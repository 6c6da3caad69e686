/*
 * Runs an FTP job. doWork reads the definition file through FtpXml, connects and logs in with the
 * Commons Net FTPClient in passive, binary mode, then runs each command in order until one returns
 * non-zero. handleCmd picks the handler by command type. Get, Put and Delete expand a '*' pattern,
 * remotely through getRemoteList and matches or locally through IO.getFilteredFileList, and pass
 * each file's name and 1-based sequence to Tokens.replace to build the target path. A failure is
 * either an exception caught in doWork or an 8 from checkReply, which logs the server reply and
 * sets UFM.globalErrorText; with onErrorFail false, doWork still returns 0.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.FtpObject;
import biz.calvovia.ufm.ftp.objects.CdObject;
import biz.calvovia.ufm.ftp.objects.DeleteObject;
import biz.calvovia.ufm.ftp.objects.FtpCmdObject;
import biz.calvovia.ufm.ftp.objects.FtpObjectList;
import biz.calvovia.ufm.ftp.objects.GetObject;
import biz.calvovia.ufm.ftp.objects.MkDirObject;
import biz.calvovia.ufm.ftp.objects.PutObject;
import biz.calvovia.ufm.ftp.objects.RmDirObject;
import biz.calvovia.ufm.ftp.objects.TypeObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.MessageQueue;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;
import biz.calvovia.ufm.objects.ConnectionObject;
import biz.calvovia.ufm.xml.FtpXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.jdom.JDOMException;

/**
 * This class handles the Ftp action: it reads the ftp definition file, connects to the server
 * and runs its commands in order. The first failing command ends the action.
 *
 */
public class FtpAction extends FMAction
{
	/**
	 * Remote paths always use '/', whatever the local platform separator is.
	 */
	private static final String REMOTE_SEPARATOR = "/";

	private FtpObject    fo     = null;
	/**
	 * Set in doWork and used by every helper, which all expect a logged-in connection; it stays
	 * null if reading or checking the definition file throws.
	 */
	private FTPClient    client = null;

	/**
	 * Constructor
	 * 
	 * @param fo An FtpObject instance
	 * @param iq The internal status queue (not used by this action)
	 */
	public FtpAction(FtpObject fo, MessageQueue iq)
	{
		super(fo.actionName);
		
		this.fo = fo;
	}
	
	@Override
	public int doWork()
	{
		int rc = 0;
		
		this.fo.printValues();
		
		try
		{
			FtpXml xml = new FtpXml();
			xml.readXMLFile(this.fo.xmlFile);
			ConnectionObject fco = xml.getFtpConnection();
			ArrayList<FtpCmdObject> cmdsAL = xml.getFtpCmds();
			
			fco.printValues("ftp");
			fco.checkObject("ftp");
			
			this.client = new FTPClient();
			this.client.connect(fco.hostname, fco.port);
			// connect returns normally even when the server answers with a refusal, so the reply
			// code must be a positive completion (2xx) before logging in.
			if (FTPReply.isPositiveCompletion(this.client.getReplyCode()) == false)
			{
				throw new IOException("FTP server refused connection: " + this.client.getReplyString());
			}
			// login reports rejection by returning false, not by throwing; turning it into an
			// IOException sends it down the same catch path as other I/O failures.
			if (this.client.login(fco.userID, fco.password) == false)
			{
				throw new IOException("FTP login failed for user '" + fco.userID + "': " + this.client.getReplyString());
			}
			this.client.enterLocalPassiveMode();
			// Binary is the default transfer mode until a Type command says otherwise.
			this.client.setFileType(FTP.BINARY_FILE_TYPE);
			
			// The rc == 0 test stops the loop at the first command that reports failure; a command
			// that throws skips the rest through the catch blocks.
			for (int i = 0; i < cmdsAL.size() && rc == 0; i++)
			{
				FtpCmdObject cmd = cmdsAL.get(i);
				
				// Tokens are replaced before checkObject, so the check sees the substituted
				// values.
				cmd.performTokenization(this.fo.paClass.actionProperties);
				cmd.checkObject();
				UFM.logger.info("     Ftp Command          = " + cmd.cmdName);
				cmd.printValues();
				
				rc = handleCmd(cmd);
			}
		}
		catch (IllegalArgumentException e)
		{
			UFM.logger.fatal("IllegalArgumentException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			rc = 8;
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
		finally
		{
			// The client may be null or never connected when an earlier step failed. Errors from
			// logout are ignored so that disconnect still runs and rc keeps the result of the
			// work.
			if ((this.client != null) && this.client.isConnected())
			{
				try
				{
					this.client.logout();
				}
				catch (IOException e)
				{
				}
				try
				{
					this.client.disconnect();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		if (this.fo.onErrorFail == false)
		{
			rc = 0;
		}
		
		return rc;
	}

	/**
	 * Run one ftp command.
	 * 
	 * @param cmd the checked command
	 * @return 0 on success, 8 on failure
	 * @throws IOException
	 */
	private int handleCmd(FtpCmdObject cmd)
		throws IOException
	{
		// Stays true for a command type not listed below, so such a command returns 0 and does
		// nothing.
		boolean ok = true;
		
		if (cmd instanceof GetObject)
		{
			return handleGet((GetObject) cmd);
		}
		else if (cmd instanceof PutObject)
		{
			return handlePut((PutObject) cmd);
		}
		else if (cmd instanceof DeleteObject)
		{
			return handleDelete((DeleteObject) cmd);
		}
		else if (cmd instanceof CdObject)
		{
			ok = this.client.changeWorkingDirectory(((CdObject) cmd).targetDir);
		}
		else if (cmd instanceof TypeObject)
		{
			// Only the ASCII constant selects ASCII; any other mode value selects binary.
			ok = this.client.setFileType((((TypeObject) cmd).mode == CWConstants.FTP_MODE_ASCII) ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
		}
		else if (cmd instanceof MkDirObject)
		{
			ok = this.client.makeDirectory(((MkDirObject) cmd).remoteDir);
		}
		else if (cmd instanceof RmDirObject)
		{
			ok = this.client.removeDirectory(((RmDirObject) cmd).remoteDir);
		}
		
		return checkReply(ok, cmd.cmdName);
	}

	/**
	 * Get one file, or every remote file matching a wildcard.
	 */
	private int handleGet(GetObject get)
		throws IOException
	{
		int rc = 0;
		
		if (get.remoteFilename.indexOf('*') != -1)
		{
			FtpObjectList list = getRemoteList(get.remoteDir);
			int seq = 0;
			// seq counts only matching names, so tokens are numbered among the matches: for the
			// list a.txt, b.log, c.txt and pattern *.txt, a.txt gets 1 and c.txt gets 2.
			for (int i = 0; i < list.files.size() && rc == 0; i++)
			{
				String name = list.files.get(i);
				if (matches(name, get.remoteFilename))
				{
					seq++;
					// A fixed local name is reused for every match, so later files overwrite
					// earlier ones unless tokens in the path differ per file.
					String localName = ((get.localFilename == null) || (get.localFilename.indexOf('*') != -1)) ? name : get.localFilename;
					rc = getFile(get, IO.apendFileToPath(get.remoteDir, name, REMOTE_SEPARATOR), localName, name, seq);
				}
			}
			// No match is only logged; rc stays 0.
			if (seq == 0)
			{
				UFM.logger.info("No remote files match '" + get.remoteFilename + "'.");
			}
		}
		else
		{
			String localName = (get.localFilename == null) ? get.remoteFilename : get.localFilename;
			rc = getFile(get, IO.apendFileToPath(get.remoteDir, get.remoteFilename, REMOTE_SEPARATOR), localName, get.remoteFilename, 1);
		}
		
		return rc;
	}

	private int getFile(GetObject get, String remotePath, String localName, String fileName, int seq)
		throws IOException
	{
		// The local path uses the platform separator, unlike the remote path.
		String path = IO.apendFileToPath(get.localDir, localName);
		String newPath = Tokens.replace(this.fo.actionName, path, fileName, seq, this.fo.paClass.actionProperties);
		
		// The local file is created or truncated before the transfer starts, which is why a failed
		// retrieve deletes it below.
		OutputStream out = new FileOutputStream(newPath);
		boolean ok = false;
		try
		{
			ok = this.client.retrieveFile(remotePath, out);
		}
		finally
		{
			// Closing in finally frees the file handle even when retrieveFile throws; that
			// IOException still propagates to doWork.
			out.close();
		}
		if (ok == false)
		{
			// nothing was received, so the empty local file is removed
			new File(newPath).delete();
			return checkReply(ok, "Get " + remotePath);
		}
		
		UFM.logger.info("Successfully received file: " + remotePath + " to " + newPath);
		get.fileCount++;
		// Counts both on the command and on the whole action.
		this.fo.getFileCount++;
		
		return 0;
	}

	/**
	 * Put one file, or every local file matching a wildcard.
	 */
	private int handlePut(PutObject put)
		throws IOException
	{
		int rc = 0;
		
		if (put.localFilename.indexOf('*') != -1)
		{
			// Local matches get seq i+1, numbered over every listed file, since no further
			// filtering happens here.
			File[] fileArray = IO.getFilteredFileList(IO.apendFileToPath(put.localDir, put.localFilename));
			for (int i = 0; i < fileArray.length && rc == 0; i++)
			{
				String remoteName = ((put.remoteFilename == null) || (put.remoteFilename.indexOf('*') != -1)) ? fileArray[i].getName() : put.remoteFilename;
				rc = putFile(put, fileArray[i].toString(), remoteName, fileArray[i].getName(), i+1);
			}
		}
		else
		{
			String remoteName = (put.remoteFilename == null) ? put.localFilename : put.remoteFilename;
			rc = putFile(put, IO.apendFileToPath(put.localDir, put.localFilename), remoteName, put.localFilename, 1);
		}
		
		return rc;
	}

	private int putFile(PutObject put, String localPath, String remoteName, String fileName, int seq)
		throws IOException
	{
		// Tokens are replaced in the whole remote path, so remoteDir may hold tokens too.
		String path = IO.apendFileToPath(put.remoteDir, remoteName, REMOTE_SEPARATOR);
		String newPath = Tokens.replace(this.fo.actionName, path, fileName, seq, this.fo.paClass.actionProperties);
		
		InputStream in = new FileInputStream(localPath);
		boolean ok = false;
		try
		{
			ok = this.client.storeFile(newPath, in);
		}
		finally
		{
			in.close();
		}
		if (ok == false)
		{
			return checkReply(ok, "Put " + newPath);
		}
		
		UFM.logger.info("Successfully sent file: " + localPath + " to " + newPath);
		put.fileCount++;
		this.fo.putFileCount++;
		
		return 0;
	}

	/**
	 * Delete one remote file, or every remote file matching a wildcard.
	 */
	private int handleDelete(DeleteObject delete)
		throws IOException
	{
		int rc = 0;
		
		// Matches are deleted in list order and the loop stops at the first failed delete; no
		// match leaves rc at 0.
		if (delete.remoteFile.indexOf('*') != -1)
		{
			FtpObjectList list = getRemoteList(delete.remoteDir);
			for (int i = 0; i < list.files.size() && rc == 0; i++)
			{
				if (matches(list.files.get(i), delete.remoteFile))
				{
					String path = IO.apendFileToPath(delete.remoteDir, list.files.get(i), REMOTE_SEPARATOR);
					rc = checkReply(this.client.deleteFile(path), "Delete " + path);
				}
			}
		}
		else
		{
			String path = IO.apendFileToPath(delete.remoteDir, delete.remoteFile, REMOTE_SEPARATOR);
			rc = checkReply(this.client.deleteFile(path), "Delete " + path);
		}
		
		return rc;
	}

	/**
	 * List a remote directory (the current one when dir is null) from the server.
	 * 
	 * @param dir the remote directory
	 * @return the names of its files and of its directories
	 * @throws IOException
	 */
	private FtpObjectList getRemoteList(String dir)
		throws IOException
	{
		FtpObjectList list = new FtpObjectList();
		list.files = new ArrayList<String>();
		list.directories = new ArrayList<String>();
		
		// A null dir lists the current working directory, which earlier Cd commands may have
		// changed.
		FTPFile[] entries = (dir == null) ? this.client.listFiles() : this.client.listFiles(dir);
		for (int i = 0; i < entries.length; i++)
		{
			// The client returns null for listing lines it could not parse; those are skipped.
			if (entries[i] == null)
			{
				continue;
			}
			String name = entries[i].getName();
			// some servers give the listed path with the name
			name = name.substring(name.lastIndexOf(REMOTE_SEPARATOR) + 1);
			if (entries[i].isDirectory())
			{
				list.directories.add(name);
			}
			else
			{
				list.files.add(name);
			}
		}
		
		return list;
	}

	/**
	 * Match a name against a pattern where each '*' stands for any run of characters.
	 */
	private static boolean matches(String name, String pattern)
	{
		// \Q and \E make every character literal, and each '*' closes the quote, inserts .* and
		// reopens it. For "a.*" the regex is "\Qa.\E.*\Q\E", which matches "a.txt" but not
		// "abtxt". String.matches must match the whole name.
		return name.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
	}

	/**
	 * Log a failed command with the server's reply.
	 * 
	 * @return 0 when ok, otherwise 8
	 */
	private int checkReply(boolean ok, String what)
	{
		if (ok)
		{
			return 0;
		}
		
		// getReplyString gives the server's last reply; trim drops its trailing line break.
		String text = "FTP " + what + " failed: " + this.client.getReplyString().trim();
		UFM.logger.fatal(text);
		UFM.globalErrorText = text;
		
		return 8;
	}
}
