/*
 * Walks a directory tree once, depth first, in the constructor and then hands out the collected
 * entries as an Enumeration. Each directory comes before its contents, and both directories and
 * files are returned. The list is a snapshot and does not follow later changes on disk.
 */
package biz.calvovia.ufm.handlers;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class DirectoryRecurser implements Enumeration<File>
{
	private Vector<File> fileVector = new Vector<File>();
	private Enumeration<File> elements;

	public DirectoryRecurser(File root) throws IOException
	{
		   getFiles(root);
		   elements = fileVector.elements();
	}

	private void getFiles(File root) throws IOException
	{
		if (root.isDirectory()) 
		{
			fileVector.addElement(root);
			File[] list = root.listFiles();
		   
			// a folder that cannot be read lists nothing (null) and is passed over
			for (int i = 0; list != null && i < list.length; i++)    
			{
				if (list[i].isDirectory()) 
				{
					getFiles(list[i]);
				} 
				else 
				{
					fileVector.addElement(list[i]);
				}
			}
		} 
		else 
		{
			throw new IOException("Not a directory: " + root);
		}
	}

	public boolean hasMoreElements() 
	{
		return elements.hasMoreElements();
	}

	public File nextElement() 
	{
		return elements.nextElement();
	}
}
