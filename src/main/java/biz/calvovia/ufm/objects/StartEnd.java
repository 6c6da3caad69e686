package biz.calvovia.ufm.objects;

/**
 * A 1-based range of rows or columns; an end of -1 means open-ended.
 */
public class StartEnd
{
	/**
	 * The defaults, 1 to -1, cover every row or column, so an absent rows or columns attribute
	 * means the whole file or line.
	 */
	public int	start	= 1;
	/**
	 * Compare with end only when it is not -1. -1 lies below every 1-based index.
	 */
	public int	end		= -1;
}
