package biz.calvovia.ufm.handlers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class ExternalSort
{
	/**
	 * Returns the larger of the file length / 1024 and half the free heap; sortInBatch uses it as
	 * the byte budget of one chunk. A 1,048,576-byte file with 200 MB free gives 100 MB.
	 */
	public static long estimateBestSizeOfBlocks(File filetobesorted)
	{
		long sizeoffile = filetobesorted.length() / 1024;
		// we don't want to open up much more than 1024 temporary files, better
		// run
		// out of memory first.
		long freeMem = Runtime.getRuntime().freeMemory();
		if (sizeoffile < freeMem / 2)
		{
			sizeoffile = freeMem / 2;
		}
		else if (sizeoffile >= freeMem)
		{
			System.err.println("We expect to run out of memory. ");
		}
		return sizeoffile;
	}


	/**
	 * This will simply load the file by blocks of x rows, then sort them
	 * in-memory, and write the result to a bunch of temporary files that have
	 * to be merged later.
	 * 
	 * @param file
	 *            some flat file
	 * @param cmp
	 *            the comparator used to sort the lines
	 * @return a list of temporary flat files
	 * @throws IOException
	 */
	public static List<File> sortInBatch(File file, Comparator<String> cmp) throws IOException
	{
		List<File> files = new ArrayList<File>();
		BufferedReader fbr = new BufferedReader(new FileReader(file));
		long blocksize = estimateBestSizeOfBlocks(file);// in bytes

		try
		{
			List<String> tmplist = new ArrayList<String>();
			String line = "";
			try
			{
				while (line != null)
				{
					long currentblocksize = 0;// in bytes
					// A chunk ends at the first line that reaches the budget. The last pass may
					// save an empty chunk, which mergeSortedFiles drops.
					while ((currentblocksize < blocksize) && ((line = fbr.readLine()) != null))
					{
						// as long as you have enough memory
						tmplist.add(line);
						// Counts two bytes per char, so a 10-character line adds 20.
						currentblocksize += line.length() * 2; // java uses 16 bits per
														// character
					}
					files.add(sortAndSave(tmplist, cmp));
					tmplist.clear();
				}
			}
			catch (EOFException oef)
			{
				if (tmplist.size() > 0)
				{
					files.add(sortAndSave(tmplist, cmp));
					tmplist.clear();
				}
			}
		}
		finally
		{
			fbr.close();
		}
		return files;
	}

	/**
	 * Sorts the list in place. The temp file is removed at JVM exit if the merge has not already
	 * deleted it.
	 */
	public static File sortAndSave(List<String> tmplist, Comparator<String> cmp) throws IOException
	{
		Collections.sort(tmplist, cmp);
		File newtmpfile = File.createTempFile("sortInBatch", "flatfile");
		newtmpfile.deleteOnExit();
		BufferedWriter fbw = new BufferedWriter(new FileWriter(newtmpfile));
		try
		{
			for (String r : tmplist)
			{
				fbw.write(r);
				fbw.newLine();
			}
		}
		finally
		{
			fbw.close();
		}
		return newtmpfile;
	}

	/**
	 * This merges a bunch of temporary flat files
	 * 
	 * @param files
	 *            the sorted temporary files
	 * @param outputfile
	 *            the merged output file
	 * @param cmp
	 *            the comparator used to merge the lines
	 * @return The number of lines sorted.
	 * @throws IOException
	 */
	public static int mergeSortedFiles(List<File> files, File outputfile, final Comparator<String> cmp)
			throws IOException
	{
		// k-way merge: the queue is ordered by each buffer's next line, so poll yields the
		// smallest line across all files. After each pop the buffer goes back in and is reordered
		// by its new next line.
		PriorityQueue<BinaryFileBuffer> pq = new PriorityQueue<BinaryFileBuffer>(11,
				new Comparator<BinaryFileBuffer>()
				{
					public int compare(BinaryFileBuffer i, BinaryFileBuffer j)
					{
						return cmp.compare(i.peek(), j.peek());
					}
				});
		
		for (File f : files)
		{
			BinaryFileBuffer bfb = new BinaryFileBuffer(f);
			// an empty chunk (from an empty file) has no line to merge
			if (bfb.empty())
			{
				bfb.close();
				f.delete();
			}
			else
			{
				pq.add(bfb);
			}
		}
		
		BufferedWriter fbw = new BufferedWriter(new FileWriter(outputfile));
		int rowcounter = 0;
		try
		{
			while (pq.size() > 0)
			{
				BinaryFileBuffer bfb = pq.poll();
				String r = bfb.pop();
				fbw.write(r);
				fbw.newLine();
				++rowcounter;
				if (bfb.empty())
				{
					bfb.fbr.close();
					// Each temp file is deleted once drained. If writing fails, the finally closes
					// the buffers still queued.
					bfb.originalfile.delete();// we don't need you anymore
				}
				else
				{
					pq.add(bfb); // add it back
				}
			}
		}
		finally
		{
			fbw.close();
			for (BinaryFileBuffer bfb : pq)
			{
				bfb.close();
			}
		}
		return rowcounter;
	}
}
