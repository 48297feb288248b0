/*
 * Converts Gregorian dates to a Khmer lunar date and formats the results as Khmer text. It first
 * replays whole years from a fixed anchor, then walks day by day through the target year.
 * buildCalendarDays and seekToDate both reset the lunar state and add each earlier year's surplus
 * of solar over lunar days. buildCalendarDays also emits a KhmerDay per day, with labels and
 * marker types. Both finish by storing year, month and day, which the text getters read along with
 * lunarMonth and lunarDay, so the text describes the last date walked. Leap-month and leap-day
 * status comes from integer formulas over the era number, year + 544.
 */
package com.garsano.khmer.calendar;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

class KhmerCalendar {

    private final Context context;

    /**
     * Khmer digit characters indexed by decimal value, used by toKhmerNumeral.
     */
    private final String khmerNumberForDate[] = {"០", "១", "២", "៣", "៤", "៥", "៦", "៧", "៨", "៩"};

    /**
     * Twelve names, indexed by year % 12 in getAnimalYearName.
     */
    private final String animalYears[] = {"វក", "រការ", "ចរ", "កុរ", "ជូត", "ឆ្លូវ", "ខាល",
            "ថោះ", "រោង", "ម្សាញ់", "មមី", "មមែ"};
    /**
     * Ten names, indexed by (era - 1) % 10 in getDecadeName.
     */
    private final String decades[] = {"នព្វស័ក", "សំរិទ្ធិស័ក", "ឯកស័ក", "ទោស័ក",
            "ត្រីស័ក", "ចត្វាស័ក", "បញ្ចស័ក", "ឆស័ក", "សប្តស័ក",
            "អដ្ឋស័ក"};
    /**
     * The Gregorian date the text getters describe. month is 1-based.
     */
    private int year;
    private int month;
    private int day;

    /**
     * The current lunar month and day. lunarDay runs from 1 to 30, and days above 15 are shown as
     * waning days. These defaults hold only until buildCalendarDays or seekToDate resets them.
     */
    private int lunarMonth = 2;
    private int lunarDay = 1;
    /**
     * Anchor year of the replay, reset to 1900 or 2000 by each walk.
     */
    private int startYear = 1900;

    /**
     * Sets today's Gregorian date but leaves the lunar fields at their defaults, so lunar text
     * only matches today after a walk.
     */
    public KhmerCalendar(Context ctx) {
        Calendar cal = Calendar.getInstance();

        year = cal.get(Calendar.YEAR);
        context = ctx;
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Stored 1-based, as seekToDate and buildCalendarDays store it for the text getters.
        month = cal.get(Calendar.MONTH) + 1;
    }

    public String getFullDate() {
        // The custom_months array needs at least month entries, since it is indexed by the 1-based
        // month minus one.
        String monthNames[] = context.getResources().getStringArray(R.array.custom_months);
        String kh = context.getString(R.string.day);
        kh += context.getString(R.string.ti);
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        // The printed day is the one Calendar reports after lenient normalisation of the stored
        // fields.
        kh += toKhmerNumeral(cal.get(Calendar.DATE)) + " ";
        kh += context.getString(R.string.months) + monthNames[month - 1] + " ";
        kh += context.getString(R.string.khyear) + toKhmerNumeral(year);
        return kh;
    }

    public String getLongDescription() {
        // The era number rolls over at month 4. For 2024 it is 2567 in months 1 to 3 and 2568 from
        // month 4 on.
        int eraBase = toKhmerEra(year) - 1;
        String khyearC = toKhmerNumeral(eraBase);
        if (month >= 4) {
            khyearC = toKhmerNumeral(toKhmerEra(year));
        }

        String kh = context.getString(R.string.day) + getWeekdayName();
        kh += " " + getLunarDayText();
        kh += " " + context.getString(R.string.months) + getLunarMonthName();
        kh += " " + context.getString(R.string.khyear) + getAnimalYearName(year);
        kh += " " + getDecadeName(year) + " " + "ព.ស " + khyearC;
        return kh;
    }

