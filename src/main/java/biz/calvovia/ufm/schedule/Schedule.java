/*
 * Holds one scheduled run of a UFM workflow XML file as cron-like lists of minutes, hours, days of
 * month, zero-based months and Calendar-style days of week, plus a single year. Each list starts
 * as {-1}, the wildcard. The parsing methods turn comma-separated text into such arrays, returning
 * {-1} for '*', empty, null or token-less input and 99 for unrecognised names. checkObject then
 * rejects any out-of-range entry, and printValues writes the values to the log, turning numbers
 * back into '*' or names.
 */
package biz.calvovia.ufm.schedule;

import biz.calvovia.ufm.UFM;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Schedule class contains the schedule values.
 */
public class Schedule {
	/**
	 * Must be set before checkObject, which rejects a null value; in this class it is otherwise
	 * only printed.
	 */
	public String xmlFile = null;
	/**
	 * Every list field starts as the one-element array {-1}, which both validation and printing
	 * read as '*'. The parsers here never return an empty array.
	 */
	public int minutes[] = {-1};		// 0..59
    public int hours[] = {-1};			// 0..23
    public int daysOfMonth[] = {-1};	// 1..31
    public int months[] = {-1};			// 0..11 for January..December
    public int daysOfWeek[] = {-1};		// 1..7 for Sunday..Saturday
    public int year = -1;				// -1 for all years or a valid year

	/**
	 * Constructor
	 */
	public Schedule() {
		super();
	}

	/**
	 * Check method
	 */
	public void checkObject() {
		if (xmlFile == null) {
			throw new IllegalArgumentException("Error: You must specify an UFM Workflow XML filename for the Sechdule action.");
		}
		
		// Each element is checked on its own, so a mixed list such as {-1, 30} passes; -1 is
		// allowed in any position.
		for (int i=0; i<minutes.length; i++) {
			if (minutes[i] < -1 || minutes[i] > 59) {
				throw new IllegalArgumentException("Error: The minute value is invalid. Use '*' or a number between 0 and 59.");
			}
		}
		for (int i=0; i<hours.length; i++) {
			if (hours[i] < -1 || hours[i] > 23) {
				throw new IllegalArgumentException("Error: The hour value is invalid. Use '*' or a number between 0 and 23.");
			}
		}
		for (int i=0; i<daysOfMonth.length; i++) {
			// Zero is excluded because the wildcard -1 is the only allowed value below 1.
			if (daysOfMonth[i] < -1 || daysOfMonth[i] == 0 || daysOfMonth[i] > 31) {
				throw new IllegalArgumentException("Error: The DayOfMonth value is invalid. Use '*' or a number between 1 and 31.");
			}
		}
		for (int i=0; i<months.length; i++) {
			if (months[i] < -1 || months[i] > 11) {
				throw new IllegalArgumentException("Error: The month value is invalid. Use '*' or a number between 1 and 12.");
			}
		}
		for (int i=0; i<daysOfWeek.length; i++) {
			// Day-of-week values follow java.util.Calendar numbering, 1 for Sunday through 7 for
			// Saturday, so the 99 produced by formatDayOfWeekToInts for an unknown name fails
			// here.
			if (daysOfWeek[i] < -1 || daysOfWeek[i] == 0 || daysOfWeek[i] > 7) {
				throw new IllegalArgumentException("Error: The dayOfWeek value is invalid. Use '*' or use MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY or SUNDAY.");
			}
		}
		
		// Same rule as for holidays: -1 passes, and any year earlier than the current calendar
		// year fails.
		Calendar cal = Calendar.getInstance();
		if (year < -1 || (year >= 0 && year < cal.get(Calendar.YEAR))) {
			throw new IllegalArgumentException("Error: The year value is invalid. Use '*' or a number equal to or higher than the current year.");
		}
	}
	
