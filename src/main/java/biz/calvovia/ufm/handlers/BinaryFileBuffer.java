package biz.calvovia.ufm.handlers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads one sorted chunk of ExternalSort a line at a time, keeping the next line in hand so the
 * merge can compare chunks by their next line. peek gives null once the chunk is used up.
 */
public class BinaryFileBuffer
{
	public BufferedReader	fbr				= null;
	public File				originalfile	= null;
	private String			cache			= null;

	public BinaryFileBuffer(File f) throws IOException
	{
		this.originalfile = f;
		this.fbr = new BufferedReader(new FileReader(f));
		// The first line is read at once, so an empty file reports empty() right after
		// construction.
		this.cache = this.fbr.readLine();
	}

	public boolean empty()
	{
		return this.cache == null;
	}

	public String peek()
	{
		return this.cache;
	}

	/**
	 * Returns the next line and reads the one after it.
	 */
	public String pop() throws IOException
	{
		String answer = this.cache;
		// readLine gives null at end of file, which makes empty() true and peek null.
		this.cache = this.fbr.readLine();
		return answer;
	}

	public void close() throws IOException
	{
		this.fbr.close();
	}
}
