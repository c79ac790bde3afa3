/*
 * A Calendar whose conversion between epoch millis and date fields is done by hand: Julian
 * calendar rules before the 1582 cutover, Gregorian rules from it on. computeFields adds the
 * zone's raw offset, derives the date through setDateFields and the time of day from the leftover
 * millis, then asks the zone for its daylight offset and moves on a day if that offset passes
 * midnight. computeTime resolves the hour fields, carries an out-of-range month into the year,
 * builds a Julian day number and removes the zone offsets. Field indices are the Calendar
 * constants (1 YEAR, 2 MONTH, 5 DATE, 7 DAY_OF_WEEK, 9 AM_PM, 10 HOUR, 11 HOUR_OF_DAY, 12–14
 * MINUTE, SECOND, MILLISECOND).
 */
package unnamed;

import java.util.Calendar;

public final class HybridCalendar extends Calendar
{

    /**
     * Days in the year before each zero-based month; the leap table adds one from March on.
     */
    private static final int[] DAYS_BEFORE_MONTH = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
    private static final int[] DAYS_BEFORE_MONTH_LEAP = new int[] { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335 };
    private static final String[] SHORT_MONTHS = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    private static final String[] SHORT_DAYS = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    /**
     * add and roll do nothing here, and the four limit queries below all return 0.
     */
    public final void add(int field, int amount)
    {
    }

    public final void roll(int field, boolean up)
    {
    }

    public final int getMinimum(int field)
    {
        return 0;
    }

    public final int getMaximum(int field)
    {
        return 0;
    }

    public final int getGreatestMinimum(int field)
    {
        return 0;
    }

    public final int getLeastMaximum(int field)
    {
        return 0;
    }

    public final void setTimeInMillis(long millis)
    {
        super.setTimeInMillis(millis);
    }

    protected final void computeFields()
    {
        int rawOffset = this.getTimeZone().getRawOffset();
        long localMillis = this.time + (long)rawOffset;

        // If adding the offset overflows, the value is pinned to the matching extreme rather than
        // wrapping.
        if (this.time > 0L && localMillis < 0L && (long)rawOffset > 0L)
        {
            localMillis = Long.MAX_VALUE;
        }
        else if (this.time < 0L && localMillis > 0L && (long)rawOffset < 0L)
        {
            localMillis = Long.MIN_VALUE;
        }


        this.setDateFields(localMillis);
        int millisInDay;

        // Floor modulo on the day length: localMillis -1 gives remainder -1, which becomes
        // 86399999, the last millisecond of the previous day.
        if ((millisInDay = (int)(localMillis - localMillis / 86400000L * 86400000L)) < 0)
        {
            millisInDay = (int)((long)millisInDay + 86400000L);
        }

        // Era 1 (AD) is passed; the zone's total offset minus the raw offset leaves only the
        // daylight-saving part.
        int dstOffset = this.getTimeZone().getOffset(1, this.fields[1], this.fields[2], this.fields[5], this.fields[7], millisInDay) - rawOffset;
        millisInDay += dstOffset;


        // When daylight time pushes past midnight, the date fields are rebuilt from the shifted
        // millis so they name the next day.
        if (millisInDay >= 86400000L)
        {
            long adjustedMillis = localMillis + (long)dstOffset;
            millisInDay = (int)((long)millisInDay - 86400000L);


           if (localMillis > 0L && adjustedMillis < 0L && dstOffset > 0)
           {
               adjustedMillis = Long.MAX_VALUE;
           }
           else if (localMillis < 0L && adjustedMillis > 0L && dstOffset < 0)
           {
                adjustedMillis = Long.MIN_VALUE;
           }

           this.setDateFields(adjustedMillis);

        }

        this.fields[14] = millisInDay % 1000;
        millisInDay /= 1000;
        this.fields[13] = millisInDay % 60;
        millisInDay /= 60;
        this.fields[12] = millisInDay % 60;
        millisInDay /= 60;
        this.fields[11] = millisInDay;
        // Splits hour of day into AM_PM and HOUR: 15 gives 1 and 3.
        this.fields[9] = millisInDay / 12;
        this.fields[10] = millisInDay % 12;
    }

