package biz.calvovia.ufm.handlers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

public class StringUtilities {
	/** HEX string to convert to characters */
	private final static String HEX = "0123456789ABCDEF";

	private StringUtilities() {
		super();
	}

	/**
	 * Replaces every non-overlapping occurrence scanning left to right; text produced by a
	 * replacement is never rescanned. An empty pattern never ends this loop, since indexOf("") is
	 * always 0.
	 */
	public static String replaceAll(String inStr, String pattern, String replace) {
	      String result = ""; int pos;
	      String str = inStr;

	      pos = str.indexOf(pattern);
	      while (pos >= 0) {
	        result += str.substring(0,pos) + replace;
	        str = str.substring(pos+pattern.length());
	        pos = str.indexOf(pattern);
	      }
	      result += str;
	      return result;
	}	

	/**
	 * This method will pad the left side of a string.
	 */
	public static String padLeft(String inStr, String padWith, int desiredLength) {
		// A null input comes back as null, and an empty pad string leaves the input unchanged.
		if (inStr == null || padWith == null || padWith.length() < 1 ) { 
			return inStr; 
		}
		
		if ( desiredLength < 1 ) {
			return inStr;
		}

		if ( inStr.length() >= desiredLength ) { 
			return inStr; 
		}

		// Make sure we are only padding with only one character
		if ( padWith.length() > 1 ) {
			// Only the first character is used, so each pass grows the string by exactly one and
			// the result is exactly desiredLength long.
			padWith = padWith.substring(0,1);
		}
		
		while( inStr.length() < desiredLength ) {
			inStr = padWith + inStr;
		}
		
		return inStr;
	}

	/**
	 * This method will pad the right side of a string.
	 */
	public static String padRight(String inStr, String padWith, int desiredLength) {
		if (inStr == null || padWith == null || padWith.length() < 1 ) { 
			return inStr; 
		}
		
		if ( desiredLength < 1 ) {
			return inStr;
		}

		if ( inStr.length() >= desiredLength ) { 
			return inStr; 
		}

		// Make sure we are only padding with only one character
		if ( padWith.length() > 1 ) {
			// Only the first character is used, so each pass grows the string by exactly one and
			// the result is exactly desiredLength long.
			padWith = padWith.substring(0,1);
		}
		
		while( inStr.length() < desiredLength ) {
			inStr = inStr + padWith;
		}

		return inStr;
	}

	/**
	 * This method will remove all empty strings from an array of strings.
	 * <p>If no empty strings are found, then the input array is returned.</p>
	 */
	public static String[] removeEmptyStrings(String[] inStrArray) {
		// Nulls and zero-length entries are dropped; a null array yields null through the caught
		// exception. When nothing is dropped the same array instance is returned, so callers must
		// not assume a copy.
		String[] remainder = null;
		int counter = 0;

		try {
			String[] temp = new String[inStrArray.length];

			for(int i = 0; i < inStrArray.length; i++) {
				if ( inStrArray[i] != null && inStrArray[i].length() > 0 ) {
					temp[counter++] = inStrArray[i];
				}
			}
			if ( counter == inStrArray.length ) {
				return inStrArray;
			}

			remainder = new String[counter];
			System.arraycopy(temp, 0, remainder, 0, counter);

		} catch (NullPointerException npe) {
			return null;
		}
				
		return remainder;
	}

	/**
	 * This method will return an input string minus all the non digits.
	 */
	public static String toDigitsOnly(String inStr) {
		if (inStr == null || inStr.length() < 1) { 
			return inStr; 
		}

		char ch;
		int count = 0;

		// The value returned by trim is not stored, so surrounding whitespace is still scanned; it
		// holds no digits, so the result is unchanged.
		inStr.trim();

		// First pass, find out how many digits we have
		for(int i = 0; i < inStr.length(); i++) {
			ch = inStr.charAt(i);

			if ( Character.isDigit(ch) ) {
				count++;
			}
		}

		// A string with no digits is returned as given rather than as an empty string.
		if ( count == 0 )
			return inStr;

		char[] result = new char[count];
		int index = 0;

		// Second pass, copy all digits into result
		for(int i = 0; i < inStr.length(); i++) {
			ch = inStr.charAt(i);

			if ( Character.isDigit(ch) ) {
				result[index] = ch;

				if ( ++index >= count )
					break;
			}
		}

		return new String(result);
	}

	/**
	 * This method will return a string buffer filled to max size.
	 */
	public static StringBuffer getFixedSB(String in, int max) {
		// The text is truncated or padded with zero chars to exactly max characters, since
		// setLength fills with zero chars. For example "ab" with max 4 gives "ab" followed by two
		// zero chars.
		StringBuffer rc = new StringBuffer(max);
		rc.append(in);

		for(int i = max; i < max; i++) {
			rc.insert(i, (char) 0);
		}
		rc.setLength(max);

		return rc;
	}

	public static String[] toArrayOfString(StringBuffer sb) throws IOException {
		String line = null;
		// The characters are read as they are; each line is returned without its terminator.
		BufferedReader reader = new BufferedReader(new StringReader(sb.toString()));
		Vector<String> vector = new Vector<String>();
		while ( (line = reader.readLine()) != null){
			vector.addElement(line);			
		}
		String[] tempArray = new String[vector.size()];
		vector.copyInto(tempArray);
		return tempArray;
	}
	
	public static String[] toArrayOfString(byte[] data) throws IOException {
		String line = null;
		DataInputStream dis = new DataInputStream((new ByteArrayInputStream (data)));
		Vector<String> vector = new Vector<String>();
		while ( (line = dis.readLine()) != null){
			vector.addElement(line);			
		}
		String[] tempArray = new String[vector.size()];
		vector.copyInto(tempArray);
		return tempArray;
	}

	public static String toStringFromArrayOfString(String[] in) {
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0, j = in.length; i < j; i++) {
			// Every element, including the last, is followed by ";", so {"a","b"} gives "a;b;".
			sb.append(in[i] + ";");
		}
		
		return sb.toString();
	}
	
	public static int stringToInt(String string, int defaultValue)
	{
		int result;

		try {
			// Null, blank or non-numeric text and out-of-range values all yield defaultValue.
			result = Integer.parseInt(string);
		} catch(Exception e) {
			result = defaultValue;
		}
		return result;
	}

	public static String byteArrayToHexString(byte[] bytes)
    {
        int len = bytes.length;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < len; i++)
        {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

	private static String byteToHex(byte b)
    {
        // Masking with 0xF0 and 0x0F uses only the low byte of the sign-extended int, so byte -1
        // gives "FF".
        return "" + HEX.charAt((b & 0xF0) >> 4) + HEX.charAt(b & 0x0F);
    }
}
