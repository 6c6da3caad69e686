package biz.calvovia.ufm.schedule;

import java.util.Calendar;

/**
 * One entry of the ScheduleManager. The values are held as in Schedule: {-1} (or a year of -1)
 * means any, months are 0..11 and days of the week 1..7 (Sunday..Saturday), as in Calendar.
 */
public class ScheduleEntry
{
	private String				name;
	private String				file;
	int[]						minutes;
	int[]						hours;
	int[]						daysOfMonth;
	int[]						months;
	int[]						daysOfWeek;
	int							year;
	ScheduleEventListener		listener;

	ScheduleEntry(String name, int[] minutes, int[] hours, int[] daysOfMonth, int[] months, int[] daysOfWeek,
			int year, String file, ScheduleEventListener listener)
	{
		this.name = name;
		this.minutes = minutes;
		this.hours = hours;
		this.daysOfMonth = daysOfMonth;
		this.months = months;
		this.daysOfWeek = daysOfWeek;
		this.year = year;
		this.file = file;
		this.listener = listener;
	}

	public String getName()
	{
		return this.name;
	}

	public String getFile()
	{
		return this.file;
	}

	/**
	 * The first minute at or after 'from' (whole minutes) that this entry matches, or null when
	 * none comes within 29 years (enough for every weekday to fall on 29 February) or after its
	 * year.
	 */
	Calendar nextDue(Calendar from)
	{
		Calendar c = (Calendar) from.clone();
		Calendar limit = (Calendar) from.clone();
		// The limit bounds the day loop to about 29 × 366 = 10614 days tried.
		limit.add(Calendar.YEAR, 29);
		int startHour = c.get(Calendar.HOUR_OF_DAY);
		int startMinute = c.get(Calendar.MINUTE);

		// Once the calendar passes a fixed year, no later day can match, so the loop ends early.
		while (c.before(limit) && (this.year == -1 || c.get(Calendar.YEAR) <= this.year))
		{
			if ((this.year == -1 || c.get(Calendar.YEAR) == this.year) &&
				matches(this.months, c.get(Calendar.MONTH)) &&
				matches(this.daysOfMonth, c.get(Calendar.DAY_OF_MONTH)) &&
				matches(this.daysOfWeek, c.get(Calendar.DAY_OF_WEEK)))
			{
				// Only the first day starts at from's hour and minute; later days start at 00:00.
				for (int h = startHour; h < 24; h++)
				{
					for (int m = (h == startHour ? startMinute : 0); m < 60; m++)
					{
						if (matches(this.hours, h) && matches(this.minutes, m))
						{
							c.set(Calendar.HOUR_OF_DAY, h);
							c.set(Calendar.MINUTE, m);
							// c keeps from's seconds and milliseconds. ScheduleManager passes
							// whole minutes.
							return c;
						}
					}
				}
			}
			// on to the start of the next day
			c.add(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			startHour = 0;
			startMinute = 0;
		}
		return null;
	}

	private static boolean matches(int[] values, int value)
	{
		for (int i = 0; i < values.length; i++)
		{
			// -1 anywhere in the list matches every value. An empty array never matches, so its
			// entry never comes due.
			if (values[i] == -1 || values[i] == value)
			{
				return true;
			}
		}
		return false;
	}
}
