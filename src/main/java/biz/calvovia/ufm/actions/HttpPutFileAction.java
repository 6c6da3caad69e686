/*
 * Uploads one local file to a URL as a single-part multipart/form-data POST. The action object
 * supplies the source path, the URL, the form field name and the error policy. The source path is
 * token-resolved first. Then the part header, the file bytes and the closing boundary are written
 * to the connection. Once a connection has been opened, its response is read line by line into the
 * log and the connection is disconnected. A failure sets the return code to 8 unless onErrorFail
 * is false, which forces 0.
 */
package biz.calvovia.ufm.actions;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.HttpPutFileObject;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/***********************************************************************
 * Class name: HttpPutFileAction
 * 
 * The design for this class is used to process the HttpPutFileAction action.
 * 
 */
public class HttpPutFileAction extends FMAction {
    /**
     * These are the framing pieces of the request body: each part starts with two hyphens plus the
     * boundary, and the final boundary also ends with two hyphens, as the multipart/form-data
     * format requires.
     */
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String BOUNDARY = "***232404jkg4220957934FW**";
    private HttpPutFileObject   hpfo  = null;

    /**
     * Constructor
     *
     */
    public HttpPutFileAction(HttpPutFileObject hpfo) {
    	super(hpfo.actionName);
    	this.hpfo = hpfo;
    }
    
    /* (non-Javadoc)
	 * @see biz.calvovia.ufm.actions.FMAction#doWork()
	 */
	@Override
	public int doWork() {
		HttpURLConnection conn = null;	    
		DataOutputStream outputStream = null;	    
		DataInputStream inputStream = null;	    
        int bytesRead, bytesAvailable, bufferSize;	    
	    int maxBufferSize = 1024 * 1024;
	    int rc = 0;
	    
		FileInputStream fileInputStream = null;
		
		try {
		    // Resolves tokens in the configured source path, passing the bare file name and a
		    // count of 1. A missing file throws here, before any connection exists, so conn stays
		    // null and no response is read.
		    String filename = Tokens.replace(hpfo.actionName, hpfo.srcFilename, IO.getFileName(hpfo.srcFilename), 1, hpfo.paClass.actionProperties);
	        fileInputStream = new FileInputStream(new File(filename));

	        URL url = new URL(hpfo.url);
		    conn = (HttpURLConnection)url.openConnection();
		    conn.setDoInput(true);
		    // Output must be enabled before getOutputStream is called, or that call fails.
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    conn.setRequestMethod("POST");
		    
		    conn.setRequestProperty("Connection", "Keep-Alive");
		    // The boundary declared in this header must match the one written around the part
		    // below.
		    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		    
		    outputStream = new DataOutputStream(conn.getOutputStream());
		    outputStream.writeBytes(TWO_HYPHENS + BOUNDARY+ LINE_END);
		    // The part carries only the bare file name, not its directory, and the empty line
		    // written next ends the part headers.
		    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + hpfo.formDataName + "\";" + " filename=\"" + IO.getFileName(hpfo.srcFilename) + "\"" + LINE_END);
		    outputStream.writeBytes(LINE_END);
		    
		    // The buffer is sized once from the first available() value, capped at 1 MiB (1024 *
		    // 1024 bytes).
		    bytesAvailable = fileInputStream.available();
		    bufferSize = Math.min(bytesAvailable, maxBufferSize);
		    byte[] buffer = new byte[bufferSize];
		    
		    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		    
		    // Copying stops when read returns 0 or -1. An empty file gets a zero-length buffer, so
		    // no file bytes are written between the headers and the closing boundary.
		    while (bytesRead > 0) {
		    	outputStream.write(buffer, 0, bytesRead);
		        
		        bytesAvailable = fileInputStream.available();
		        bufferSize = Math.min(bytesAvailable, maxBufferSize);
		        
		        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		    }
		    
		    outputStream.writeBytes(LINE_END);
		    outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
		} catch (MalformedURLException ex) {
			UFM.logger.fatal("IOException: " + ex.getLocalizedMessage());
			UFM.globalErrorText = ex.getLocalizedMessage();
			rc = 8;
		} catch (IOException ioe) {
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			rc = 8;
		} finally {
			// Each close sits in its own try, so a failing flush or close cannot keep the file
			// stream from being closed.
			try {
			    if (outputStream != null)
			    	outputStream.flush();
			} catch (IOException e) {
			}
		    try
		    {
		    	if (outputStream != null)
		    		outputStream.close ();
		    }
		    catch (IOException e)
		    {
		    } 
		    
		    try
		    {
		    	if (fileInputStream != null)
		    		fileInputStream.close();
		    }
		    catch (IOException e)
		    {
		    }
		}
		
		//
		// Read response
		//
		if (conn != null)
		{
			try {
				// Opening the input stream sends the request and waits for the reply. An HTTP
				// error status makes HttpURLConnection throw here, which is only logged and leaves
				// rc unchanged. fileCount rises only when this succeeds and no earlier exception
				// set rc.
				inputStream = new DataInputStream(conn.getInputStream());
				// the server has taken the upload
				if (rc == 0)
					hpfo.fileCount++;

				String str;
				// Every response line is logged at info level until the server closes the stream.
				while (( str = inputStream.readLine()) != null)
				{
				    UFM.logger.info("Server: " + str);
				}			
			} catch (IOException ioex) {
			    UFM.logger.fatal("IOException2: " + ioex.getLocalizedMessage());
			} finally {
			    try
			    {
			    	if (inputStream != null)
			    		inputStream.close ();
			    }
			    catch (IOException e)
			    {
			    } 
			}
		}
		
		if (conn != null)
		{
			conn.disconnect();
		}
		
		// With onErrorFail false, failures are only logged and the action reports 0.
		if (!hpfo.onErrorFail)
		{
			rc = 0;
		}
		
		return rc;
	}
}
