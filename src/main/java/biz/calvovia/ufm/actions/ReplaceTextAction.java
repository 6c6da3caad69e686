/*
 * Copies a source text file to a target path line by line, applying a regular-expression
 * replacement to lines in the configured row range, limited to the configured column span. doWork
 * takes a shared lock on the whole source and an exclusive lock on the target, empties the target,
 * and lets loopThroughFile do the copy. The finally block then releases the locks and closes the
 * channels and files, each in its own try. Any failure gives status 8, returned only when
 * onErrorFail is set.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.ReplaceTextObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class ReplaceTextAction extends FMAction
{
	// static variables
	private static final String LineSeparator = System.getProperty("line.separator");   
	
	// action variables
	private ReplaceTextObject rto = null;

	public ReplaceTextAction(ReplaceTextObject o)
	{
		super(o.actionName);
		this.rto = o;
	}

	public int doWork()
	{
		int               result = 0;
		RandomAccessFile  srcFile = null;
		RandomAccessFile  destFile = null;
		FileChannel       srcChannel = null;
		FileChannel       destChannel = null;
		FileLock          srcLock = null;
		FileLock          destLock = null;
		
		this.rto.printValues();
		
		String targetPath = IO.apendFileToPath(this.rto.toDir, this.rto.toFile);
		targetPath = Tokens.replace(this.rto.actionName, targetPath, IO.getFileName(this.rto.srcFilename), 1, this.rto.paClass.actionProperties);
		
		try
		{
			srcFile = new RandomAccessFile(this.rto.srcFilename, "r");
			srcChannel = srcFile.getChannel();
			// The shared lock (last argument true) covers the whole source and still admits other
			// readers; tryLock returns null instead of blocking when an overlapping lock is held
			// elsewhere.
			srcLock = srcChannel.tryLock(0, srcFile.length(), true);
			if (srcLock != null)
			{
				// Mode "rw" creates the target if needed; it is emptied once it is locked.
				destFile = new RandomAccessFile(targetPath, "rw");
				destChannel = destFile.getChannel();
				destLock = destChannel.tryLock();
				if (destLock != null)
				{
					// Dropping the old contents keeps a shorter result from leaving stale bytes of
					// the previous file at its end.
					destFile.setLength(0);
					loopThroughFile(srcFile, destFile);
					
					this.rto.fileCount++;
					UFM.logger.info("Successfully replaced text in '" + this.rto.srcFilename + "' to file '" + targetPath + "'");
				}
				else
				{
					UFM.logger.fatal("ReplaceTextAction cannot acquire lock for file: " + targetPath);
					UFM.globalErrorText = "ReplaceTextAction cannot acquire lock for file: " + targetPath;
					result = 8;
				}
			}
			else
			{
				UFM.logger.fatal("ReplaceTextAction cannot acquire lock for file: " + this.rto.srcFilename);
				UFM.globalErrorText = "ReplaceTextAction cannot acquire lock for file: " + this.rto.srcFilename;
				result = 8;
			}
		}
		catch (FileNotFoundException e)
		{
			UFM.logger.fatal("FileNotFoundException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			result = 8;
		}
		catch (IOException e)
		{
			UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			result = 8;
		}
		finally
		{
			try
			{
				// Because each release and close has its own try, one failure still lets the later
				// ones run, but any such failure turns the result into 8 even after a successful
				// copy.
				if (destLock != null)
				{
					destLock.release();
				}
			}
			catch (IOException e)
			{
				UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				result = 8;
			}
			
			try
			{
				if (srcLock != null)
				{
					srcLock.release();
				}
			}
			catch (IOException e)
			{
				UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				result = 8;
			}
			
			try
			{
				if (srcChannel != null)
				{
					srcChannel.close();
				}
			}
			catch (IOException e)
			{
				UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				result = 8;
			}
			
			try
			{
				if (destChannel != null)
				{
					destChannel.close();
				}
			}
			catch (IOException e)
			{
				UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				result = 8;
			}
			
			try
			{
				if (srcFile != null)
				{
					srcFile.close();
				}
			}
			catch (IOException e)
			{
				UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				result = 8;
			}
			
			try
			{
				if (destFile != null)
				{
					destFile.close();
				}
			}
			catch (IOException e)
			{
				UFM.logger.fatal("IOException: " + e.getLocalizedMessage());
				result = 8;
			}
		}
		
		if (this.rto.onErrorFail == false)
		{
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Look through the contents of the file and replace old text with new text.
	 * 
	 * @param srcFile the srcFile
	 * @param destFile the destFile
	 * @throws IOException
	 */
	private void loopThroughFile(RandomAccessFile srcFile, RandomAccessFile  destFile) throws IOException
	{
		String  line;
		int     lineNumber = 0;
		
		// RandomAccessFile.readLine maps each byte to one char and writeBytes writes back each
		// char's low byte, so bytes pass through unchanged but a multibyte character is matched as
		// separate chars.
		while ((line = srcFile.readLine()) != null)
		{
			if (lineNumber >= this.rto.row.start -1)
			{
				if (this.rto.row.end == -1 || (this.rto.row.end != -1 && lineNumber < this.rto.row.end))
				{
					// Column 1 with end -1 means the whole line, so the replacement runs on it
					// directly.
					if (this.rto.column.start == 1 && this.rto.column.end == -1)
					{
						// findText is a regular expression, and replaceText follows
						// String.replaceAll rules, where '$' and '\' are special.
						line = line.replaceAll(this.rto.findText, this.rto.replaceText);
					}
					else
					{
						String  preLine;
						String  postLine;
						String  workLine;
						String  resultOfReplace;
						long    lineLength = line.length();
						
						// Columns are 1-based and inclusive; a line shorter than column.start is
						// copied unchanged.
						if (this.rto.column.start <= lineLength)
						{
							// Example: for "abcdefgh" with columns 3 to 5, preLine is "ab",
							// workLine is "cde" and postLine is "fgh".
							preLine = line.substring(0, this.rto.column.start -1);
							// When column.end is -1 or reaches past the line, the work span runs
							// to the end of the line and postLine is empty.
							if (this.rto.column.end < lineLength &&  this.rto.column.end != -1)
							{
								postLine = line.substring(this.rto.column.end);
							}
							else
							{
								postLine = "";
							}
							if (this.rto.column.end != -1 && this.rto.column.end <= lineLength)
							{
								workLine = line.substring(this.rto.column.start - 1, this.rto.column.end);
							}
							else
							{
								workLine = line.substring(this.rto.column.start - 1);
							}
							resultOfReplace = workLine.replaceAll(this.rto.findText, this.rto.replaceText);
							line = preLine + resultOfReplace + postLine;
						}
					}
				}
			}
			// Every line is written, edited or not, so lines outside the row or column range are
			// copied through unchanged.
			destFile.writeBytes(line + LineSeparator);
			lineNumber++;
		}
	}
}
