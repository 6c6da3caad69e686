package biz.calvovia.ufm.handlers;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only regular files whose names match the pattern: text before the last asterisk must
 * start the name, and text after it must end the name.
 */
public class FilterFiles implements FilenameFilter
{
	private String prefix;
	private String suffix;

	public FilterFiles(String pattern)
	{
		int asterisk = pattern.lastIndexOf('*');
		if (asterisk == 0)
		{
			prefix = null;
			suffix = pattern.substring(1);
		}
		else if (asterisk == -1)
		{ // no asterisk
			prefix = pattern;
			suffix = null;
		}
		else if (asterisk == pattern.length())
		{ // at end
			prefix = pattern.substring(0, asterisk);
			suffix = null;
		}
		else
		{
			// Only the last asterisk is a wildcard, so "a*b*c" needs the literal prefix "a*b" and
			// the suffix "c". "log*" has an empty suffix, which every name ends with.
			prefix = pattern.substring(0, asterisk);
			suffix = pattern.substring(asterisk + 1);
		}
	}

	public boolean accept(File path, String name)
	{
		File f = new File(path, name);
		if (f.isFile() == true)
		{
			if (prefix == null)
			{
				return name.endsWith(suffix);
			}
			else if (suffix == null)
			{
				// a pattern without an asterisk names one file
				return name.equals(prefix);
			}
			else
			{
				return (name.startsWith(prefix) && name.endsWith(suffix));
			}
		}
		return false;
	}
}
