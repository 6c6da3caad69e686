/*
 * Accepts files by their lower-cased extension, and "*" in the list accepts every file.
 * Directories are accepted or rejected by the acceptDirs flag alone.
 */
package biz.calvovia.ufm.handlers;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

public class DirectoryWatchFilter implements FileFilter
{
	private boolean acceptAll = false;
	private HashMap<String, String> extHM;
	private boolean acceptDirs = false;
	
	public DirectoryWatchFilter(String[] exts, boolean acceptDirs)
	{   
		this.acceptDirs = acceptDirs;
		extHM = new HashMap<String, String>(exts.length + 1);
		for (int i = 0; i < exts.length; i++)
		{
			String s = exts[i].toLowerCase();
			extHM.put(s, s);
			if (s.equalsIgnoreCase("*"))
			{
				acceptAll = true;
			}
		}
	}

	public DirectoryWatchFilter(String[] exts)
	{
		this(exts, false);
	}

	private String getExtension(File f)
	{
		String ext = "";
		String s = f.getName();
		int i = s.lastIndexOf(".");
		// A dot at index 0 does not count, so ".profile" and "README" both give "", while "a.TXT"
		// gives "txt".
		if (i > 0)
		{
			ext = s.substring(i+1);
		}
		return ext.toLowerCase();
	}
	
	/** 
	 * @param f the file to check
	 * @return true if the file is accepted
	 */
	public boolean accept(File f)
	{
		boolean flg = acceptAll;
		
		if (flg == false)
		{
			String ext = getExtension(f);
			if (extHM.get(ext) != null)
			{
				flg = true;
			}
		}
		// Checked last, so a directory never passes on its extension or on "*".
		if (f.isDirectory())
		{
			flg = acceptDirs;
		}
		return flg;
	}
}
