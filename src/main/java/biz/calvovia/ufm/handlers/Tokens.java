/*
 * Expands ${...} placeholders in strings by running them through stages. The public replace
 * overloads apply the file-name tokens first, then user-defined tokens from a Hashtable, then the
 * system date and time tokens, then ${ACTION}, and in the five-argument form ${INDEX} last. Each
 * stage scans for its token with indexOf and rewrites through StringUtilities.replaceAll,
 * returning a new string; no state is kept between calls. Because user values are substituted
 * before the date, action and index stages, a user value that itself contains one of those tokens
 * is expanded as well.
 */
package biz.calvovia.ufm.handlers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class Tokens {
	private static final String DATE_TOKEN 				= "${DATE}";
	private static final String DATE_TIME_TOKEN 		= "${DATETIME}";

	private static final String DATE_TOKEN_M 			= "${DATEM}";
	/**
	 * Key looked up in the user token table, not in the string; its integer value is the number of
	 * days ${DATEM} goes back.
	 */
	private static final String USER_DATE_TOKEN_MINUS	= "${DATEMINUS}";

	/**
	 * Position i stands for i+1 days back, so index 0 is yesterday; the loop in replaceDateAndTime
	 * relies on this order.
	 */
	private static final String[] DATE_TOKEN_MINUS = { "${DATE-1}", "${DATE-2}", "${DATE-3}", "${DATE-4}",
														"${DATE-5}", "${DATE-6}", "${DATE-7}" };

	private static final String DATE_TOKEN_P 			= "${DATEP}";
	/**
	 * Key looked up in the user token table whose integer value sets how many days ahead ${DATEP}
	 * is.
	 */
	private static final String USER_DATE_TOKEN_PLUS 	= "${DATEPLUS}";

	private static final String[] DATE_TOKEN_PLUS = { "${DATE+1}", "${DATE+2}", "${DATE+3}", "${DATE+4}",
														"${DATE+5}", "${DATE+6}", "${DATE+7}" };
	
	private static final String TIME_TOKEN 				= "${TIME}";
	private static final String YEAR_TOKEN 				= "${YYYY}";
	private static final String MONTH_TOKEN 			= "${MM}";
	private static final String DAY_TOKEN 				= "${DD}";
	private static final String HOUR_TOKEN 				= "${HH}";
	/**
	 * Case-sensitive and distinct from ${HH}; it expands to the current minute rounded down to
	 * "00" or "30".
	 */
	private static final String HALF_HOUR_TOKEN 		= "${hh}";
	private static final String MINUTE_TOKEN 			= "${MIN}";
	private static final String SECOND_TOKEN 			= "${SS}";
	private static final String FILE_TOKEN 				= "${FILE}";
	private static final String FILE_PREFIX_TOKEN 		= "${FILE_PREFIX}";
	private static final String FILE_EXTENSION_TOKEN 	= "${FILE_EXT}";
	private static final String INDEX_TOKEN 			= "${INDEX}";
	private static final String ACTION_TOKEN 			= "${ACTION}";
	private static final String UFM_ERROR_TEXT_TOKEN 	= "${UFM_ERROR_TEXT}";

	private Tokens() {
		super();
	}

	public static String replace(String string, StringBuffer sb) {
		// The string must be non-null, since indexOf is called on it; with no '$' or no buffer the
		// input comes back unchanged.
		if (string.indexOf('$') == -1 || sb == null) {
			return string;
		}

		// Replace UFM error text
		if (string.indexOf(UFM_ERROR_TEXT_TOKEN) != -1) {
			// Every occurrence is replaced with the whole buffer text, including any line breaks
			// it holds.
			string = StringUtilities.replaceAll(string, UFM_ERROR_TEXT_TOKEN, sb.toString());
		}

		return string;
	}

	/**
	 * Only file and action tokens are handled here; user, date and index tokens are left as
	 * written.
	 */
	public static String replace(String action, String string, String fileName) {
		if (string.indexOf('$') != -1) {
			// Set file names
			string = replaceFile(string, fileName);

			// Set action
			string = replaceUFM(action, string);
		}

		return string;
	}

	public static String replace(String action, String string, String fileName, int fileIndex,
			Hashtable<String, String> userTokens) {
		// Pads the index to eight digits, e.g. 42 becomes "00000042"; a value needing more digits
		// prints in full.
		DecimalFormat intNF = new DecimalFormat("00000000");
		
		if (string.indexOf('$') != -1) {
			// Set file names
			if (fileName != null) {
				// With a null file name the file stage is skipped, so any ${FILE}, ${FILE_PREFIX}
				// or ${FILE_EXT} stays in the result.
				string = Tokens.replaceFile(string, fileName);
			}

			// Set user defined tokens
			string = replaceUFM(action, Tokens.replace(string, userTokens));
			
			// Set file index (if one)
			if (string.indexOf(INDEX_TOKEN) != -1) {
				// Runs after user and date tokens, so a user value containing ${INDEX} also
				// receives the padded index.
				string = StringUtilities.replaceAll(string, INDEX_TOKEN, intNF.format(fileIndex));
			}
		}

		return string;
	}
	
	/**
	 * This method will replace all user-defined tokens and the action in a string.
	 */
	public static String replace(String action, String string, Hashtable<String, String> userTokens) {
		// Same pipeline as the five-argument form without the file and index stages.
		if (string.indexOf('$') != -1) {
			// Set user defined tokens
			string = replaceUFM(action, Tokens.replace(string, userTokens));
		}
		
		return string;
	}

	/*
	 * This method will replace all user-defined tokens, then the date and time
	 * tokens, in a string.
	 */
	public static String replace(String string, Hashtable<String, String> userTokens) {
		if (string.indexOf('$') == -1) {
			return string;
		}
		
		/*
		 * Set user defined tokens
		 */
		if (userTokens != null && !userTokens.isEmpty()) {
			String key;
			// Hashtable enumeration order is unspecified, so when one key's value contains another
			// key, whether that inner key is expanded depends on that order.
			Enumeration<String> en = userTokens.keys();
			while(en.hasMoreElements()) {
				key = en.nextElement();
				if (string.indexOf(key) != -1) {
					string = StringUtilities.replaceAll(string, key, userTokens.get(key));
				}
			}
		}

		/*
		 * Set date and time variables
		 */
		string = Tokens.replaceDateAndTime(string, userTokens);

		return string;
	} // end of replace()

	/*
	 * This method will replace system date and time tokens in a string.
	 */
	private static String replaceDateAndTime(String string, Hashtable<String, String> userTokens) {
		// New formatters are built on every call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between callers.
		SimpleDateFormat dfDate = new SimpleDateFormat("yyyy_MM_dd");
		SimpleDateFormat dfDateTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss.SSS");
		SimpleDateFormat dfTime = new SimpleDateFormat("HH_mm_ss.SSS");
		SimpleDateFormat dfYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat dfMonth = new SimpleDateFormat("MM");
		SimpleDateFormat dfDay = new SimpleDateFormat("dd");
		SimpleDateFormat dfHour = new SimpleDateFormat("HH");
		SimpleDateFormat dfMinute = new SimpleDateFormat("mm");
		SimpleDateFormat dfSecond = new SimpleDateFormat("ss");

		// This single instant feeds the date, time and field tokens so they agree; ${DATEM},
		// ${DATEP}, the ±N tokens and ${hh} read a fresh Calendar instead.
		Date now = new Date();

		// Set date
		if (string.indexOf(DATE_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, DATE_TOKEN, dfDate.format(now));
		}

		// Set date time
		if (string.indexOf(DATE_TIME_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, DATE_TIME_TOKEN, dfDateTime.format(now));
		}

		if (string.indexOf(DATE_TOKEN_M) != -1) // if date token 
		{
			Calendar calendar = Calendar.getInstance();
			if ( userTokens != null && userTokens.containsKey(USER_DATE_TOKEN_MINUS) )
			{
				// A user value of "3" moves the date back three days; a non-numeric value parses
				// to 0 and gives today, and a negative value moves forward.
				calendar.add(Calendar.DATE, (-1*StringUtilities.stringToInt(userTokens.get(USER_DATE_TOKEN_MINUS), 0))); 
			}
			string = StringUtilities.replaceAll(string, DATE_TOKEN_M, dfDate.format(calendar.getTime()));
		}

		for(int i = 0; i < DATE_TOKEN_MINUS.length; i++) {
			// Set date - N
			if (string.indexOf(DATE_TOKEN_MINUS[i]) != -1) {
				Calendar calendar = Calendar.getInstance();
				// For i = 2 the token is ${DATE-3} and the calendar moves back three days.
				calendar.add(Calendar.DATE, -(i + 1));												
				string = StringUtilities.replaceAll(string, DATE_TOKEN_MINUS[i], dfDate.format(calendar.getTime()));
			}
		}
		
		if (string.indexOf(DATE_TOKEN_P) != -1) // if date token 
		{
			Calendar calendar = Calendar.getInstance();
			if ( userTokens != null && userTokens.containsKey(USER_DATE_TOKEN_PLUS) )
			{
				// Same as the minus case but added directly, so "2" gives the day after tomorrow
				// and a negative value goes back.
				calendar.add(Calendar.DATE, StringUtilities.stringToInt(userTokens.get(USER_DATE_TOKEN_PLUS), 0)); 
			}
			string = StringUtilities.replaceAll(string, DATE_TOKEN_P, dfDate.format(calendar.getTime()));
		}

		for(int i = 0; i < DATE_TOKEN_PLUS.length; i++) {
			// Set date + N
			if (string.indexOf(DATE_TOKEN_PLUS[i]) != -1) {
				Calendar calendar = Calendar.getInstance();
				// For i = 0 the token is ${DATE+1}, i.e. tomorrow.
				calendar.add(Calendar.DATE, i + 1);
				string = StringUtilities.replaceAll(string, DATE_TOKEN_PLUS[i], dfDate.format(calendar.getTime()));
			}
		}

		// Set time
		if (string.indexOf(TIME_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, TIME_TOKEN, dfTime.format(now));
		}

		// Set Year
		if (string.indexOf(YEAR_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, YEAR_TOKEN, dfYear.format(now));
		}

		// Set month
		if (string.indexOf(MONTH_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, MONTH_TOKEN, dfMonth.format(now));
		}

		// Set day
		if (string.indexOf(DAY_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, DAY_TOKEN, dfDay.format(now));
		}

		// Set hour
		if (string.indexOf(HOUR_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, HOUR_TOKEN, dfHour.format(now));
		}

		// Set half-hour 
		if (string.indexOf(HALF_HOUR_TOKEN) != -1) {
			// A minute of 45 yields "30", a minute of 10 yields "00".
			if ((Calendar.getInstance()).get(Calendar.MINUTE) >= 30)
			{
				string = StringUtilities.replaceAll(string, HALF_HOUR_TOKEN, "30");
			}
			else
			{
				string = StringUtilities.replaceAll(string, HALF_HOUR_TOKEN, "00");
			}
		}

		// Set minute
		if (string.indexOf(MINUTE_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, MINUTE_TOKEN, dfMinute.format(now));
		}

		// Set second
		if (string.indexOf(SECOND_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, SECOND_TOKEN, dfSecond.format(now));
		}

		return string;
	}

	/*
	 * This method will replace UFM variables in a string.
	 */
	private static String replaceUFM(String actionString, String string) {
		/* Set the action */
		if (string.indexOf(ACTION_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, ACTION_TOKEN, actionString);
		}

		return string;
	} // end of replaceUFM()

	/*
	 * This method will replace file oriented tokens in the input string.
	 */
	private static String replaceFile(String string, String fileName) {
		String filePrefix = "";
		String fileExt = "";

		// Break up the filename
		if (fileName != null) {
			// The last dot splits the name, so "a.b.txt" gives prefix "a.b" and extension "txt"; a
			// name without a dot keeps it whole as prefix with an empty extension.
			int loc = fileName.lastIndexOf('.');
			if (loc != -1) {
				filePrefix = fileName.substring(0, loc);
				fileExt = fileName.substring(loc + 1);
			} else {
				filePrefix = fileName;
			}
		}

		// Set the file name (and/or path)
		if (string.indexOf(FILE_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, FILE_TOKEN, fileName);
		}

		// Set the file prefix
		if (string.indexOf(FILE_PREFIX_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, FILE_PREFIX_TOKEN, filePrefix);
		}

		// Set the file extension
		if (string.indexOf(FILE_EXTENSION_TOKEN) != -1) {
			string = StringUtilities.replaceAll(string, FILE_EXTENSION_TOKEN, fileExt);
		}

		return string;
	} // end of replaceFile()
}
