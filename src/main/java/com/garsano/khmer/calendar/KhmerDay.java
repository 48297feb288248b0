/*
 * Holds one calendar day: its Calendar, a title, a lunar label and a marker type, which
 * KhmerCalendar.buildCalendarDays sets. It also carries reminder, event, widget, image and
 * location fields with their own defaults. The class is Parcelable so a day can be passed between
 * Android components. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them. Any new field must go in the same position in both methods, or every later field is
 * read from the wrong slot.
 */
package com.garsano.khmer.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class KhmerDay implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor. newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<KhmerDay> CREATOR = new Parcelable.Creator<KhmerDay>() {
        public KhmerDay createFromParcel(Parcel in) {
            return new KhmerDay(in);
        }

        public KhmerDay[] newArray(int size) {
            return new KhmerDay[size];
        }
    };
    private int reminded = 0;
    private int daysRemind = 10;
    private String widgetKey = "";
    private String latitude = "";
    private String longitude = "";
    private String hour = "0";
    private String imageName = "na";
    private String countOption = "0";
    private String eventId = "0";
    private String title;
    /**
     * Stored as strings. buildCalendarDays overwrites both, with the 0-based Gregorian month index
     * and the year.
     */
    private String month = "11";
    private String year = "2019";
    private int finished = 0;
    private int listId = 0;
    /**
     * A small integer code chosen by buildCalendarDays. It is 0 for a day with no mark.
     */
    private int markerType = 0;
    private String lunarLabel = "";
    /**
     * Final, so only the two constructors set it. getCalendar returns this same instance, so any
     * change a caller makes to it shows in this day.
     */
    private final Calendar calendar;

    private KhmerDay(Parcel in) {

        // The Calendar travels as a Serializable, so the rebuilt day holds its own copy.
        calendar = (Calendar) in.readSerializable();
        title = in.readString();

        month = in.readString();
        year = in.readString();

        reminded = in.readInt();
        daysRemind = in.readInt();
        eventId = in.readString();
        widgetKey = in.readString();
        imageName = in.readString();
        hour = in.readString();
        countOption = in.readString();
        listId = in.readInt();
        finished = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        markerType = in.readInt();
        lunarLabel = in.readString();
    }

    /**
     * The other fields keep their declared defaults. buildCalendarDays passes an empty title here.
     */
    public KhmerDay(Calendar cal, String t) {
        this.title = t;
        this.calendar = cal;
    }

    public String getTitle() {
        return title;
    }

    public int getReminded() {
        return reminded;
    }

    public int getMarkerType() {
        return markerType;
    }

    public String getLunarLabel() {
        return lunarLabel;
    }

    public String getYear() {
        return year;
    }

    public void setCountOption(String countOption) {
        this.countOption = countOption;
    }

    public void setDaysRemind(int daysRemind) {
        this.daysRemind = daysRemind;
    }

    public void setWidgetKey(String widgetKey) {
        this.widgetKey = widgetKey;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setReminded(int reminded) {
        this.reminded = reminded;
    }

    public void setMarkerType(int markerType) {
        this.markerType = markerType;
    }

    public void setLunarLabel(String lunarLabel) {
        this.lunarLabel = lunarLabel;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getCountOption() {
        return countOption;
    }

    public int getDaysRemind() {
        return daysRemind;
    }

    public int describeContents() {
        // 0, because the parcel carries no file descriptors.
        return 0;
    }

    public String getWidgetKey() {
        return widgetKey;
    }

    public String getHour() {
        return hour;
    }

    public String getEventId() {
        return eventId;
    }

    public String getImageName() {
        return imageName;
    }

    public int getFinished() {
        return finished;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getListId() {
        return listId;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field.
        dest.writeSerializable(calendar);
        dest.writeString(title);

        dest.writeString(month);
        dest.writeString(year);

        dest.writeInt(reminded);
        dest.writeInt(daysRemind);
        dest.writeString(eventId);
        dest.writeString(widgetKey);

        dest.writeString(imageName);

        dest.writeString(hour);

        dest.writeString(countOption);
        dest.writeInt(listId);
        dest.writeInt(finished);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(markerType);
        dest.writeString(lunarLabel);
    }

    public String getLongitude() {

        return longitude;
    }

    public String getMonth() {
        return month;
    }
}
