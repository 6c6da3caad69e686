/*
 * Holds one holiday entry as a day, a zero-based month and a year, each -1 for a wildcard. The
 * format methods turn text values into these numbers. checkObject rejects anything out of range,
 * including the 99 that formatMonthToInts gives for an unknown month. printValues writes the entry
 * to the UFM log in the padded layout used elsewhere, mapping -1 back to '*'.
 */
package biz.calvovia.ufm.schedule;

import biz.calvovia.ufm.UFM;

import java.util.Calendar;

/**
 * Holiday class contains the holiday schedule values.
 */
public class Holiday {
	/**
	 * Not read by any method of this class; checkObject and printValues both ignore it.
	 */
	public String name = null;
	public int day = -1;		// 1..31
    public int month = -1;		// 0..11 for January..December
    public int year = -1;		// -1 for all years or a valid year

	/**
	 * Constructor
	 */
	public Holiday() {
		super();
	}

	/**
	 * Check method
	 */
	public void checkObject() {
		// Day 0 is rejected separately because -1, the wildcard, is the only allowed value below
		// 1. The day is not checked against the month, so day 31 with month 1 passes.
		if (day < -1 || day == 0 || day > 31) {
			throw new IllegalArgumentException("Error: The DayOfMonth value is invalid. Use '*' or a number between 1 and 31.");
		}
		// Months are stored zero-based, so the accepted 0..11 is what formatMonthToInts yields for
		// input 1..12; its 99 for an unknown name fails here.
		if (month < -1 || month > 11) {
			throw new IllegalArgumentException("Error: The month value is invalid. Use '*' or a number between 1 and 12.");
		}
		
		// The year is compared with the clock at check time: -1 passes, any year before the
		// current one is rejected, and values below -1 fail outright.
		Calendar cal = Calendar.getInstance();
		if (year < -1 || (year >= 0 && year < cal.get(Calendar.YEAR))) {
			throw new IllegalArgumentException("Error: The year value is invalid. Use '*' or a number equal to or higher than the current year.");
		}
	}
	
	/**
	 * print schedule values method
	 */
	public void printValues() {		
		UFM.logger.info("     Day                  = " + (day == -1 ? "*" : day));
		UFM.logger.info("     Month                = " + formatIntsToMonth(month));
		UFM.logger.info("     Year                 = " + (year == -1 ? "*" : year));
	}
		
	/**
	 * Parses a plain number, giving -1 (the wildcard) for '*', empty or null. Null is reached
	 * without error because "".equals(null) is false and the null test follows. Any other
	 * non-numeric text, including surrounding spaces, makes Integer.parseInt throw
	 * NumberFormatException.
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
	 * Maps the zero-based month back to an upper-case English name, or '*' for -1. Any other value
	 * falls through every branch and yields an empty string.
	 */
	private String formatIntsToMonth(int month) {
		StringBuffer buffer = new StringBuffer();		
		
		if (month == -1) {
			buffer.append("*");
		}
		else {
			if (month == 0) {
				buffer.append("JANUARY");
			}
			else {
				if (month == 1) {
					buffer.append("FEBRUARY");
				}
				else {
					if (month == 2) {
						buffer.append("MARCH");
					}
					else {
						if (month == 3) {
							buffer.append("APRIL");
						}
						else {
							if (month == 4) {
								buffer.append("MAY");
							}
							else {
								if (month == 5) {
									buffer.append("JUNE");
								}
								else {
									if (month == 6) {
										buffer.append("JULY");
									}
									else {
										if (month == 7) {
											buffer.append("AUGUST");
										}
										else {
											if (month == 8) {
												buffer.append("SEPTEMBER");
											}
											else {
												if (month == 9) {
													buffer.append("OCTOBER");
												}
												else {
													if (month == 10) {
														buffer.append("NOVEMBER");
													}
													else {
														if (month == 11) {
															buffer.append("DECEMBER");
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
		
		return buffer.toString();
	}
	
	/**
	 * format the month string into its corresponding integer value method
	 * 
	 * @param value
	 * @return int
	 */
	public int formatMonthToInts(String value) {
		int val = -1;
		
		if ("*".equals(value)) {
			val = -1;
		}
		else {					
			if ("".equals(value) || value == null) {
				val = -1;
			}
			else {
				// Accepts one value, not a list: the 1-based number, the three-letter abbreviation
				// or the full name, compared case-insensitively, so 'jan', 'Jan' and '1' all give
				// 0.
				if ("1".equalsIgnoreCase(value) || "JAN".equalsIgnoreCase(value) || "JANUARY".equalsIgnoreCase(value)) { 
					// January is 0
					val = 0;
				} 
				else {
					if ("2".equalsIgnoreCase(value) || "FEB".equalsIgnoreCase(value) || "FEBRUARY".equalsIgnoreCase(value)) {
						// February is 1
						val = 1;
					}
					else {
						if ("3".equalsIgnoreCase(value) || "MAR".equalsIgnoreCase(value) || "MARCH".equalsIgnoreCase(value)) {
							// March is 2
							val = 2;
						}
						else {
							if ("4".equalsIgnoreCase(value) || "APR".equalsIgnoreCase(value) || "APRIL".equalsIgnoreCase(value)) {
								// April is 3
								val = 3;
							}
							else {
								if ("5".equalsIgnoreCase(value) || "MAY".equalsIgnoreCase(value)) {
									// May is 4
									val = 4;
								}
								else {
									if ("6".equalsIgnoreCase(value) || "JUN".equalsIgnoreCase(value) || "JUNE".equalsIgnoreCase(value)) {
										// June is 5
										val = 5;
									}
									else {
										if ("7".equalsIgnoreCase(value) || "JUL".equalsIgnoreCase(value) || "JULY".equalsIgnoreCase(value)) {
											// July is 6
											val = 6;
										}
										else {
											if ("8".equalsIgnoreCase(value) || "AUG".equalsIgnoreCase(value) || "AUGUST".equalsIgnoreCase(value)) {
												// August is 7
												val = 7;
											}
											else {
												if ("9".equalsIgnoreCase(value) || "SEP".equalsIgnoreCase(value) || "SEPTEMBER".equalsIgnoreCase(value)) {
													// September is 8
													val = 8;
												}
												else {
													if ("10".equalsIgnoreCase(value) || "OCT".equalsIgnoreCase(value) || "OCTOBER".equalsIgnoreCase(value)) {
														// October is 9
														val = 9;
													}
													else {
														if ("11".equalsIgnoreCase(value) || "NOV".equalsIgnoreCase(value) || "NOVEMBER".equalsIgnoreCase(value)) {
															// November is 10
															val = 10;
														}
														else {
															if ("12".equalsIgnoreCase(value) || "DEC".equalsIgnoreCase(value) || "DECEMBER".equalsIgnoreCase(value)) {
																// December is 11
																val = 11;
															}
															else {
																// Unrecognised text such as '0' or '13' becomes 99,
																// which checkObject later rejects as out of range
																// rather than failing here.
																val = 99;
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
		
		return val;
	}
}
