package biz.calvovia.ufm.handlers;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.objects.UFMException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The IO class is used for IO functionality in UFM.  All static methods
 * in this file will update the log file for all major actions within
 * the various methods.
 */

public class IO
{

	private IO()
	{
		// no public constructor
	}
   
   /*
    * readFile
    */
    
   /**
    * This method reads the array of bytes from a file. It uses a shared lock
    * on the file until the read is complete. The lock is released after 
    * the read is complete.
    * <p>
    * <code>useFileLocking</code> is used to turn locking on/off.
    *
    * @param path The path to the file to read.
    * @return byte[] The data read from the file.
    * @throws UFMException 
    */		
   public static byte[] readFile(String path) throws UFMException
   {
   	RandomAccessFile in           = null;
   	FileChannel 	 srcChannel   = null;
   	FileLock       in_lock      = null;
   	boolean        error        = false;
   	byte[]         ba           = null;
   	
      try
      {
      	in = new RandomAccessFile(path, "r");
      	long sFileSize = in.length();
      	
      	if (UFM.useFileLocking)
      	{
      		srcChannel = in.getChannel();
      		// tryLock returns null instead of waiting when another process holds an overlapping
      		// lock. That null sends control to the lock-failure branch. A shared lock needs a
      		// readable channel, which "r" provides.
      		in_lock = srcChannel.tryLock(0, sFileSize, true);
      	}
      		
    		// With locking off, in_lock stays null, so this second clause is what allows the read.
    		if ((in_lock != null) || (UFM.useFileLocking == false))
    		{
	      	// The file length is cast to int, so the file must be smaller than 2^31 bytes to fit
	      	// in one array.
	      	ba = new byte[(int)sFileSize];
	      	
	      	in.read(ba);
				UFM.logger.info("Read completed.");
    		}
    		else
    		{
    			// A lock failure is an error, so the method throws instead of returning null.
    			UFM.logger.fatal("IO.readFile cannot acquire lock for file: " + path);
    			UFM.globalErrorText = "IO.readFile cannot acquire lock for file: " + path;
    			error = true;
    		}      	
      }
      catch (FileNotFoundException fnfe)
      {
			UFM.logger.fatal("FileNotFoundException: " + fnfe.getLocalizedMessage());
			UFM.globalErrorText = fnfe.getLocalizedMessage();
			error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
      }
		finally
		{
			try
			{
				// Locks are released before their channel is closed. Closing first would make
				// release throw ClosedChannelException. Each close has its own try so that one
				// failure does not skip the rest.
				if (in_lock != null)
				{
					in_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (srcChannel != null)
				{
					srcChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				// Throwing from finally replaces the normal return, so a caller gets either the
				// bytes or UFMException, never both.
				throw new UFMException("IO.readFile had an error. Please check log for more details.");
			}
		}
      
      return ba;
   }  // end readFile()
    
          
   /*
    * writeFile
    */
    
   /**
    * This method writes the array of bytes to a file. It uses an exclusive lock
    * on the file until the write is complete. The lock is released after 
    * the write is complete.
    * <p>
    * <code>useFileLocking</code> is used to turn exclusive locking on/off.
    *
    * @param  filename The File|path to write to.
    * @param  ba byte array to write
    * @param  append If the target should be appended to rather than overwritten
    * @throws UFMException 
    */	
	public static void writeFile(String filename, byte[] ba, boolean append)
			throws UFMException
   {
		RandomAccessFile out         = null;
		FileChannel      dstChannel  = null;
		FileLock         out_lock    = null;
		boolean          error       = false;
		
		// RandomAccessFile in "rw" mode does not truncate, so an existing longer file would keep
		// its old tail bytes after the write. Deleting it first makes the file hold exactly ba
		// when append is false. The exists check is needed because deleteFile throws when there is
		// nothing to delete.
		if ((append == false) && (new File(filename).exists()))
		{
			deleteFile(filename);
		}
		
      try
      {
			out = new RandomAccessFile(filename, "rw");
			
      	if (UFM.useFileLocking)
      	{
		      dstChannel = out.getChannel();
		      // The no-argument tryLock is an exclusive lock over the whole file. It needs a
		      // writable channel, which "rw" provides.
		      out_lock = dstChannel.tryLock();
      	}
      	
    		if ((out_lock != null) || (UFM.useFileLocking == false))
    		{
		      if (append)
		      {
					// Seeking to the current length makes the write land after the existing
					// content instead of overwriting from byte 0.
					out.seek(out.length());
		      }
		      out.write(ba);
		      
					UFM.logger.info("Successfully completed write to file: " + filename);
    		}
    		else
    		{
    			// As in readFile, a lock failure here is an error, and the method throws.
    			UFM.logger.fatal("IO.writeFile cannot acquire lock for file: " + filename);
    			UFM.globalErrorText = "IO.writeFile cannot acquire lock for file: " + filename;
    			error = true;
    		}      	
      }
      catch (FileNotFoundException fnfe)
      {
			UFM.logger.fatal("FileNotFoundException: " + fnfe.getLocalizedMessage());
			UFM.globalErrorText = fnfe.getLocalizedMessage();
			error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
      }
		finally
		{
			try
			{
				if (out_lock != null)
				{
					out_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dstChannel != null)
				{
					dstChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.writeFile had an error. Please check log for more details.");
			}
		}
   }  // end writeFile()
    
   
   /*
    * appendFile
    */

    
   /**
    * This method appends one file to another file. It uses a shared lock
    * on the source file and an exclusive lock on the destination file until
    * the append is complete. The locks are released after the append is complete.
    * <p>
    * <code>useFileLocking</code> is used to turn locking on/off.
    *
    * @param  source String of source location
    * @param  destination String for target location
    * @throws UFMException 
    */	
	public static void appendFile(String source, String destination)
			throws UFMException
   {
   	FileChannel dstChannel = null;
      FileChannel srcChannel = null;
  		FileLock    src_lock   = null;
		FileLock    dst_lock   = null;
		boolean     error      = false;
      long       	sFileSize  = 0;
      long       	lastpos    = 0;

      try
      {
         // Append mode keeps the existing destination content. The channel must be writable for
         // the exclusive tryLock, and FileOutputStream provides that.
         dstChannel = new FileOutputStream(destination, true).getChannel();
      	if (UFM.useFileLocking)
      	{
      		dst_lock = dstChannel.tryLock();
      	}
         // lastpos is the destination size before the copy, so transferFrom writes the source
         // bytes starting right after the existing content.
         lastpos = dstChannel.size();
         
         srcChannel = new FileInputStream(source).getChannel();
         sFileSize  = srcChannel.size();

    		if (UFM.useFileLocking)
    		{
      		// The shared lock covers bytes 0 to sFileSize of the source. A FileInputStream channel
      		// is readable, which a shared lock requires.
      		src_lock = srcChannel.tryLock(0, sFileSize, true);
    		}
      		
    		// With locking on, both locks must be held. With it off, both locks stay null and the
    		// condition passes through the second clause.
    		if (((dst_lock != null) && (src_lock != null)) || (UFM.useFileLocking == false))
    		{
	         dstChannel.transferFrom(srcChannel, lastpos, sFileSize);

				UFM.logger.info("Successfully appended file: " + source + " to " + destination);
    		}
    		else
    		{
    			// When both locks fail, the destination is reported, because it is checked second
    			// and overrides the source name.
    			String fileInError = source;
    			if (dst_lock == null)
    			{
    				fileInError = destination;
    			}
    			UFM.logger.fatal("IO.appendFile cannot acquire lock for file: " + fileInError);
    			UFM.globalErrorText = "IO.appendFile cannot acquire lock for file: " + fileInError;
    			error = true;
    		}      	
         
      }
      catch (FileNotFoundException fnfe)
      {
			UFM.logger.fatal("FileNotFoundException: " + fnfe.getLocalizedMessage());
			UFM.globalErrorText = fnfe.getLocalizedMessage();
			error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
      }
		finally
		{
			try
			{
				if (dst_lock != null)
				{
					dst_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (src_lock != null)
				{
					src_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (srcChannel != null)
				{
					srcChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dstChannel != null)
				{
					dstChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.appendFile had an error. Please check log for more details.");
			}
		}
   }  // end appendFile()
   
   
   /*
    * copyFile
    */

    
   /**
    * This method copies one file to another location. It uses a shared lock
    * on the source file and an exclusive lock on the destination file until
    * the copy is complete. The locks are released after the copy is complete.
    * <p>
    * <code>useFileLocking</code> is used to turn locking on/off.
    *
    * @param  source String of source location
    * @param  destination String for target location
    * @throws UFMException 
    */	
	public static void copyFile(String source, String destination)
			throws UFMException
   {
      FileChannel srcChannel = null;
      FileChannel dstChannel = null;
  		FileLock    src_lock   = null;
		FileLock    dst_lock   = null;
		boolean     error      = false;
		
      try
      {
      	long sFileSize = -1;

         srcChannel = new FileInputStream(source).getChannel();
         sFileSize  = srcChannel.size();
         
    		if (UFM.useFileLocking)
    		{
      		src_lock = srcChannel.tryLock(0, sFileSize, true);
    		}
      		
         // "rw" does not truncate, so a destination that another process holds keeps its bytes;
         // it is emptied only once its lock is held.
         dstChannel = new RandomAccessFile(destination, "rw").getChannel();
      	if (UFM.useFileLocking)
      	{
      		dst_lock = dstChannel.tryLock();
      	}
         
    		if (((dst_lock != null) && (src_lock != null)) || (UFM.useFileLocking == false))
    		{
	         // The copy starts at position 0 of the truncated destination and asks for the full
	         // source size.
	         dstChannel.truncate(0);
	         dstChannel.transferFrom(srcChannel, 0, srcChannel.size());

				UFM.logger.info("Successfully copied file: " + source + " to " + destination);
    		}
    		else
    		{
    			String fileInError = source;
    			if (dst_lock == null)
    			{
    				fileInError = destination;
    			}
    			UFM.logger.fatal("IO.copyFile cannot acquire lock for file: " + fileInError);
    			UFM.globalErrorText = "IO.copyFile cannot acquire lock for file: " + fileInError;
    			error = true;
    		}      	
      }
      catch (FileNotFoundException ffne)
      {
			UFM.logger.fatal("FileNotFoundException: " + ffne.getLocalizedMessage());
			UFM.globalErrorText = ffne.getLocalizedMessage();
			error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
      }
		finally
		{
			try
			{
				if (dst_lock != null)
				{
					dst_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (src_lock != null)
				{
					src_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (srcChannel != null)
				{
					srcChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dstChannel != null)
				{
					dstChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.copyFile had an error. Please check log for more details.");
			}
		}
   }  // end copyFile()
   
   
   /*
    * copyFile2
    */
    
   /**
    * This method copies one file to another location. It does not use
    * any file locking.
    * <p>
    *
    * @param  source String of source location
    * @param  destination String for target location
    * @throws UFMException 
    */	
	public static void copyFile2(String source, String destination)
			throws UFMException
	{
		boolean raf_error = false;
		
		RandomAccessFile src = null;
		RandomAccessFile dst = null;
		try
		{
			// createNewFile does nothing when the file already exists, so this only guarantees
			// that the destination exists before "rw" opens it.
			new File(destination).createNewFile();
			
			src = new RandomAccessFile(source, "r");
			// "rw" does not truncate, so the destination is emptied first.
			dst = new RandomAccessFile(destination, "rw");
			dst.setLength(0);
			
			FileChannel fcS = src.getChannel();
			FileChannel fcD = dst.getChannel();
			
			// The whole source is mapped read-only, and one write call sends the mapping to the
			// destination channel. A mapping is limited to Integer.MAX_VALUE bytes.
			MappedByteBuffer mBB = fcS.map(FileChannel.MapMode.READ_ONLY, 0, fcS.size());
			fcD.write(mBB);
			
			UFM.logger.info("Successfully copied file: " + source + " to " + destination);
		}
      catch (FileNotFoundException ffne)
      {
			UFM.logger.fatal("FileNotFoundException: " + ffne.getLocalizedMessage());
			UFM.globalErrorText = ffne.getLocalizedMessage();
			raf_error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			raf_error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			raf_error = true;
      }
		finally
		{
			try
			{
				if (src != null)
				{
					src.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				raf_error = true;
			}
			
			try
			{
				if (dst != null)
				{
					dst.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				raf_error = true;
			}

			if (raf_error)
			{
				throw new UFMException("IO.copyFile2 had an error. Please check log for more details.");
			}
		}
	}  // end copyFile2()
	
	
   /*
    * copyFileFromURL
    */
    
   /**
    * This method copies (through a downloading process) one file
    * from a URL to a destination file. 
    * <p>
    * <code>useFileLocking</code> is used to turn exclusive locking on/off.
    *
    * @param  source String of source location (ie: http://nist.gov/test.dll)
    * @param  destination String for target location
    * @throws UFMException 
    */	
	public static void copyFileFromURL(String source, String destination)
			throws UFMException
	{
		FileChannel dstChannel = null;
		FileLock    out_lock   = null;
		boolean     error      = false;
		URL         srcURL     = null;
		
		try
		{
			// "rw" does not truncate, so a destination that another process holds keeps its bytes;
			// it is emptied only once its lock is held, before the URL is opened.
			dstChannel = new RandomAccessFile(destination, "rw").getChannel();
      	
      	if (UFM.useFileLocking)
      	{
      		out_lock = dstChannel.tryLock();
      	}
			
    		if ((out_lock != null) || (UFM.useFileLocking == false))
    		{
				// The URL is parsed only after the destination lock is held. A malformed URL is
				// caught by the generic Exception handler.
				srcURL = new URL(source);
				dstChannel.truncate(0);
				
				ReadableByteChannel rbc = Channels.newChannel(srcURL.openStream());
				// transferFrom copies at most 16 * 1024 * 1024 = 16,777,216 bytes a call, so it is
				// called again until the URL stream ends.
				long position = 0;
				long count;
				while ((count = dstChannel.transferFrom(rbc, position, 1024 * 1024 * 16)) > 0) // 16megs a call
				{
					position += count;
				}
				rbc.close();

				UFM.logger.info("Successfully copied file: " + source + " to " + destination);
    		}
    		else
    		{
    			UFM.logger.fatal("IO.copyFileFromURL cannot acquire lock for file: " + destination);
    			UFM.globalErrorText = "IO.copyFileFromURL cannot acquire lock for file: " + destination;
    			error = true;
    		}      	
		}
      catch (FileNotFoundException ffne)
      {
			UFM.logger.fatal("FileNotFoundException: " + ffne.getLocalizedMessage());
			UFM.globalErrorText = ffne.getLocalizedMessage();
			error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
      }
		finally
		{
			try
			{
				if (out_lock != null)
				{
					out_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dstChannel != null)
				{
					dstChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.copyFileFromURL had an error. Please check log for more details.");
			}
		}
	}  // end copyFileFromURL()
		      

   /*
    * mergeFiles
    */
    
   /**
    * This method merges an array of files into one new file. The target 
    * of the merge can be anywhere. Each source file uses a shared 
    * file lock, and the target uses an exclusive lock. The locks are released 
    * after the merge is complete.
    * <p>
    * <code>useFileLocking</code> is used to turn locking on/off.
    *
    * @param  sources - Array of string for sources to be merged together
    * @param  destination String for target location
    * @throws UFMException 
    */	
	public static void mergeFiles(String[] sources, String destination)
			throws UFMException
   {
   	FileChannel dstChannel = null;
   	FileChannel srcChannel = null;
  	   FileLock    src_lock   = null;
		FileLock    dst_lock   = null;
		boolean     error      = false;
      long       	lastpos    = 0;
      
      try
      {
         // "rw" does not truncate, so a destination that another process holds keeps its bytes;
         // it is emptied once its lock is held, so a merge always starts from an empty file.
         dstChannel = new RandomAccessFile(destination, "rw").getChannel();
      	if (UFM.useFileLocking)
      	{
      		dst_lock = dstChannel.tryLock();
      	}

      	if ((dst_lock != null) || (UFM.useFileLocking == false))
      	{
      		dstChannel.truncate(0);
		      // sources must be non-null. Each source gets its own channel and shared lock, which
		      // are released and closed before the next source is opened.
		      for (int i = 0; i < sources.length; i++)
		      {
		      	srcChannel = new FileInputStream(sources[i]).getChannel();
		      	long sFileSize = srcChannel.size();
		      	
		      	if (UFM.useFileLocking)
		      	{
		      		src_lock = srcChannel.tryLock(0, sFileSize, true);
		      	}
		      		
		    		// A source whose lock cannot be taken is logged, closed and skipped. The loop
		    		// continues, and the merge fails when it ends.
		    		if ((src_lock != null) || (UFM.useFileLocking == false))
		    		{
			         // lastpos accumulates the sizes, so each source lands right after the
			         // previous one. For example, sources of 100 and 250 bytes are written at 0
			         // and 100, and lastpos ends at 350.
			         dstChannel.transferFrom(srcChannel, lastpos, sFileSize);
				      lastpos += sFileSize;
	
				      if (src_lock != null)
				      {
				      	src_lock.release();
				      }
				      srcChannel.close();
		    		}
		    		else
		    		{
		    			UFM.logger.fatal("IO.mergeFiles cannot acquire lock for file: " + sources[i]);
		    			UFM.globalErrorText = "IO.mergeFiles cannot acquire lock for file: " + sources[i];
		    			srcChannel.close();
		    			error = true;
		    		}      	
		     }
      	}
  		else
  		{
  			UFM.logger.fatal("IO.mergeFiles cannot acquire lock for file: " + destination);
  			UFM.globalErrorText = "IO.mergeFiles cannot acquire lock for file: " + destination;
  			error = true;
  		}      	
      }
      catch (FileNotFoundException fnfe)
      {
			UFM.logger.fatal("FileNotFoundException: " + fnfe.getLocalizedMessage());
			UFM.globalErrorText = fnfe.getLocalizedMessage();
			error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
      }
      finally
		{
			try
			{
				if (dst_lock != null)
				{
					dst_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dstChannel != null)
				{
					dstChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				// a source still open when the merge broke off; closing it releases its lock
				if (srcChannel != null)
				{
					srcChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.mergeFiles had an error. Please check log for more details.");
			}
		}
   }  // end mergeFiles()
   
   
   /*
    * deleteFile
    */
    
   /**
    * This method deletes a file.
    *
    * @param  path String of path to delete
    * @return true if the file was deleted
    * @throws UFMException if the file cannot be deleted
    */	
	public static boolean deleteFile(String path) throws UFMException
   {
		// File.delete returns false both for a missing file and for one that cannot be removed,
		// and either case throws UFMException.
		if (new File(path).delete())
		{
			UFM.logger.info("Successfully deleted file: " + path);
			return true;
		}
		else
		{
			UFM.logger.fatal("Error: Cannot delete file: " + path);
			throw new UFMException("IO.deleteFile had an error. Please check log for more details.");
		}
   }  // end deleteFile()
	
	
   /*
    * deleteDir
    */

	public static boolean deleteDir(File dir)
	{
	    // Children are deleted depth-first. The first failure returns false at once, leaving the
	    // remaining entries in place. A plain file skips the loop and is deleted directly.
	    if (dir.isDirectory()) 
	    {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) 
	        {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) 
	            {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();      
	}
   
   
   /*
    * touchFile
    */
    
   /**
    * This method sets a files last modified date and time to the current
    * date and time. If the file does not exist, it creates a empty file.
    *
    * @param  path String of path to touch
    * @throws UFMException 
    */	
	public static boolean touchFile(String path) throws UFMException
   {
		File file = new File(path);

		if (file.exists())
		{
			// An existing file keeps its content, and only its modification time changes. The
			// return value is whatever setLastModified reports.
			boolean status = file.setLastModified((new Date()).getTime());
			UFM.logger.info("Successfully touched file: " + path);
			return status;
		}
		else
		{
			try
			{
				// createNewFile returns false if the file appeared between the exists check and
				// this call.
				boolean status = file.createNewFile();
				UFM.logger.info("Successfully touched (created) file: " + path);
				return status;
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("Error: Cannot touch (create) file: " + path +
						" : " + ioe.getLocalizedMessage());
				throw new UFMException("IO.touchFile had an error. Please check log for more details.");
			}
		}
   }  // end touchFile()

	
   /*
    * archiveFile
    */

    
   /**
    * This method copies one file to another directory and then deletes
    * the source file. The copy is done with {@link #copyFile(String, String)}.
    *
    * @param  source String of source location
    * @param  destinationDir String for target location
    * @param  rename String to rename archived file to if not null
    * @throws UFMException 
    */	
	public static void archiveFile(String source, String destinationDir, String rename)
			throws UFMException
   {
		String dstName    = null;
		
		String fileName = getFileName(source);
		// A non-null rename replaces the source file name in the archive directory.
		if (rename != null)
		{
			dstName = apendFileToPath(destinationDir, rename);
		}
		else
		{
			dstName = apendFileToPath(destinationDir, fileName);
		}
		
		try
		{
			// copyFile throws when a lock cannot be taken, and empties dstName only once its lock
			// is held. deleteFile runs only when copyFile did not throw.
			copyFile(source, dstName);
		}
		catch (UFMException e)
		{
			// Only the message is carried over. The new exception has no cause attached.
			throw new UFMException(e.getLocalizedMessage());
		}
		deleteFile(source);
   }  // end archiveFile()
   
	
   /*
    * splitByBytes
    */

       
   /**
    * This method splits a file into pieces with a shared lock on the source
    * file and exclusive locks on the destination files until each write is
    * complete. The locks are released after the write is complete.
    *
    * @param  sourceFile  String of source location
    * @param  targetDir  where the target new files will be placed. Current
    *                   working directory if null.
    * @param  approxByteSize size in bytes of each file to split into. The last
    *         file holds the remaining bytes.
    * @param  prefix String of prefix to use prior to file numbering. <prefix>_0001, <prefix>_0002, etc...
    * @param  extension String to use for file extension. null if no extension
    *         "txt" will make all files "txt" and "null" will mean no extension
    * @return int number of files the source file was split into
    * @throws UFMException 
    */	
	public static int splitByBytes(	String sourceFile, String targetDir, 
											long approxByteSize, String prefix,
											String extension)
			throws UFMException
   {
		DecimalFormat format      = new DecimalFormat("0000");
      RandomAccessFile src      = null;
      FileChannel      srcChannel  = null;
      FileLock         src_lock   = null;

		FileChannel dstChannel  = null;
		FileLock    dst_lock    = null;
		boolean     error       = false;
		RandomAccessFile out      = null;
		long chunkSize = approxByteSize;
		long bytesRead = 0;
 		int counter = 0;
 		
	   
   	try
   	{
   		src = new RandomAccessFile(sourceFile, "r");
   		long sFileSize = src.length();
      	
      	srcChannel = src.getChannel();
      	
      	// This method always takes the shared source lock and exclusive destination locks,
      	// whatever UFM.useFileLocking says.
      	src_lock = srcChannel.tryLock(0, sFileSize, true);
   		
	   	String destName = null;
	   	if (targetDir != null)
	   	{
	   		// counter is still 0 here, so the first piece is <prefix>_0001. The "0000" format pads
	   		// to four digits, so piece 12 becomes <prefix>_0012.
	   		destName = apendFileToPath(targetDir, prefix + "_" + format.format(counter + 1));
	   	}
	   	else
	   	{
	   		destName = prefix + "_" + format.format(counter + 1);
	   	}
	   	
	   	if (extension != null)
	   	{
	   		destName = destName + "." + extension;
	   	}
			
	      out = new RandomAccessFile(destName, "rw");
	      out.setLength(0);
			
	  		dstChannel = out.getChannel();
	  		dst_lock = dstChannel.tryLock();
	  		counter++;
		  
      	if ((dst_lock != null) && (src_lock != null))
      	{
      		long size = src.length();
      		
      		while(true)
      		{
					// The chunk size is clamped twice. It never exceeds the whole file, and never
					// exceeds what is left to read. For example, a 2500-byte file with
					// approxByteSize 1000 gives chunks of 1000, 1000 and 500 in three files, and
					// counter ends at 3.
					if (chunkSize > size)
					{
						chunkSize = size;
					}
					
					if ((bytesRead + chunkSize) > size)
					{
						chunkSize = size - bytesRead;
					}
					
		      	byte[] ba = new byte[(int)chunkSize];
		      	
   				src.read(ba);
   				
   				out.write(ba);
   				ba = null;
	   			bytesRead += chunkSize;
	   			
	   			// The loop breaks before the next destination is opened, so no empty trailing file
	   			// is created when the source ends exactly on a chunk boundary.
	   			if (bytesRead >= size)
	   			{
   					UFM.logger.info("Successfully split file: " + sourceFile + 
   											" into " + counter + " files.");
	   				break;
	   			}
	   			
		    	// The lock is released while its channel is still open. Releasing it after close
		    	// would throw ClosedChannelException. Errors while closing one piece are logged
		    	// but do not set error.
		    	try
		    	{
					if (dst_lock != null)
					{
						dst_lock.release();
					}
		    	}
		    	catch (IOException ioe)
		    	{
		 			UFM.logger.fatal("IOException: dstLock: " + ioe.getLocalizedMessage());
		    	}
			
		    	try
		    	{
					if (dstChannel != null)
					{
						dstChannel.close();
					}
		    	}
		    	catch (IOException ioe)
		    	{
		 			UFM.logger.fatal("IOException: dstChannel: " + ioe.getLocalizedMessage());
		    	}
			
		    	try
		    	{
					if (out != null)
					{
						out.close();
					}
		    	}
		    	catch (IOException ioe)
		    	{
		 			UFM.logger.fatal("IOException: out:" + ioe.getLocalizedMessage());
		    	}
			
		      // These are nulled so the finally block does not release or close the finished piece
		      // a second time if opening the next piece throws.
		      dstChannel = null;
		  		dst_lock   = null;
		  		out        = null;
	   			
					if (targetDir != null)
					{
						destName = apendFileToPath(targetDir, prefix + "_" + format.format(counter+1));
					}
					else
					{
						destName = prefix + "_" + format.format(counter+1);
					}
			   	
			   	if (extension != null)
			   	{
			   		destName = destName + "." + extension;
			   	}
						
			      out = new RandomAccessFile(destName, "rw");
			      out.setLength(0);
			      
			  		dstChannel = out.getChannel();
			  		dst_lock = dstChannel.tryLock();
			  		
		      	counter++;
		      }
   		}
   		else
   		{
   			String fileInError = sourceFile;
   			if (dst_lock == null)
   			{
   				fileInError = destName;
   			}
   			UFM.logger.fatal("splitByLine cannot acquire lock for file: " + fileInError);
   			UFM.globalErrorText = "splitByLine cannot acquire lock for file: " + fileInError;
   			error = true;
   		}      	
   	}
   	catch (FileNotFoundException ffne)
   	{
			UFM.logger.fatal("FileNotFoundException: " + ffne.getLocalizedMessage());
			// A lock failure above sets error as well, so either way the method throws.
			UFM.globalErrorText = ffne.getLocalizedMessage();
			error = true;
   	}
   	catch (IOException ioe)
   	{
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
   	}
   	catch (Exception e)
   	{
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
   	}
		finally
		{
			try
			{
				if (src_lock != null)
				{
					src_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (srcChannel != null)
				{
					srcChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (src != null)
				{
					src.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dst_lock != null)
				{
					dst_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dstChannel != null)
				{
					dstChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.unique had an error. Please check log for more details.");
			}
		}
   	
   	return counter;
   }  // end splitByBytes()
   
	
   /*
    * splitByLines
    */

       
   /**
    * This method splits a file into smaller files. Each section will end on
    * a newline.
    *
    * @param  sourceFile  String of source location
    * @param  targetDir  where the target new files will be placed. Current
    *                   working directory if null.
    * @param  approxLines approximate number of lines that will be in each
    *                   split file.
    * @param  prefix String of prefix to use prior to file numbering. <prefix>_0001, <prefix>_0002, etc...
    * @param  extension String to use for file extension. null if no extension
    *         "txt" will make all files "txt" and "null" will mean no extension
    * @return int number of files the source file was split into
    * @throws UFMException 
    */	
	public static int splitByLines(	String sourceFile, String targetDir, 
											long approxLines, String prefix,
											String extension)
			throws UFMException
   {
		String NEWLINE = System.getProperty("line.separator");
		DecimalFormat   format     = new DecimalFormat("0000");
   	RandomAccessFile in        = null;
   	FileChannel      srcChannel  = null;
   	FileLock         src_lock   = null;

		RandomAccessFile out        = null;
		FileChannel      dstChannel  = null;
		FileLock         dst_lock    = null;
		boolean          error      = false;
      int         	   counter    = 0;
      long             current_lines = 0;

      try
      {
      	in = new RandomAccessFile(sourceFile, "r");
      	long sFileSize = in.length();

      	srcChannel = in.getChannel();
      	
      	src_lock = srcChannel.tryLock(0, sFileSize, true);
  		
      	String line = "";

      	String destName = null;
   	  	if (targetDir != null)
   	  	{
   	  		destName = apendFileToPath(targetDir, prefix + "_" + format.format(counter + 1));
   	  	}
   	  	else
   	  	{
   	  		destName = prefix + "_" + format.format(counter + 1);
   	  	}
   	  	
   	  	if (extension != null)
   	  	{
   	  		destName = destName + "." + extension;
   	  	}
   			
   		// counter is incremented only after this first file is opened. The returned count is
   		// therefore the number of files created, including one made before the locks are checked.
   		out = new RandomAccessFile(destName, "rw");
   		out.setLength(0);
   			
   		dstChannel = out.getChannel();
   		dst_lock = dstChannel.tryLock();
   		counter++;
   		  
      	if ((dst_lock != null) && (src_lock != null))
      	{
			// RandomAccessFile.readLine turns each byte into one char and strips the line
			// terminator. writeBytes writes each char's low byte, and the platform separator is
			// appended. So the original line endings are replaced by the platform separator.
			while ((line = in.readLine()) != null)
	      	{
   				// The rollover check runs before a line is written, so a new file is opened only
   				// when another line exists. For example, approxLines 2 with 5 source lines gives
   				// files of 2, 2 and 1 lines, and the method returns 3. An empty source still
   				// yields one empty file and returns 1.
   				if (current_lines >= approxLines)
   				{
		    		try
		    		{
   						if (dst_lock != null)
   						{
   							dst_lock.release();
   						}
		    		}
		    		catch (IOException ioe)
		    		{
		 				UFM.logger.fatal("IOException: dstLock: " + ioe.getLocalizedMessage());
		    		}
   				
		    		try
		    		{
						if (dstChannel != null)
						{
							dstChannel.close();
						}
		    		}
		    		catch (IOException ioe)
		    		{
		 				UFM.logger.fatal("IOException: dstChannel: " + ioe.getLocalizedMessage());
		    		}
	    
		    		try
		    		{
						if (out != null)
						{
							out.close();
						}
		    		}
		    		catch (IOException ioe)
		    		{
		 				UFM.logger.fatal("IOException: out:" + ioe.getLocalizedMessage());
		    		}
   				
		    		dstChannel = null;
		    		dst_lock   = null;
		    		out        = null;
      			
		  	   	  	if (targetDir != null)
		  	   	  	{
		  	   	  		destName = apendFileToPath(targetDir, prefix + "_" + format.format(counter + 1));
		  	   	  	}
		  	   	  	else
		  	   	  	{
		  	   	  		destName = prefix + "_" + format.format(counter + 1);
		  	   	  	}
		  	   	  	
		  	   	  	if (extension != null)
		  	   	  	{
		  	   	  		destName = destName + "." + extension;
		  	   	  	}
      			
   					out = new RandomAccessFile(destName, "rw");
   					out.setLength(0);
   			      
   			  		dstChannel = out.getChannel();
   			  		dst_lock = dstChannel.tryLock();
   			  		
   			  		current_lines = 0;
					counter++;
   				}
   				
   				out.writeBytes(line);
   				out.writeBytes(NEWLINE);
   				current_lines++;
	      	}
			
			UFM.logger.info("Successfully split file: " + sourceFile + 
									" into " + counter + " files.");
      	}
      	else
      	{
      		String fileInError = sourceFile;
      		if (dst_lock == null)
      		{
      			fileInError = destName;
      		}
      		UFM.logger.fatal("splitByLine cannot acquire lock for file: " + fileInError);
      		UFM.globalErrorText = "splitByLine cannot acquire lock for file: " + fileInError;
      		error = true;
      	}      	
      }
      catch (FileNotFoundException ffne)
      {
			UFM.logger.fatal("FileNotFoundException: " + ffne.getLocalizedMessage());
			UFM.globalErrorText = ffne.getLocalizedMessage();
			error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
      }
		finally
		{
			try
			{
				if (src_lock != null)
				{
					src_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (srcChannel != null)
				{
					srcChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dst_lock != null)
				{
					dst_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dstChannel != null)
				{
					dstChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.unique had an error. Please check log for more details.");
			}
		}
      
      return counter;
   }  // end splitByLines()
   
	
   /*
    * unique
    */
    
   /**
    * This method copies the lines of the source file to the destination
    * file, dropping each line that is equal to the line before it.
    *
    * @param  sourceFile  String of source location
    * @param  destinationFile String of target location
    * @return int number of duplicates found within the source file
    * @throws UFMException 
    */	
	public static int unique(String sourceFile, String destinationFile)
			throws UFMException
   {
		String        line       = "";
		String        prevLine   = null;
		String        NEWLINE    = System.getProperty("line.separator");
   	RandomAccessFile src        = null;
   	FileChannel      srcChannel = null;
   	FileLock         src_lock   = null;

		RandomAccessFile dst        = null;
		FileChannel      dstChannel = null;
		FileLock         dst_lock   = null;
		boolean          error      = false;
		int              dups       = 0;

      try
      {
   		src = new RandomAccessFile(sourceFile, "r");
   		long sFileSize = src.length();
      	
      	srcChannel = src.getChannel();
      	// unique always locks both files, independent of UFM.useFileLocking.
      	src_lock = srcChannel.tryLock(0, sFileSize, true);
      	
   		// "rw" does not truncate, so the destination is emptied first.
   		dst = new RandomAccessFile(destinationFile, "rw");
   		dst.setLength(0);
   		
   		dstChannel = dst.getChannel();
   		dst_lock   = dstChannel.tryLock();
      
      	if ((dst_lock != null) && (src_lock != null))
      	{
      		while ((line = src.readLine()) != null)
      		{
			  		// prevLine starts as null, so the first line is always written, even an empty
			  		// one. Only adjacent repeats are dropped.
			  		// For example, the lines a, a, b, a write a, b, a and return 1.
			  		if (!line.equals(prevLine))
			  		{
			  			dst.writeBytes(line);
			  			dst.writeBytes(NEWLINE);
	
			  			prevLine = line;
			  		}
			  		else
			  		{
			  			dups++;
			  		}
      		}
      	}
      	else
      	{
    			String fileInError = sourceFile;
    			if (dst_lock == null)
    			{
    				fileInError = destinationFile;
    			}
      		UFM.logger.fatal("IO.unique cannot acquire lock for file: " + fileInError);
      		UFM.globalErrorText = "IO.unique cannot acquire lock for file: " + fileInError;
      		error = true;
      	}
      }
      catch (FileNotFoundException ffne)
      {
			UFM.logger.fatal("FileNotFoundException: " + ffne.getLocalizedMessage());
			UFM.globalErrorText = ffne.getLocalizedMessage();
			error = true;
      }
      catch (IOException ioe)
      {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
      }
      catch (Exception e)
      {
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
      }
		finally
		{
			try
			{
				if (src_lock != null)
				{
					src_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (srcChannel != null)
				{
					srcChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (src != null)
				{
					src.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dst_lock != null)
				{
					dst_lock.release();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dstChannel != null)
				{
					dstChannel.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try
			{
				if (dst != null)
				{
					dst.close();
				}
			}
			catch (IOException ioe)
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.unique had an error. Please check log for more details.");
			}
		}
      
      return dups;
   }  //end unique()
	
	
   /*
    * reencodeFile
    */

	public static void reencodeFile(String sourceFile, String sourceCharsetName, 
			String destinationFile, String destCharsetName)
			throws UFMException
	{
		int          BUFFER_SIZE = 4096;
   	boolean      error       = false;
   	FileChannel  srcChannel  = null;
   	FileChannel  dstChannel  = null;
   	ByteBuffer   inputBuffer  = null;
   	ByteBuffer   outputBuffer = null;
   	CharBuffer   data         = null;

   	// Charset.forName and the coder creation run outside the try. An unknown or illegal charset
   	// name therefore escapes as an unchecked exception, not as UFMException.
   	final Charset sourceCharset = Charset.forName(sourceCharsetName);
		final Charset destCharset   = Charset.forName(destCharsetName);
		
   	final CharsetDecoder decoder = sourceCharset.newDecoder();
   	final CharsetEncoder encoder = destCharset.newEncoder();
   	// Text that cannot be decoded or encoded is replaced (as Java's readers and writers do), so
   	// every pass moves on.
   	decoder.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
   	encoder.onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);

   	try
		{
			srcChannel = new FileInputStream(sourceFile).getChannel();
			dstChannel = new FileOutputStream(destinationFile).getChannel();

			inputBuffer  = ByteBuffer.allocate(BUFFER_SIZE);
			// room for a full buffer of characters at the widest encoding
			outputBuffer = ByteBuffer.allocate((int) (BUFFER_SIZE * encoder.maxBytesPerChar()));
			data         = CharBuffer.allocate(BUFFER_SIZE);

			decoder.reset();
			encoder.reset();

			// Each pass reads up to 4096 bytes, decodes them into data, encodes data into
			// outputBuffer, and writes outputBuffer fully. Bytes not yet decoded and characters not
			// yet encoded are kept for the next pass.
			while(srcChannel.read(inputBuffer) != -1)
			{
				// Prepare the input buffer for draining
				inputBuffer.flip();
	      	
				// Decode the bytes.
				decoder.decode(inputBuffer, data, false);

				// The source data is in the buffer 'data'
            data.flip();
            
            // Encode the data.
            encoder.encode(data, outputBuffer, false);
            // flip sets the limit to the encoded length and the position to 0, so the inner loop
            // writes exactly the bytes just encoded. write may take fewer bytes per call, hence
            // the hasRemaining loop.
            outputBuffer.flip();
            
            // Transfer the output buffer into the output file.
            while (outputBuffer.hasRemaining())
            {
            	dstChannel.write(outputBuffer);
            }

            inputBuffer.compact();
            data.compact();
            outputBuffer.clear();
			}

         // Flush the last decode, encode, and write what they return.
         inputBuffer.flip();
         decoder.decode(inputBuffer, data, true);
         decoder.flush(data);
         data.flip();
         encoder.encode(data, outputBuffer, true);
         encoder.flush(outputBuffer);
         outputBuffer.flip();
         while (outputBuffer.hasRemaining())
         {
         	dstChannel.write(outputBuffer);
         }

			UFM.logger.info("Successfully re-encoded file: " + sourceFile + " to " + destinationFile);
		}
		catch (IOException ioe)
		{
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
		}
		catch (Exception e)
		{
			UFM.logger.fatal("Exception: " + e.getLocalizedMessage());
			UFM.globalErrorText = e.getLocalizedMessage();
			error = true;
		}
		finally 
		{
			try 
			{
				if (srcChannel != null) 
				{
					srcChannel.close();
				}
			} 
			catch (IOException ioe) 
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			try 
			{
				if (dstChannel != null) 
				{
					dstChannel.close();
				}
			} 
			catch (IOException ioe) 
			{
				UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
				error = true;
			}
			
			if (error)
			{
				throw new UFMException("IO.reencodeFile had an error. Please check log for more details.");
			}
		}
	} // end reencodeFile()

	
   /*
    * buildStringArrayOfFiles
    */

    
   /**
    * This method returns an array of file names optionally matching a pattern.
    *
    * @param  source String array containing the filename and/or pattern to match
    * @return String[] the array containing the actual file names
    * @throws UFMException 
    */	
	public static String[] buildStringArrayOfFiles(String[] source)
			throws UFMException
	{
		ArrayList<String> temp = new ArrayList<String>();
		
		for (int i = 0; i < source.length; i++)
		{
			// Only entries containing "*" are expanded through getFilteredFileList. Other entries
			// are passed through unchanged, even if no such file exists.
			if (source[i].indexOf("*") != -1)
			{
				try
				{
					File[] fileArray = IO.getFilteredFileList(source[i]);
					for (int j = 0; j < fileArray.length; j++)
					{
						temp.add(fileArray[j].toString());
					}
				}
				catch (IOException io)
				{
					UFM.logger.fatal("IOException: " + io.getLocalizedMessage());
					if (io.getCause() != null)
					{
						UFM.logger.fatal(io.getCause().toString());
					}
					throw new UFMException("IO.buildStringArrayOfFiles had an error. Please check log for more details.");
				}
			}
			else
			{
				temp.add(source[i]);
			}
		}
		
		// The list is copied element by element into a String array of exactly the collected size.
		String[] targets = new String[temp.size()];
		for (int i = 0; i < temp.size(); i++)
		{
			targets[i] = temp.get(i);
		}
		
		return targets;		
	}  // end buildStringArrayOfFiles()

	/*******************************************************************/
	/*            F I L E , P A T H   P R O C E S S I N G              */
	/*******************************************************************/
	
    
	/**
	 * Parse the filename from the path. 
	 *
	 * @param		path	Path of the file to parse.
	 * @return		file name.
	 */	
	public static String getFileName(String path)
	{
		String file      = null;
	   int    lastSlash = -1;

	   // Only the platform separator is searched. For example, on Windows "a/b.txt" has no
	   // backslash and is returned whole.
	   lastSlash = path.lastIndexOf(File.separator);
	   if (lastSlash != -1)
	   {
	   	file = path.substring(lastSlash + 1);
	   }
	   else
	   {
	   	file = path;
	   }

	   return file;
	}   // end getFileName()
	

	/**
	 * Parse the path from the filename. 
	 *
	 * @param		path	Path and file of the file to parse.
	 * @return		path name.
	 */	
	public static String getPath(String path)
	{
		String tpath = null;

		// This returns null when the path contains no platform separator. A trailing separator
		// yields everything before it.
		if (path.indexOf(File.separator) != -1)
		{
			tpath = path.substring(0, path.lastIndexOf(File.separator));
		}
		
		return tpath;
	}	// end getPath()
	

	/**
	 * apendFileToPath - The method adds a file (and optional dir) to the end of a
	 * path.
	 *
	 * @param		path	Path to append to.
	 * @param		file	The data file to append.
	 * @return		tpath The new path.
	 */	
	public static String apendFileToPath(String path, String file)
	{
		return IO.apendFileToPath(path, file, File.separator);
	}  // end apendFileToPath()


	/**
	 * apendFileToPath - The method adds a file (and optional dir) to the end of a
	 * path.
	 *
	 * @param		path	Path to append to.
	 * @param		file	The data file to append.
	 * @param		sep The file separator character to use.
	 * @return		tpath The new path.
	 */	
	public static String apendFileToPath(String path, String file, String sep)
	{
		String tpath = null;
		
		// A null path yields file alone. A path already ending in sep is not given a second
		// separator, so "dir/" and "dir" both give "dir/f" with sep "/".
		if (path != null)
		{
			if (path.endsWith(sep))
			{
				tpath = path + file;
			}
			else
			{
				tpath = path + sep + file;
			}
		}
		else
		{
			tpath = file;
		}
		
		return tpath;
	}  // end apendFileToPath()
	

	/**
	 * getFilteredFileList - this method will return the list of files
	 * from a path and pattern that user wants to filter on.
	 *
	 * @param		str - usually the wildcard (eg. dir1\dir2\*.java)
	 * @return	An array of File objects.
	 */
	public static File[] getFilteredFileList(String str) throws IOException 
	{
		String dir = null;
		String pattern = null;

      // Text before the last separator is the directory, and the rest is the pattern handed to
      // FilterFiles. Without a separator, the working directory from user.dir is searched.
      if (str.lastIndexOf(File.separator) != -1)
      {
         dir = str.substring(0, str.lastIndexOf(File.separator));
         pattern = str.substring(str.lastIndexOf(File.separator) + 1);
      }
      else
      {
	      dir = System.getProperty("user.dir");
	      pattern = str;
      }
	   
	   File      fl = new File(dir);
	
	   // A directory that does not exist throws IOException, which buildStringArrayOfFiles turns
	   // into UFMException.
	   if (fl.exists())
	   {
	   	FilterFiles ff = new FilterFiles(pattern);
	   	
	      return fl.listFiles(ff);
	   }
	   
	   throw new IOException("Invalid directory : " + dir);
	}	// end getFilteredFileList()
	

	/**
	 * This method will do a fast copy
	 * from one stream to another stream.
	 *
	 * @param  srcStream read from this stream
	 * @param  dstStream write to this stream
	 * @throws IOException 
	 */		
	public static void streamCopier(InputStream srcStream, OutputStream dstStream) throws IOException
	{
		// Both streams are held as monitors, source first and then destination, so no other code
		// synchronizing on them can interleave reads or writes during the copy.
		synchronized (srcStream) 
		{
			synchronized (dstStream) 
			{
				byte[] buffer = new byte[4096];
				
				while(true) 
				{
					// read returns -1 only at end of stream and may return fewer than 4096 bytes,
					// so only bytesRead bytes are written each time.
					int bytesRead = srcStream.read(buffer);
					
					if (bytesRead == -1)
					{
						break;
					}
					
					// Neither stream is flushed or closed here. That is left to the caller.
					dstStream.write(buffer, 0, bytesRead);
				}
			}
		}
	}  // end streamCopier()
	
}  // end class IO