    private final void setDateFields(long millis)
    {
        int year;
        int dayOfYear;
        boolean leap;

        // Gregorian dates from the 1582 cutover on, Julian dates before it
        if (millis >= -12219292800000L)
        {
            long julianDay = millisToJulianDay(millis) - 1721426L;
            int[] remainder = new int[1];

            // Peels off 400-year (146097-day), 100-year (36524), 4-year (1461) and 1-year (365)
            // blocks in turn, each step leaving its remainder for the next.
            int cycles400 = floorDivModLong(julianDay, 146097, remainder);
            int cycles100 = floorDivMod(remainder[0], 36524, remainder);
            int cycles4 = floorDivMod(remainder[0], 1461, remainder);
            int years = floorDivMod(remainder[0], 365, remainder);
            year = cycles400 * 400 + cycles100 * 100 + cycles4 * 4 + years;

            dayOfYear = remainder[0];

            // A quotient of 4 can only come from the last day of a 400- or 4-year block, which is
            // 31 December of a leap year: dayOfYear is forced to 365 and the year is not bumped.
            // In all other cases the count of whole years gets +1 to become the one-based year.
            if (cycles100 == 4 || years == 4)
            {
                dayOfYear = 365;
            }
            else
            {
                ++year;
            }

            leap = (year & 3) == 0 && (year % 100 != 0 || year % 400 == 0);


            // Zero-based here; setDateFields makes it one-based with Sunday as 1.
            this.fields[7] = (int)((julianDay + 1L) % 7L);
        }
        else
        {
            long julianDay = millisToJulianDay(millis) - 1721424L;
            // Julian branch: 1461 days per four years with no century rule; dayOfYear is the
            // offset from 1 January of that year.
            year = (int)floorDiv(4L * julianDay + 1464L, 1461L);
            dayOfYear = (int)(julianDay - (long)(365 * (year - 1) + floorDiv(year - 1, 4)));
            leap = (year & 3) == 0;
            this.fields[7] = (int)((julianDay - 1L) % 7L);
        }

        int correction = 0;

        // From zero-based day 59 (60 in a leap year) on, the correction makes February count as 30
        // days so the month formula below is uniform. Non-leap day 59: 61 × 12 + 6 = 738, and 738
        // / 367 = 2 (March), giving day 59 − 59 + 1 = 1.
        if (dayOfYear >= (leap ? 60 : 59))
        {
            correction = (leap ? 1 : 2);
        }

        int month = (12 * (dayOfYear + correction) + 6) / 367;
        int dayOfMonth = dayOfYear - (leap ? DAYS_BEFORE_MONTH_LEAP[month] : DAYS_BEFORE_MONTH[month]) + 1;
        // Turns the zero-based weekday into 1..7 with Sunday as 1; a negative remainder from % on
        // a negative day count gets +8, so -1 becomes 7.
        this.fields[7] += this.fields[7] < 0 ? 8 : 1;
        this.fields[1] = year;

        // Years at or below zero are turned into a count before year 1: 0 becomes 1 and -1 becomes
        // 2.
        if (this.fields[1] <= 0)
        {
            this.fields[1] = 1 - this.fields[1];
        }

        this.fields[2] = month;
        this.fields[5] = dayOfMonth;
    }

