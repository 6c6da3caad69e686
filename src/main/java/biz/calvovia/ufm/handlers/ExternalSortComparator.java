package biz.calvovia.ufm.handlers;

import biz.calvovia.ufm.action.objects.MergeSortObject;
import biz.calvovia.ufm.action.objects.SortObject;
import biz.calvovia.ufm.action.objects.SortUniqueObject;

import java.util.Comparator;

/**
 * Orders text lines either whole or from a 1-based column to the end. The order is ascending when
 * order is 'A' and descending for any other value.
 */
public class ExternalSortComparator implements Comparator<String>
{
	protected int column = 1;
	protected char order = 'A';
	
	public ExternalSortComparator(SortObject sortCmd)
	{
		super();
		column = sortCmd.column;
		order = sortCmd.order;
	}

	public ExternalSortComparator(MergeSortObject sortCmd)
	{
		super();
		column = sortCmd.column;
		order = sortCmd.order;
	}

	public ExternalSortComparator(SortUniqueObject sortCmd)
	{
		super();
		column = sortCmd.column;
		order = sortCmd.order;
	}
	
	public int compare(String s1, String s2)
	{
		if (order == 'A')
		{
			return handleCompare(s1, s2);
		}
		return (-1 * (handleCompare(s1, s2)));
	}
	
	private int handleCompare(String s1, String s2)
	{
		if (column == 1)
		{
			return (s1).compareTo(s2);			
		}
		String s1a = "";
		String s2a = "";
		
		// Lines shorter than the column compare as empty. Example, column 3: "abXY" and "zzXA"
		// compare "XY" with "XA", while "a" compares as "" and sorts first.
		if (column <= s1.length())
		{
		    s1a = s1.substring((column - 1));
		}
		if (column <= s2.length())
		{
		    s2a = s2.substring((column - 1));
		}
		return (s1a).compareTo(s2a);
	}
}
