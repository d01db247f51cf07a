/*
 * Holds one Calendar set to either the current time or a given time, always shifted by the shared
 * millisecond offset, and reads its month name, day, hour and minute from it. timeString and
 * twoDigits build a zero-padded "HH:MM" text from that calendar. formatListingDate takes a month
 * abbreviation, a day and an "HH:MM" time with no year, and picks the year by comparing with this
 * instance's calendar. It then shifts the result by a number of hours and reformats it. Any input
 * it cannot parse is returned as the raw pieces joined by spaces.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateHelper
{
  public Calendar calendar = Calendar.getInstance();

  /**
   * Added in milliseconds by both constructors. Because it is static, a change affects every
   * DateHelper created afterwards.
   */
  public static int timeOffset = 0;
  public static final String[] monthNames = { "January", "February", "March", "April", "May", 
    "June", "July", "August", "September", "October", "November", "December" };
  public static final String[] shortMonthNames = { "Jan", "Feb", "Mar", "Apr", "May", 
    "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

  public DateHelper()
  {
    Date d = new Date();
    d.setTime(System.currentTimeMillis() + timeOffset);
    calendar.setTime(d);
  }
  public DateHelper(long time) {
    Date d = new Date();
    d.setTime(time + timeOffset);
    calendar.setTime(d);
  }
  public final String monthName() {
    // Calendar.MONTH counts from 0, which matches the array index.
    return monthNames[calendar.get(Calendar.MONTH)];
  }
  public final int dayOfMonth() {
    return calendar.get(Calendar.DAY_OF_MONTH);
  }
  public final int minute() {
    return calendar.get(Calendar.MINUTE);
  }
  public final int hour() {
    // HOUR_OF_DAY gives 0 to 23.
    return calendar.get(Calendar.HOUR_OF_DAY);
  }
  public final String timeString() {
    return new StringBuffer().append("").append(twoDigits(hour())).append(":").append(twoDigits(minute())).toString();
  }
  /**
   * Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
   */
  public final String twoDigits(int i) {
    if (i < 10)
      return new StringBuffer().append("0").append(i).toString();
    return new StringBuffer().append("").append(i).toString();
  }
  public final String formatListingDate(String month, String day, String time, int offset) {
    try {
      // Only a time with ':' at index 2, such as "09:45", is parsed. A value like "2023" skips to
      // the fallback, and a string shorter than three characters throws and is caught.
      if (time.charAt(2) == ':') {
        String hour = time.substring(0, 2);
        String minute = time.substring(3, 5);
        // Stays -1 unless month exactly matches a short name; the match is case-sensitive, so
        // "jan" falls back unchanged.
        int monthTime = -1;
        for (int i = 0; i < shortMonthNames.length; i++) {
          if (month.equals(shortMonthNames[i])) {
            monthTime = i;
            break;
          }
        }
        if (monthTime != -1) {
          Calendar cal = Calendar.getInstance();

          Date d = new Date();
          d.setTime(System.currentTimeMillis());
          cal.setTime(d);

          cal.set(Calendar.MONTH, monthTime);
          // A non-numeric day throws NumberFormatException here, which the catch turns into the
          // fallback result.
          int dayTime = Integer.parseInt(day);
          cal.set(Calendar.DAY_OF_MONTH, dayTime);

          // the listing gives no year; a date after today belongs to last year
          int year = calendar.get(Calendar.YEAR);
          // The comparison uses this instance's calendar, not cal. For example, if the instance is
          // in March, "Nov 10" goes to the previous year.
          if ((monthTime > calendar.get(Calendar.MONTH)) || ((monthTime == calendar.get(Calendar.MONTH)) && (dayTime > calendar.get(Calendar.DAY_OF_MONTH)))) {
            year--;
          }
          cal.set(Calendar.YEAR, year);
          cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
          cal.set(Calendar.MINUTE, Integer.parseInt(minute));

          Date date = cal.getTime();
          // offset counts hours, so 2 adds 7,200,000 ms and can roll the day or month over. For
          // example, "Dec 31 23:00" with offset 2 becomes "Jan 01 01:00".
          date.setTime(date.getTime() + offset * 3600 * 1000);
          cal.setTime(date);

          month = shortMonthNames[cal.get(Calendar.MONTH)];
          day = twoDigits(cal.get(Calendar.DAY_OF_MONTH));
          hour = twoDigits(cal.get(Calendar.HOUR_OF_DAY));
          minute = twoDigits(cal.get(Calendar.MINUTE));
          return new StringBuffer().append(month).append(" ").append(day).append(" ").append(hour).append(":").append(minute).toString();
        }
      }
    } catch (Exception e) {
    }
    // Fallback for an unparsed time, an unknown month or any exception: the three inputs are
    // joined with single spaces, unchanged.
    return new StringBuffer().append(month).append(" ").append(day).append(" ").append(time).toString();
  }
}