	/**
	 * print schedule values method
	 */
	public void printValues() {
		UFM.logger.info("     UFM Workflow XML    = " + this.xmlFile);
		UFM.logger.info("     Minute               = " + formatIntsToString(minutes));
		UFM.logger.info("     Hour                 = " + formatIntsToString(hours));
		UFM.logger.info("     DayOfMonth           = " + formatIntsToString(daysOfMonth));
		UFM.logger.info("     Month                = " + formatIntsToMonth(months));
		UFM.logger.info("     DayOfWeek            = " + formatIntsToDayOfWeek(daysOfWeek));
		UFM.logger.info("     Year                 = " + (year == -1 ? "*" : year));
	}
		
	/**
	 * Joins values with commas, writing '*' for -1, then drops the last character to remove the
	 * trailing comma; {-1, 15} prints as '*,15'.
	 */
	private String formatIntsToString(int[] values) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0; i<values.length; i++) {
			if (values[i] == -1) {
				buffer.append("*,");
			}
			else {
				buffer.append(values[i] + ",");
			}
		}
		buffer.deleteCharAt(buffer.length()-1);
		
		return buffer.toString();
	}
	
	/**
	 * Maps Calendar-numbered days to names, so {2, 6} prints 'MONDAY,FRIDAY'; a value outside 1..7
	 * other than -1 appends nothing.
	 */
	private String formatIntsToDayOfWeek(int[] values) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0; i<values.length; i++) {
			if (values[i] == -1) {
				buffer.append("*,");
			}
			else {
				if (values[i] == 2) {
					buffer.append("MONDAY,");
				}
				else {
					if (values[i] == 3) {
						buffer.append("TUESDAY,");
					}
					else {
						if (values[i] == 4) {
							buffer.append("WEDNESDAY,");
						}
						else {
							if (values[i] == 5) {
								buffer.append("THURSDAY,");
							}
							else {
								if (values[i] == 6) {
									buffer.append("FRIDAY,");
								}
								else {
									if (values[i] == 7) {
										buffer.append("SATURDAY,");
									}
									else {
										if (values[i] == 1) {
											buffer.append("SUNDAY,");
										}
									}
								}
							}
						}
					}
				}
			}
		}
		buffer.deleteCharAt(buffer.length()-1);
		
		return buffer.toString();
	}
	
	/**
	 * Same pattern for zero-based months: {0, 11} prints 'JANUARY,DECEMBER', and values outside
	 * 0..11 other than -1 append nothing.
	 */
	private String formatIntsToMonth(int[] values) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i=0; i<values.length; i++) {
			if (values[i] == -1) {
				buffer.append("*,");
			}
			else {
				if (values[i] == 0) {
					buffer.append("JANUARY,");
				}
				else {
					if (values[i] == 1) {
						buffer.append("FEBRUARY,");
					}
					else {
						if (values[i] == 2) {
							buffer.append("MARCH,");
						}
						else {
							if (values[i] == 3) {
								buffer.append("APRIL,");
							}
							else {
								if (values[i] == 4) {
									buffer.append("MAY,");
								}
								else {
									if (values[i] == 5) {
										buffer.append("JUNE,");
									}
									else {
										if (values[i] == 6) {
											buffer.append("JULY,");
										}
										else {
											if (values[i] == 7) {
												buffer.append("AUGUST,");
											}
											else {
												if (values[i] == 8) {
													buffer.append("SEPTEMBER,");
												}
												else {
													if (values[i] == 9) {
														buffer.append("OCTOBER,");
													}
													else {
														if (values[i] == 10) {
															buffer.append("NOVEMBER,");
														}
														else {
															if (values[i] == 11) {
																buffer.append("DECEMBER,");
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		buffer.deleteCharAt(buffer.length()-1);
		
		return buffer.toString();
	}
	
	/**
	 * Parses one number: '*', empty or null give -1, and other text goes through Integer.parseInt,
	 * which throws NumberFormatException on non-numeric input.
	 */
	public int formatStringToInt(String value) {
		int val = -1;
		
		if ("*".equals(value)) {
			val = -1;
		}
		else if ("".equals(value) || value == null) {
			val = -1;
		}
		else {
			val = Integer.parseInt(value);
		}
		
		return val;
	}
	
	/**
	 * Splits on commas with StringTokenizer, which skips empty tokens: '5,,10' gives {5, 10}, and
	 * ',' has no tokens, so it falls back to {-1}. Tokens are not trimmed, so '5, 10' makes
	 * Integer.parseInt throw on ' 10'. A '*' inside a list, as in '*,5', also throws, since only a
	 * whole-value '*' is mapped to -1.
	 */
	public int[] formatStringToInts(String value) {
		StringTokenizer tokenizer;
		int[] val = new int[]{-1};
		
		if ("*".equals(value)) {
			val = new int[]{-1};
		}
		else {					
			if ("".equals(value) || value == null) {
				val = new int[]{-1};
			}
			else {
				tokenizer = new StringTokenizer(value, ",");
				// The array is sized from countTokens before any token is read, so the loop fills
				// exactly that many slots.
				val = new int[tokenizer.countTokens()];
				if (val.length > 0) {
					int i = 0;
					while(tokenizer.hasMoreTokens()) {
						val[i++] = Integer.parseInt(tokenizer.nextToken());
					}
				}
				else {
					val = new int[]{-1};
				}
			}
		}
		
		return val;
	}
	
	/**
	 * format the day of the week string into its corresponding integer value method
	 * 
	 * @param value
	 * @return int[]
	 */
	public int[] formatDayOfWeekToInts(String value) {
		StringTokenizer tokenizer;
		int[] val = new int[]{-1};
		
		if ("*".equals(value)) {
			val = new int[]{-1};
		}
		else {					
			if ("".equals(value) || value == null) {
				val = new int[]{-1};
			}
			else {
				tokenizer = new StringTokenizer(value, ",");
				val = new int[tokenizer.countTokens()];
				if (val.length > 0) {
					int j = 0;
					while(tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						// Input numbers Monday as 1, but the stored value is the Calendar number,
						// so '1', 'MO' and 'monday' all store 2; matching is case-insensitive.
						if ("1".equalsIgnoreCase(token) || "MO".equalsIgnoreCase(token) || "MONDAY".equalsIgnoreCase(token)) { 
							// Monday is 2
							val[j++] = 2;
						} 
						else {
							if ("2".equalsIgnoreCase(token) || "TU".equalsIgnoreCase(token) || "TUESDAY".equalsIgnoreCase(token)) {
								// Tuesday is 3
								val[j++] = 3;
							}
							else {
								if ("3".equalsIgnoreCase(token) || "WE".equalsIgnoreCase(token) || "WEDNESDAY".equalsIgnoreCase(token)) {
									// Wednesday is 4
									val[j++] = 4;
								}
								else {
									if ("4".equalsIgnoreCase(token) || "TH".equalsIgnoreCase(token) || "THURSDAY".equalsIgnoreCase(token)) {
										// Thursday is 5
										val[j++] = 5;
									}
									else {
										if ("5".equalsIgnoreCase(token) || "FR".equalsIgnoreCase(token) || "FRIDAY".equalsIgnoreCase(token)) {
											// Friday is 6
											val[j++] = 6;
										}
										else {
											if ("6".equalsIgnoreCase(token) || "SA".equalsIgnoreCase(token) || "SATURDAY".equalsIgnoreCase(token)) {
												// Saturday is 7
												val[j++] = 7;
											}
											else {
												// Sunday accepts both 0 and 7 and stores 1, so
												// 'MO,SU' gives {2, 1}.
												if ("0".equalsIgnoreCase(token) || "7".equalsIgnoreCase(token) || 
													"SU".equalsIgnoreCase(token) || "SUNDAY".equalsIgnoreCase(token)) {
													// Sunday is 1
													val[j++] = 1;
												}
												else {
													// Unknown tokens, including 'FRI' or '8', store 99
													// instead of throwing, leaving rejection to
													// checkObject.
													val[j++] = 99;	// error
												}
											}
										}
									}
								}
							}
						}
					}
				}
				else {
					val = new int[]{-1};
				}
			}
		}
		
		return val;
	}
	
	/**
	 * format the month string into its corresponding integer value method
	 * 
	 * @param value
	 * @return int[]
	 */
	public int[] formatMonthToInts(String value) {
		StringTokenizer tokenizer;
		int[] val = new int[]{-1};
		
		if ("*".equals(value)) {
			val = new int[]{-1};
		}
		else {					
			if ("".equals(value) || value == null) {
				val = new int[]{-1};
			}
			else {
				tokenizer = new StringTokenizer(value, ",");
				val = new int[tokenizer.countTokens()];
				if (val.length > 0) {
					int j = 0;
					while(tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						// Each token is matched as a 1-based number, a three-letter abbreviation
						// or a full name and stored zero-based: 'jan,12' gives {0, 11}. May has
						// only one written form.
						if ("1".equalsIgnoreCase(token) || "JAN".equalsIgnoreCase(token) || "JANUARY".equalsIgnoreCase(token)) { 
							// January is 0
							val[j++] = 0;
						} 
						else {
							if ("2".equalsIgnoreCase(token) || "FEB".equalsIgnoreCase(token) || "FEBRUARY".equalsIgnoreCase(token)) {
								// February is 1
								val[j++] = 1;
							}
							else {
								if ("3".equalsIgnoreCase(token) || "MAR".equalsIgnoreCase(token) || "MARCH".equalsIgnoreCase(token)) {
									// March is 2
									val[j++] = 2;
								}
								else {
									if ("4".equalsIgnoreCase(token) || "APR".equalsIgnoreCase(token) || "APRIL".equalsIgnoreCase(token)) {
										// April is 3
										val[j++] = 3;
									}
									else {
										if ("5".equalsIgnoreCase(token) || "MAY".equalsIgnoreCase(token)) {
											// May is 4
											val[j++] = 4;
										}
										else {
											if ("6".equalsIgnoreCase(token) || "JUN".equalsIgnoreCase(token) || "JUNE".equalsIgnoreCase(token)) {
												// June is 5
												val[j++] = 5;
											}
											else {
												if ("7".equalsIgnoreCase(token) || "JUL".equalsIgnoreCase(token) || "JULY".equalsIgnoreCase(token)) {
													// July is 6
													val[j++] = 6;
												}
												else {
													if ("8".equalsIgnoreCase(token) || "AUG".equalsIgnoreCase(token) || "AUGUST".equalsIgnoreCase(token)) {
														// August is 7
														val[j++] = 7;
													}
													else {
														if ("9".equalsIgnoreCase(token) || "SEP".equalsIgnoreCase(token) || "SEPTEMBER".equalsIgnoreCase(token)) {
															// September is 8
															val[j++] = 8;
														}
														else {
															if ("10".equalsIgnoreCase(token) || "OCT".equalsIgnoreCase(token) || "OCTOBER".equalsIgnoreCase(token)) {
																// October is 9
																val[j++] = 9;
															}
															else {
																if ("11".equalsIgnoreCase(token) || "NOV".equalsIgnoreCase(token) || "NOVEMBER".equalsIgnoreCase(token)) {
																	// November is 10
																	val[j++] = 10;
																}
																else {
																	if ("12".equalsIgnoreCase(token) || "DEC".equalsIgnoreCase(token) || "DECEMBER".equalsIgnoreCase(token)) {
																		// December is 11
																		val[j++] = 11;
																	}
																	else {
																		// Unrecognised tokens such as '0' or 'SEPT' store
																		// 99, so the error is reported by checkObject rather
																		// than here.
																		val[j++] = 99;	// error
																	}																	
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				else {
					val = new int[]{-1};
				}
			}
		}
		
		return val;
	}
}
