package com.garsano.khmer.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Parcel order must match writeToParcel exactly. When adding a field, insert it at the same
 * position in both methods.
 */
public class KhmerDay implements Parcelable {
    public static final Parcelable.Creator<KhmerDay> CREATOR = new Parcelable.Creator<KhmerDay>() {
        public KhmerDay createFromParcel(Parcel in) {
            return new KhmerDay(in);
        }

        public KhmerDay[] newArray(int size) {
            return new KhmerDay[size];
        }
    };
    /**
     * Defaults apply only to the public constructor. The parcel constructor overwrites every
     * field.
     */
    private int dayKind = 0;
    private int colorIndex = 10;
    private String eventName = "";
    private String lunarNote = "";
    private String extraNote = "";
    private String zodiacCode = "0";
    private String moonState = "na";
    private String weekSign = "0";
    private String dayNote = "0";
    private String title;
    private String month = "11";
    private String year = "2019";
    private int colorTag = 0;
    private int sortIndex = 0;
    private int markerType = 0;
    private String lunarLabel = "";
    /**
     * final, so getCalendar exposes the same mutable instance.
     */
    private final Calendar calendar;

    private KhmerDay(Parcel in) {

        // The Calendar is sent as a Serializable, so a copy comes back instead of the same
        // instance.
        calendar = (Calendar) in.readSerializable();
        title = in.readString();

        month = in.readString();
        year = in.readString();

        dayKind = in.readInt();
        colorIndex = in.readInt();
        dayNote = in.readString();
        eventName = in.readString();
        moonState = in.readString();
        zodiacCode = in.readString();
        weekSign = in.readString();
        sortIndex = in.readInt();
        colorTag = in.readInt();
        lunarNote = in.readString();
        extraNote = in.readString();
        markerType = in.readInt();
        lunarLabel = in.readString();
    }

    public KhmerDay(Calendar cal, String t) {
        this.title = t;
        this.calendar = cal;
    }

    public String getTitle() {
        return title;
    }

    public int getDayKind() {
        return dayKind;
    }

    public int getMarkerType() {
        return markerType;
    }

    public String getLunarLabel() {
        return lunarLabel;
    }

    public String getYearText() {
        return year;
    }

    public void setWeekSign(String weekSign) {
        this.weekSign = weekSign;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setZodiacCode(String zodiacCode) {
        this.zodiacCode = zodiacCode;
    }

    public void setDayNote(String dayNote) {
        this.dayNote = dayNote;
    }

    public void setMoonState(String moonState) {
        this.moonState = moonState;
    }

    public void setColorTag(int colorTag) {
        this.colorTag = colorTag;
    }

    public void setLunarNote(String lunarNote) {
        this.lunarNote = lunarNote;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDayKind(int dayKind) {
        this.dayKind = dayKind;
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

    public String getWeekSign() {
        return weekSign;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int describeContents() {
        return 0;
    }

    public String getEventName() {
        return eventName;
    }

    public String getZodiacCode() {
        return zodiacCode;
    }

    public String getDayNote() {
        return dayNote;
    }

    public String getMoonState() {
        return moonState;
    }

    public int getColorTag() {
        return colorTag;
    }

    public String getLunarNote() {
        return lunarNote;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * Field order here defines the wire format read by the private constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(calendar);
        dest.writeString(title);

        dest.writeString(month);
        dest.writeString(year);

        dest.writeInt(dayKind);
        dest.writeInt(colorIndex);
        dest.writeString(dayNote);
        dest.writeString(eventName);

        dest.writeString(moonState);

        dest.writeString(zodiacCode);

        dest.writeString(weekSign);
        dest.writeInt(sortIndex);
        dest.writeInt(colorTag);
        dest.writeString(lunarNote);
        dest.writeString(extraNote);
        dest.writeInt(markerType);
        dest.writeString(lunarLabel);
    }

    public String getExtraNote() {

        return extraNote;
    }

    public String getMonth() {
        return month;
    }

    /**
     * Returns the same field as getTitle.
     */
    public String getDisplayTitle() {
        return title;
    }
}