    protected final void computeTime()
    {
        // HOUR_OF_DAY wins when set: it is wrapped into 0..23 and AM_PM is derived from it, and
        // HOUR is not consulted.
        if (this.isSet[11])
        {
        	int hour = this.fields[11] % 24;
            this.fields[11] = hour;

            this.fields[9] = hour < 12 ? 0 : 1;
            this.isSet[11] = false;
        }
        else
        {
            if (this.isSet[9])
            {
                // An AM_PM outside 0 and 1 is recomputed from the current hour of day.
                if (this.fields[9] != 0 && this.fields[9] != 1)
                {
                    int hourOfDay = this.fields[11];
                    this.fields[9] = hourOfDay < 12 ? 0 : 1;
                }

                this.isSet[9] = false;
            }

            if (this.isSet[10])
            {
                int hour;
                // An HOUR above 12 is taken as a 24-hour value: 15 gives HOUR_OF_DAY 15, HOUR 3,
                // PM.
                if ((hour = this.fields[10]) > 12)
                {
                    this.fields[11] = hour % 12 + 12;
                    this.fields[10] = hour % 12;
                    this.fields[9] = 1;
                }
                else
                {
                    if (this.fields[9] == 1)
                    {
                        this.fields[11] = hour + 12;
                    }
                    else
                    {
                        this.fields[11] = hour;
                    }
                }

                this.isSet[10] = false;
            }
        }



        // A month outside 0..11 carries into the year first, so the zone is asked for a real date.
        int[] carry = new int[1];
        this.fields[1] += floorDivMod(this.fields[2], 12, carry);
        this.fields[2] = carry[0];
        int year = this.fields[1];
        // The calendar is first guessed from the year. If the resulting millis fall on the other
        // side of the cutover, the day is recomputed under the other rules.
        boolean gregorian = year >= 1582;
        long julianDay;
        long dayMillis = julianDayToMillis(julianDay = this.computeJulianDay(gregorian, year));

        if ((gregorian != dayMillis >= -12219292800000L) && julianDay != -106749550580L)
        {
            dayMillis = julianDayToMillis(julianDay = this.computeJulianDay(!gregorian, year));
        }

        int millisInDay = ((this.fields[11] * 60 + this.fields[12]) * 60 + this.fields[13]) * 1000 + this.fields[14];
        int rawOffset = this.getTimeZone().getRawOffset();
        long localMillis = dayMillis + (long)millisInDay;
        int[] remainder = new int[1];
        // Only the remainder is used: the millis within the local day that getOffset expects.
        floorDivModLong(localMillis, 86400000, remainder);
        int dayOfWeek = (int)((julianDay + 1L) % 7L);
        // Local millis minus the raw offset and minus the daylight part, with the weekday turned
        // into 1..7 the same way setDateFields does.
        this.time = localMillis - (long)rawOffset - (long)(this.getTimeZone().getOffset(1, this.fields[1], this.fields[2], this.fields[5], dayOfWeek + (dayOfWeek < 0 ? 8 : 1), remainder[0]) - rawOffset);


    }

    /**
     * Returns a Julian day number. computeTime has already carried a month outside 0..11 into the
     * year: 13 became month 1 of the next year, and -1 month 11 of the previous year.
     */
    private final long computeJulianDay(boolean gregorian, int year)
    {
        int month = this.fields[2];

        boolean leap = year % 4 == 0;
        // Counts the days in all earlier years under Julian rules, with an extra day for every
        // fourth year. The Gregorian branch then takes away the century leap days that are not
        // divisible by 400.
        long julianDay = 365L * (long)(year - 1) + (long)floorDiv(year - 1, 4) + 1721423L;

        if (gregorian)
        {
            leap = leap && (year % 100 != 0 || year % 400 == 0);
            julianDay += (long)(floorDiv(year - 1, 400) - floorDiv(year - 1, 100) + 2);
        }

        // DATE is one-based, so the day of month is added as it stands on top of the month's
        // starting offset.
        return julianDay + (leap ? (long)DAYS_BEFORE_MONTH_LEAP[month] : (long)DAYS_BEFORE_MONTH[month]) + (long)this.fields[5];
    }

    private static final long millisToJulianDay(long millis)
    {
        return 2440588L + floorDiv(millis, 86400000L);
    }

    private static final long julianDayToMillis(long julianDay)
    {
        return (julianDay - 2440588L) * 86400000L;
    }

    private static final long floorDiv(long dividend, long divisor)
    {
        // Rounds toward negative infinity: -1 divided by 86400000 gives -1, not 0, so times before
        // the epoch map to the earlier day.
        return dividend >= 0L ? dividend / divisor : (dividend + 1L) / divisor - 1L;
    }



    private static final int floorDiv(int dividend, int divisor)
    {
        return dividend >= 0 ? dividend / divisor : (dividend + 1) / divisor - 1;
    }

    private static final int floorDivMod(int dividend, int divisor, int[] remainder)
    {
        if (dividend >= 0)
        {
            remainder[0] = dividend % divisor;
            return dividend / divisor;
        }
        else
        {
            int quotient;
            // Same floor rule with a non-negative remainder: -1 over 12 gives quotient -1 and
            // remainder 11.
            remainder[0] = dividend - (quotient = (dividend + 1) / divisor - 1) * divisor;
            return quotient;
        }
    }

    private static final int floorDivModLong(long dividend, int divisor, int[] remainder)
    {
        if (dividend >= 0L)
        {
            remainder[0] = (int)(dividend % (long)divisor);
            return (int)(dividend / (long)divisor);
        }
        else
        {
            int quotient;
            remainder[0] = (int)(dividend - (long)(quotient = (int)((dividend + 1L) / (long)divisor - 1L)) * (long)divisor);
            return quotient;
        }
    }
}
