package biz.calvovia.ufm.handlers;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.objects.UFMException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Converts text files between DOS (CR LF), Mac (CR), Unix (LF) and EBCDIC line ends. DOS, Mac and
 * Unix files are read and written as ISO-8859-1, so every byte other than a line end is kept as is;
 * EBCDIC files use code page 1047 and its new line character, byte 0x15.
 */
public class CharacterConversion
{
	private static final String ASCII		= "ISO-8859-1";
	private static final String EBCDIC		= "Cp1047";

	private static final String DOS			= "\r\n";
	private static final String MAC			= "\r";
	private static final String UNIX		= "\n";
	/**
	 * Code page 1047 reads the EBCDIC new line, byte 0x15, as LF and writes LF as 0x15.
	 */
	private static final String EBCDIC_NL	= "\n";

	public static void dos2Ebcdic(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, DOS, tgtFile, EBCDIC, EBCDIC_NL);
	}

	public static void dos2Mac(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, DOS, tgtFile, ASCII, MAC);
	}

	public static void dos2Unix(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, DOS, tgtFile, ASCII, UNIX);
	}

	public static void ebcdic2Dos(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, EBCDIC, EBCDIC_NL, tgtFile, ASCII, DOS);
	}

	public static void ebcdic2Mac(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, EBCDIC, EBCDIC_NL, tgtFile, ASCII, MAC);
	}

	public static void ebcdic2Unix(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, EBCDIC, EBCDIC_NL, tgtFile, ASCII, UNIX);
	}

	public static void mac2Dos(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, MAC, tgtFile, ASCII, DOS);
	}

	public static void mac2Ebcdic(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, MAC, tgtFile, EBCDIC, EBCDIC_NL);
	}

	public static void mac2Unix(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, MAC, tgtFile, ASCII, UNIX);
	}

	public static void unix2Dos(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, UNIX, tgtFile, ASCII, DOS);
	}

	public static void unix2Ebcdic(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, UNIX, tgtFile, EBCDIC, EBCDIC_NL);
	}

	public static void unix2Mac(String srcFile, String tgtFile) throws UFMException
	{
		convert(srcFile, ASCII, UNIX, tgtFile, ASCII, MAC);
	}

	/**
	 * Copies srcFile to tgtFile, from one charset to another, writing tgtEnd for every srcEnd.
	 * Everything else, including a last line without a line end, is copied unchanged.
	 */
	private static void convert(String srcFile, String srcCharset, String srcEnd,
								String tgtFile, String tgtCharset, String tgtEnd)
		throws UFMException
	{
		Reader   in      = null;
		Writer   out     = null;
		boolean  error   = false;
		int      c       = 0;
		// how many characters of srcEnd have been read but not yet written
		int      matched = 0;

		// srcEnd must have at least one character, since charAt(matched) is read for every
		// character.
		try
		{
			in  = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile), srcCharset));
			// If the target cannot be opened, the reader is already open and is closed in the
			// finally block.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tgtFile), tgtCharset));

			while ((c = in.read()) != -1)
			{
				// After a partial match the current character is tested again as a fresh start. In
				// a DOS file "a\r\r\nb" becomes "a\r" + tgtEnd + "b".
				if (c != srcEnd.charAt(matched) && matched > 0)
				{
					// a partial line end, such as a CR alone in a DOS file, is kept as it was
					out.write(srcEnd, 0, matched);
					matched = 0;
				}
				if (c == srcEnd.charAt(matched))
				{
					matched++;
					if (matched == srcEnd.length())
					{
						out.write(tgtEnd);
						matched = 0;
					}
				}
				else
				{
					out.write(c);
				}
			}
			// A file that ends inside a line end, such as a last lone CR of a DOS file, keeps
			// those characters.
			out.write(srcEnd, 0, matched);
		}
		catch (IOException ioe)
		{
			UFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
			UFM.globalErrorText = ioe.getLocalizedMessage();
			error = true;
		}
		finally
		{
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

			// The exception is thrown only after both streams were closed. A failure in close
			// alone also fails the conversion.
			if (error)
			{
				throw new UFMException("CharacterConversion had an error. Please check log for more details.");
			}
		}
	}
}