    /**
     * Returns 800 minus (e * 292207 + 499) mod 800, so the result is between 1 and 800 and is
     * never 0. For era 2568 the mod is 75, giving 725.
     */
    private int moonCycleRemainder(int e) {
        int b = (e * 292207) + 499;
        return 800 - (b % 800);
    }

    /**
     * The animal index is year % 12. Before month 4 it shifts back one, wrapping 0 to the last
     * entry.
     */
    private String getAnimalYearName(int e) {
        // For 2024, 2024 % 12 = 8, so entry 8 is used from month 4 on and entry 7 before it.
        e = e % 12;
        if (month >= 4) {
            return animalYears[e];
        } else {
            e--;
            if (e >= 0) {
                return animalYears[e];
            } else {
                return animalYears[11];
            }
        }
    }

    /**
     * True when the remainder for the year's era is at most 207. getLeapType then uses the lower
     * threshold of 126 on the moon phase index.
     */
    private boolean isShortCycle(int e) {
        int cycleRemainder = moonCycleRemainder(toKhmerEra(e));
        if (cycleRemainder <= 207) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Computes (epoch + 29 + floor((epoch * 11 + 25) / 692)) % 30, which lies between 0 and 29.
     * For 2024 the epoch is 937989, giving (937989 + 29 + 14910) % 30 = 8.
     */
    private int getLunarAge(int e) {
        double b = 692;
        int n = 29;
        e = getEpoch(e);
        int d = e * 11 + 25;
        int y = (int) Math.floor((double) (e + n + (int) Math.floor((double)
                (d / b)))) % 30;
        return y;
    }

    /**
     * Turns getLeapMonthType into a lunar year length: 384 for type 1, 355 for type 2 and 354
     * otherwise. The replay loops subtract this from the Gregorian year length.
     */
    private int getDaysInYear(int e) {
        e = getLeapMonthType(e);
        if (e == 1) {
            return 384;
        } else if (e == 2) {
            return 355;
        } else {
            return 354;
        }
    }

    /**
     * Combines two flags into one code: 3 when both hold, 1 for only the lunar-age flag, 2 for
     * only the moon-phase flag and 0 for neither. For 2024 the age is 8, the moon phase index is
     * 184 and the cycle remainder is 725, so neither flag holds and the result is 0.
     */
    private int getLeapType(int year) {
        int iav = getMoonPhaseIndex(year);
        int imod = getLunarAge(year);
        boolean iavl;
        boolean imodl;
        boolean r = false;
        // The lunar-age flag is true when the age is 5 or less or 25 or more.
        if (imod < 25 && imod > 5) {
            iavl = false;
        } else {
            iavl = true;
        }
        // The moon-phase flag uses the threshold 126 in short-cycle years. Otherwise it needs an
        // index of 137 or less and a non-zero index for the next year.
        if (isShortCycle(year)) {
            if (iav <= 126) {
                imodl = true;
            } else {
                imodl = false;
            }
        } else {
            if (iav <= 137 && getMoonPhaseIndex(year + 1) != 0) {
                imodl = true;
            } else {
                imodl = false;
            }
        }
        // These checks look one year ahead and override the age flag: age 25 followed by 5 clears
        // it, and age 24 followed by 6 sets it.
        if (imod == 25 && getLunarAge(year + 1) == 5) {
            iavl = false;
        }
        if (imod == 24 && getLunarAge(year + 1) == 6) {
            iavl = true;
        }

        if (iavl && imodl) {
            return 3;
        } else if (iavl) {
            return 1;
        } else if (imodl) {
            return 2;
        } else {
            return 0;
        }
    }

    // 1 = year with an extra lunar month (384 days), 2 = year with an extra day (355 days), 0 = normal year
    private int getLeapMonthType(int year) {
        // Code 3 becomes type 1, and codes 1 and 2 pass through unchanged. A year whose own code
        // is 0 becomes type 2 when the year before it had code 3.
        int an = getLeapType(year);
        if (an == 3) {
            return 1;
        }
        if (an == 2 || an == 1) {
            return an;
        } else if (getLeapType(year - 1) == 3) {
            return 2;
        } else {
            return 0;
        }
    }

    private boolean isLeapYear(int year) {

        // Gregorian rule: 2024 and 2000 are leap years and 1900 is not. Because the operands are
        // plain booleans, the non-short-circuit & and | give the same result as && and ||.
        if (((year % 4 == 0) & (year % 100 != 0)) | (year % 400 == 0)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Type 2 from getLeapMonthType, the 355-day year.
     */
    private boolean hasSecondLeapMonth(int an) {
        int leapM = getLeapMonthType(an);
        return leapM == 2;
    }

    /**
     * Type 1, the 384-day year. This predicate and hasSecondLeapMonth cannot both be true for one
     * year.
     */
    private boolean hasFirstLeapMonth(int an) {
        int leapM = getLeapMonthType(an);
        return leapM == 1;
    }

    /**
     * Returns the length of lunar month e in the given year. In 384-day years, months 1, 3, 5, 7,
     * 10 and 12 have 29 days and other values have 30. In other years, months 2, 4, 6, 8, 10 and
     * 12 have 30, month 7 gains a day in a 355-day year, and every other value, including 0, 13
     * and 14, gives 29.
     */
    private int getDaysInMonth(int e, int year) {
        if (hasFirstLeapMonth(year)) {
            switch (e) {
                case 1:
                case 3:
                case 5:
                case 7:
                    if (hasSecondLeapMonth(year) && e == 7) {
                        return 30;
                    }
                    return 29;
                case 10:
                case 12:
                    return 29;
                default:
                    return 30;
            }
        } else {
            switch (e) {
                case 2:
                case 4:
                case 10:
                case 12:
                case 6:
                    return 30;
                case 7:
                    if (hasSecondLeapMonth(year)) {
                        return 30;
                    }
                    return 29;
                case 8:
                    return 30;
                default:
                    return 29;
            }
        }
    }

    private int getMoonPhaseIndex(int e) {
        int epoch = getEpoch(e);
        // Gives a value from 0 to 691. For 2024, (11 * 937989 + 25) % 692 = 184.
        return (11 * epoch + 25) % 692;
    }

    private int getEpoch(int e) {
        int yr = toKhmerEra(e);
        // Integer division: era 2568 gives 750388075 / 800 = 937985, plus 4 makes 937989. The
        // product stays within int for eras up to 7349, which means years up to 6805.
        int ai = ((yr * 292207 + 499) / 800);

        return ai + 4;

    }

    private int toKhmerEra(int ei) {
        // For example, 2024 becomes 2568.
        return (ei + 544);
    }

    private String getLunarDayText() {
        // Days 1 to 15 print as they are, followed by R.string.k. Days 16 to 30 are renumbered, so
        // day 18 prints as 3 followed by R.string.r.
        if (lunarDay <= 15) {
            return toKhmerNumeral(lunarDay) + context.getString(R.string.k);
        } else {
            return toKhmerNumeral(lunarDay - 15) + context.getString(R.string.r);
        }
    }

    /**
     * Uses the same era and year parts as getLongDescription, preceded by the current lunar month
     * and the next one.
     */
    public String getMonthRangeTitle() {
        int eraBase = toKhmerEra(year) - 1;
        String khyearC = toKhmerNumeral(eraBase);
        if (month >= 4) {
            khyearC = toKhmerNumeral(toKhmerEra(year));
        }
        String title = context.getString(R.string.months)
                + getLunarMonthName() + " - " + getNextMonthName();
        title += " " + context.getString(R.string.khyear) + getAnimalYearName(year);
        title += " " + getDecadeName(year) + " " + "ព.ស " + khyearC;
        return title;
    }

    private String getLunarMonthName() {
        return getMonthNameOf(lunarMonth, year);
    }

    private String getNextMonthName() {
        // lunarMonth + 1 can reach 13 or 14. In twelve-month years getMonthNameOf wraps these to 1
        // and 2, and in 384-day years 14 falls to the default name.
        return getMonthNameOf(lunarMonth + 1, year);
    }

    /**
     * In 384-day years, positions 8 and 9 use badhamsad and thutiyasad, which shifts every later
     * name up one position. Twelve-month years use ashad at position 8. Any value outside the
     * range falls back to mekasay.
     */
    private String getMonthNameOf(int e, int ei) {
        if (hasFirstLeapMonth(ei)) {
            String moon;
            switch (e) {

                case 1:
                    moon = context.getString(R.string.mekasay);
                    break;
                case 2:
                    moon = context.getString(R.string.bos);
                    break;
                case 3:
                    moon = context.getString(R.string.meak);
                    break;
                case 4:
                    moon = context.getString(R.string.phagaun);
                    break;
                case 5:
                    moon = context.getString(R.string.chaet);
                    break;
                case 6:
                    moon = context.getString(R.string.vesak);
                    break;
                case 7:
                    moon = context.getString(R.string.jais);
                    break;
                case 8:
                    moon = context.getString(R.string.badhamsad);
                    break;
                case 9:
                    moon = context.getString(R.string.thutiyasad);
                    break;
                case 10:
                    moon = context.getString(R.string.srap);
                    break;
                case 11:
                    moon = context.getString(R.string.phutrobot);
                    break;
                case 12:
                    moon = context.getString(R.string.asuj);
                    break;
                case 13:
                    moon = context.getString(R.string.kadhek);
                    break;
                default:
                    moon = context.getString(R.string.mekasay);
            }
            return moon;
        } else {
            if (e == 13) {
                e = 1;
            }
            if (e == 14) {
                e = 2;
            }
            String moon;
            switch (e) {
                case 1:
                    moon = context.getString(R.string.mekasay);
                    break;
                case 2:
                    moon = context.getString(R.string.bos);
                    break;
                case 3:
                    moon = context.getString(R.string.meak);
                    break;
                case 4:
                    moon = context.getString(R.string.phagaun);
                    break;
                case 5:
                    moon = context.getString(R.string.chaet);
                    break;
                case 6:
                    moon = context.getString(R.string.vesak);
                    break;
                case 7:
                    moon = context.getString(R.string.jais);
                    break;
                case 8:
                    moon = context.getString(R.string.ashad);
                    break;
                case 9:
                    moon = context.getString(R.string.srap);
                    break;
                case 10:
                    moon = context.getString(R.string.phutrobot);
                    break;
                case 11:
                    moon = context.getString(R.string.asuj);
                    break;
                case 12:
                    moon = context.getString(R.string.kadhek);
                    break;
                default:
                    moon = context.getString(R.string.mekasay);
            }
            return moon;
        }
    }

    private String getDecadeName(int i) {
        // Uses the same month-4 rollover as the era. For 2024, months 1 to 3 use era 2567 and
        // index 6, and later months use 2568 and index 7.
        int flag = month;
        int ti = toKhmerEra(i);
        if (flag < 4) {
            ti -= 1;
        }
        return decades[(ti - 1) % 10];
    }

    private String getWeekdayName() {
        Calendar c2 = Calendar.getInstance();
        c2.set(year, month - 1, day);
        // The weekday is read in US English and matched by prefix, so the checks work on any
        // device locale. The only name left unmatched is Sunday, which falls through to the Sunday
        // string.
        String weekday = c2.getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.LONG, Locale.US).toLowerCase();
        if (weekday.startsWith("mon")) {
            return context.getString(R.string.material_calendar_monday);
        }
        if (weekday.startsWith("tue")) {
            return context.getString(R.string.material_calendar_tuesday);
        }
        if (weekday.startsWith("wed")) {
            return context.getString(R.string.material_calendar_wednesday);
        }
        if (weekday.startsWith("thu")) {
            return context.getString(R.string.material_calendar_thursday);
        }
        if (weekday.startsWith("fri")) {
            return context.getString(R.string.material_calendar_friday);
        }
        if (weekday.startsWith("sat")) {
            return context.getString(R.string.material_calendar_saturday);
        } else {
            return context.getString(R.string.material_calendar_sunday);
        }
    }

    /**
     * Returns one KhmerDay for each Gregorian day from 1 January of targetYear up to day
     * numberOfdays of month month, which is 1-based. For example, month 3 with numberOfdays 10
     * yields every day of January and February plus 10 March days.
     */
    public ArrayList<KhmerDay> buildCalendarDays(int numberOfdays, int month,
                                                 int targetYear) {
        int nextMonth = month;
        // The Calendar.MONTH value, 0-based, in which a waxing day 1 gets the chinesesennewyear
        // title. It is 1 by default and 0 for the listed years.
        int find_sak_chinese = 1;

        lunarMonth = 2;
        lunarDay = 1;
        startYear = 1900;
        // Years after 2000 start from an anchor at 2000 instead of 1900, so fewer years need to be
        // replayed.
        if (targetYear > 2000) {
            startYear = 2000;
            lunarMonth = 1;
            lunarDay = 25;
        }
        // the year reached here is used for the rest of the calculation
        int currentYear;
        // Each year before the target adds its Gregorian length minus its lunar length to
        // lunarDay, then carries the day over lunar month lengths. A 366-day year against a
        // 354-day lunar year adds 12, so day 25 of month 1 becomes day 37, which is day 8 of month
        // 2 because month 1 has 29 days. The loop leaves currentYear equal to targetYear, or equal
        // to startYear when targetYear is below it.
        for (currentYear = startYear; currentYear <= targetYear - 1; currentYear++) {
            boolean leapY = isLeapYear(currentYear);

            int dayNum = leapY ? 366 : 365;
            int dayInleapYear = dayNum - getDaysInYear(currentYear);
            lunarDay += dayInleapYear;
            int f = lunarMonth;
            int mon = getDaysInMonth(f, currentYear);
            while (lunarDay > mon) {
                lunarDay -= mon;
                lunarMonth++;
                f = lunarMonth;
                mon = getDaysInMonth(f, currentYear);
            }
            // A 384-day lunar year makes the surplus negative, for example 365 - 384 = -19. The
            // days are then borrowed from earlier months, with getDaysInMonth(0) used when
            // lunarMonth is 1.
            while (lunarDay <= 0) {
                lunarDay += getDaysInMonth(lunarMonth - 1, currentYear);
                lunarMonth--;
            }

        }

        // Backs off one day because the loop below increments before recording each day, so the
        // first recorded day gets the replayed value.
        lunarDay--;

        ArrayList<KhmerDay> lineItems = new ArrayList<KhmerDay>();

        if (targetYear == 2020 || targetYear == 2023 || targetYear == 2025 || targetYear == 2028
                || targetYear == 2031) {
            find_sak_chinese = 0;
        }

        boolean auto_find_sak_chinese = false;

        for (int i = 0; i < nextMonth; i++) {

            // Every month but the last uses its full Gregorian length. The last month stops at
            // numberOfdays.
            int daysInMonth = i < nextMonth - 1 ? daysInMonth(i,
                    currentYear) : numberOfdays;
            for (int j = 1; j <= daysInMonth; j++) {

                // The walk updates the fields rather than locals because getLunarDayText reads
                // lunarDay when each label is set. lunarMonth is never wrapped within the year.
                lunarDay++;
                int dayInLunarMonth = getDaysInMonth(lunarMonth, currentYear);
                if (lunarDay > dayInLunarMonth) {
                    lunarDay -= dayInLunarMonth;
                    lunarMonth++;
                }

                Calendar cal = Calendar.getInstance();
                // The 0-based loop index i is both the Calendar month and the value stored by
                // setMonth.
                cal.set(currentYear, i, j);
                KhmerDay khmerDay = new KhmerDay(cal, "");
                khmerDay.setMonth(String.valueOf(i));
                khmerDay.setYear(String.valueOf(currentYear));

                khmerDay.setLunarLabel(getLunarDayText());
                // In the waxing half, days 8 and 15 get marker 1, and the full-moon day may then
                // be overridden according to its lunar month. In 384-day years the month checks
                // use a number one higher, 13 instead of 12 and 12 instead of 11, to match the
                // shifted month names.
                if (lunarDay <= 15) {
                    if (lunarDay == 8 || lunarDay == 15) {
                        khmerDay.setMarkerType(1);
                        if (lunarDay == 15) {
                            if (lunarMonth == 3) {
                                khmerDay.setMarkerType(8);
                            }
                            if (lunarMonth == 6) {
                                khmerDay.setMarkerType(1);
                                khmerDay.setLunarLabel(khmerDay.getLunarLabel() + "_" + context.getString(R.string.sakbochea));
                                khmerDay.setTitle(context.getString(R.string.vesakbochea));
                            }
                            if (hasFirstLeapMonth(currentYear) && lunarMonth == 13) {
                                khmerDay.setMarkerType(4);
                                khmerDay.setLunarLabel(khmerDay.getLunarLabel() + "_" + context.getString(R.string.moonpray));
                            } else if (!hasFirstLeapMonth(currentYear) && lunarMonth == 12) {
                                khmerDay.setMarkerType(4);
                                khmerDay.setLunarLabel(khmerDay.getLunarLabel() + "_" + context.getString(R.string.moonpray));
                            }

                            if (hasFirstLeapMonth(currentYear) && lunarMonth == 12) {
                                khmerDay.setMarkerType(6);
                            } else if (!hasFirstLeapMonth(currentYear) && lunarMonth == 11) {
                                khmerDay.setMarkerType(6);
                            }

                        }
                    } else if (lunarDay == 14) {
                        khmerDay.setMarkerType(7);
                    } else {
                        khmerDay.setMarkerType(0);
                        // Only a waxing day 1 that falls in the Gregorian month find_sak_chinese
                        // gets the chinesesennewyear title.
                        if (lunarDay == 1 && khmerDay.getCalendar().get(Calendar.MONTH) == find_sak_chinese) {
                            khmerDay.setLunarLabel(khmerDay.getLunarLabel());
                            khmerDay.setTitle(context.getString(R.string.chinesesennewyear));
                            auto_find_sak_chinese = false;
                        }
                        if (i == 11 && j > 21) {
                            if (!auto_find_sak_chinese)
                                find_sak_chinese = 1;
                            if (lunarDay == 1) {
                                find_sak_chinese = 0;
                                auto_find_sak_chinese = true;
                            }
                        }
                    }
                } else {
                    // waningDay runs from 1 to 15. The first waning day of certain lunar months
                    // gets marker 2, 3 or 5, using month numbers one higher in 384-day years.
                    int waningDay = lunarDay - 15;
                    if (waningDay == 1) {
                        if (hasFirstLeapMonth(currentYear)) {
                            if (lunarMonth == 12) {
                                khmerDay.setMarkerType(2);
                            } else if (lunarMonth == 9) {
                                khmerDay.setMarkerType(3);
                            } else if (lunarMonth == 11) {
                                khmerDay.setMarkerType(5);
                                khmerDay.setLunarLabel(khmerDay.getLunarLabel() + "_" + context.getString(R.string.ben)
                                        + toKhmerNumeral(waningDay));
                            }
                        } else {
                            if (lunarMonth == 11) {
                                khmerDay.setMarkerType(2);
                            } else if (lunarMonth == 8) {
                                khmerDay.setMarkerType(3);
                            } else if (lunarMonth == 10) {
                                khmerDay.setMarkerType(5);
                                khmerDay.setLunarLabel(khmerDay.getLunarLabel() + "_" + context.getString(R.string.ben)
                                        + toKhmerNumeral(waningDay));
                            }
                        }
                    } else {
                        // The last day of the lunar month gets marker 1 and the day before it gets
                        // marker 7, the same pattern as waxing days 15 and 14. The last day is
                        // waning 14 in a 29-day month and waning 15 in a 30-day month.
                        if (dayInLunarMonth == 29 && waningDay == 14) {
                            khmerDay.setMarkerType(1);
                        } else if (dayInLunarMonth == 29 && waningDay == 13) {
                            khmerDay.setMarkerType(7);
                        } else if (dayInLunarMonth == 30 && waningDay == 14) {
                            khmerDay.setMarkerType(7);
                        } else if (waningDay == 15 && dayInLunarMonth == 30) {
                            khmerDay.setMarkerType(1);
                        } else {
                            khmerDay.setMarkerType(0);
                        }
                        // Waning day 8 ends with marker 1 in every month. In lunar month 11 of
                        // 384-day years, or month 10 otherwise, each waning day below 15 other
                        // than 8 gets marker 5 and the ben label with its number, overriding the
                        // end-of-month markers set above.
                        if (waningDay < 15) {
                            if (waningDay == 8) {
                                khmerDay.setMarkerType(1);
                            }
                            if (waningDay == 4 && lunarMonth == 6) {
                                khmerDay.setTitle(context.getString(R.string.royalplough));
                                khmerDay.setMarkerType(0);
                            }
                            if (hasFirstLeapMonth(currentYear)) {
                                if (lunarMonth == 11) {
                                    khmerDay.setMarkerType(waningDay == 8 ? 1 : 5);
                                    khmerDay.setLunarLabel(khmerDay.getLunarLabel()
                                            + "_" + context.getString(R.string.ben) + toKhmerNumeral(waningDay));
                                }
                            } else {
                                if (lunarMonth == 10) {
                                    khmerDay.setMarkerType(waningDay == 8 ? 1 : 5);
                                    khmerDay.setLunarLabel(khmerDay.getLunarLabel()
                                            + "_" + context.getString(R.string.ben) + toKhmerNumeral(waningDay));
                                    if (waningDay == 8) {
                                        khmerDay.setMarkerType(1);
                                    }
                                }
                            }
                        }
                    }
                }
                lineItems.add(khmerDay);
            }
        }
        // Leaves the text getters pointing at the last day produced.
        year = currentYear;
        this.month = month;
        day = numberOfdays;
        return lineItems;
    }

    /**
     * Maps each decimal digit to its Khmer digit, so 2568 becomes four Khmer digits. A negative
     * number passes "-" to Integer.valueOf, which throws NumberFormatException.
     */
    private String toKhmerNumeral(int number) {
        String result = "";
        char digits[] = String.valueOf(number).toCharArray();
        for (int i = 0; i < digits.length; i++) {
            String e = "" + digits[i];
            result += khmerNumberForDate[Integer.valueOf(e)];
        }
        return result;
    }

    private int daysInMonth(int month, int year) {
        // month is 0-based here, so (1, 2024) gives 29.
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Runs the same replay and day walk as buildCalendarDays without creating KhmerDay objects,
     * and keeps only the state used by the text getters. The two walks must stay identical for the
     * getters to agree with the generated list.
     */
    public void seekToDate(int numberOfdays, int month, int targetYear) {
        lunarMonth = 2;
        lunarDay = 1;
        startYear = 1900;
        if (targetYear > 2000) {
            startYear = 2000;
            lunarMonth = 1;
            lunarDay = 25;
        }

        int currentYear;
        for (currentYear = startYear; currentYear <= targetYear - 1; currentYear++) {

            boolean leapY = isLeapYear(currentYear);

            int dayNum = leapY ? 366 : 365;
            int dayInleapYear = dayNum - getDaysInYear(currentYear);
            lunarDay += dayInleapYear;
            int f = lunarMonth;
            int mon = getDaysInMonth(f, currentYear);
            while (lunarDay > mon) {
                lunarDay -= mon;
                lunarMonth++;
                f = lunarMonth;
                mon = getDaysInMonth(f, currentYear);
            }
            while (lunarDay <= 0) {
                lunarDay += getDaysInMonth(lunarMonth - 1, currentYear);
                lunarMonth--;
            }

        }

        lunarDay--;
        int nextMonth = month;

        for (int i = 0; i < nextMonth; i++) {

            int daysInMonth = i < nextMonth - 1 ? daysInMonth(i,
                    currentYear) : numberOfdays;
            for (int j = 1; j <= daysInMonth; j++) {

                lunarDay++;
                if (lunarDay > getDaysInMonth(lunarMonth, currentYear)) {
                    lunarDay -= getDaysInMonth(lunarMonth, currentYear);
                    lunarMonth++;
                }
            }
        }
        year = currentYear;
        this.month = month;
        day = numberOfdays;
    }
}
