/*
 * Base for actions that work on files, adding a file counter and a shared check that a target
 * directory exists or can be created.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;

import java.io.File;

public abstract class FMFileObject extends FMObject
{
	public int				fileCount		= 0;
	
	public void checkAndCreateDirectory(final boolean createDir, final String toDir) throws IllegalArgumentException
	{
		// A null directory means no target is set, and nothing is checked.
		if (toDir != null)
		{
			if (createDir)
			{
				if ((new File(toDir)).exists() == false)
				{
					// mkdirs also creates missing parent directories; false means the directory
					// was not created.
					boolean success = (new File(toDir)).mkdirs();
					if (success == false)
					{
						throw new IllegalArgumentException("Error: Cannot create directory: " + toDir);
					}
					else
					{
						UFM.logger.info("Successfully created directory: " + toDir);
					}
				}
			}
			else
			{
				if ((new File(toDir)).exists() == false)
				{
					throw new IllegalArgumentException("Target directory '" + toDir +"' does not exit.");
				}
			}
		}	
	}
}
