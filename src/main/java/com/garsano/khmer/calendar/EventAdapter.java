/*
 * Fills each row of an event list from a KhmerDay: the title, the date with an optional hour, a
 * text counting the time until or since the event, and an icon, with all text tinted by the clock
 * color saved in the default preferences. getView recycles rows through a holder kept in each
 * row's tag. It asks DateUtils for the period from now to the event and passes that period to
 * describeTimeUntil for the wording. Icons come from a named image file in app storage, or from
 * the bundled drawable when no name is set.
 */
package com.garsano.khmer.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.joda.time.Period;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getItem and getCount read the events list kept here directly.
 */
class EventAdapter extends ArrayAdapter<KhmerDay> {
    /**
     * Layout inflated for each new row; the text view id given to the constructor is only passed
     * on to the superclass.
     */
    private final int itemLayout;
    private final List<KhmerDay> events;
    private final LayoutInflater inflater;
    private final Context context;


    public EventAdapter(Context context, int resource, int textViewResourceId, List<KhmerDay> objects) {
        super(context, resource, textViewResourceId, objects);
        itemLayout = resource;
        events = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        EventViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once and kept in a holder in the view's tag, so binding a recycled row skips
        // findViewById.
        if (convertView == null) {
            holder = new EventViewHolder();
            view = inflater.inflate(itemLayout, parent, false);
            holder.noteView = view.findViewById(R.id.txt_note);
            holder.dateView = view.findViewById(R.id.txt_date);
            holder.daysLeftView = view.findViewById(R.id.txt_daysleft);
           holder.iconView = view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (EventViewHolder) view.getTag();
        }

        KhmerDay event = getItem(position);
        String note = event.getTitle();
        String date = formatDate(event.getCalendar().getTime());
        String countOption = event.getCountOption();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The color is read again on every bind, so a new color in the preferences shows the next
        // time each row is drawn.
        int color = getClockColor(sharedPreferences);

        holder.noteView.setText(note);
        holder.noteView.setTextColor(color);
        holder.daysLeftView.setTextColor(color);
        holder.dateView.setTextColor(color);

        String time = event.getHour();
        // With no time only the date is shown; an empty time gives the date and a trailing space,
        // and "14" gives "date 14:00".
        if(time!=null) {
            String newTime = time.equals("") ? "" : time + ":00";
            holder.dateView.setText(date + " " + newTime);
        } else holder.dateView.setText(date);

        // A count option of "0" counts calendar time; any other value skips weekend days. A null
        // option throws here.
        Period period = countOption.equals("0") ? DateUtils.periodBetween(Calendar.getInstance(), event.getCalendar())
                : DateUtils.periodExcludingWeekends(Calendar.getInstance(),event.getCalendar());
        String daysLeft = describeTimeUntil(period,context,time);


        holder.daysLeftView.setText(daysLeft);

        String imageName = event.getImageName();
        // A missing, empty or "na" image name falls back to the bundled event icon.
        if((imageName!=null)&&(!imageName.equals("na") && !imageName.isEmpty())){
            // loadImage returns null when the file cannot be read, and the icon is then set to no
            // bitmap instead of the bundled one.
            holder.iconView.setImageBitmap(loadImage(imageName));
        }
        else holder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.event_icon));

        return view;
    }

    /**
     * Holds one row's child views; it is made once per inflated row and reused each time that row
     * is recycled.
     */
    static class EventViewHolder {
        TextView daysLeftView;
        TextView noteView;
        TextView dateView;
        ImageView iconView;

    }
    @Override
    public KhmerDay getItem(int position){
        return events.get(position);
    }

    @Override
    public int getCount(){
        return events.size();
    }

    @Override
    public long getItemId(int position){
        // The id is the position itself, so ids follow positions and change when items move.
        return position;
    }

    /**
     * All rows share one view type, so any row can be recycled; getView sets every view again.
     */
    @Override
    public int getViewTypeCount(){
        return 1;
    }

    @Override
    public int getItemViewType(int position){
        return 0;
    }


        /**
         * Looks for the file in the app's external files directory first, then in the internal
         * files directory. The file is opened through a content URI from the FileProvider with
         * this app's authority. An IOException is printed and gives null.
         */
        private  Bitmap loadImage(String fileName) {


        Bitmap bitmap = null;

        File imageFile = new File(context.getExternalFilesDir(null)+ File.separator+ fileName);
        if (!imageFile.exists()) {
            imageFile=new   File(context.getFilesDir()+ File.separator+ fileName);
        }

        Uri contentUri = FileProvider.getUriForFile(context,"com.garsano.khmer.calendar",imageFile);

        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(),contentUri);



        }    catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Leaves out leading units that are zero. With years, every unit is written, zero or not; with
     * months, weeks appear only when nonzero. Days are always written and followed directly by the
     * until or since string, which thus labels the day count. For example 0 years, 2 months, 0
     * weeks and 3 days gives the months count and label, a space, then 3 and the until text.
     */
    private String describeTimeUntil(Period period,Context context,String time){
        int days = period.getDays();
        int months = period.getMonths();
        int weeks = period.getWeeks();
        int years = period.getYears();
        String until = context.getString(R.string.until);

        // A past event gives negative parts, so the sign is dropped and the wording switches to
        // since. Any part is tested because a period such as 0 months, 0 weeks, -2 days is
        // negative only in its days.
        if (days < 0 || weeks < 0 || months < 0 || years < 0) {
            until = context.getString(R.string.since);
            days = Math.abs(days);
            weeks = Math.abs(weeks);
            months = Math.abs(months);
            years = Math.abs(years);
        }

        String daysLeft;

        if (years != 0) {
            daysLeft = years + context.getString(R.string.year) + " " +
                    months + context.getString(R.string.months) + " " +
                    weeks + context.getString(R.string.weeks) + " " +
                    days + until;
        } else {
            if (months != 0) {
                if (weeks != 0) {
                    daysLeft = months + context.getString(R.string.months) + " " +
                            weeks + context.getString(R.string.weeks) + " " +
                            days + until;
                } else {
                    daysLeft = months + context.getString(R.string.months) + " " +
                            days + until;
                }
            } else {
                if (weeks != 0) {
                    daysLeft = weeks + context.getString(R.string.weeks) + " " +
                            days + until;
                } else {
                    // Zero in every unit means the event falls today, so an hour, when there is
                    // one, adds to the text.
                    if (days == 0) {
                        daysLeft = context.getString(R.string.today);

                        //convert hours
                        // No time, or the "na" placeholder, has no hour to count.
                        if(time!=null && !time.equals("") && !time.equals("na")){
                            Calendar calendar = Calendar.getInstance();
                            int currentHour = calendar.get(Calendar.HOUR_OF_DAY );
                            // The time must be a plain whole hour such as 14, or parseInt throws.
                            // At 9 o'clock, 14 gives 5 with the until-hours text; at 16 it gives
                            // -2, shown as 2 with the since-hours text; the same hour gives 0,
                            // also with since.
                            int eventHour = Integer.parseInt(time);
                            int result = eventHour-currentHour;

                            if(result>0) daysLeft = daysLeft +result+" " + context.getString(R.string.hoursun);
                            else  daysLeft = daysLeft +Math.abs(result)+" " + context.getString(R.string.hourssin);
                        }


                    } else {
                        daysLeft = days + until;
                    }
                }
            }
        }

        return daysLeft;
    }

    @SuppressLint("ResourceType")
    private  int getClockColor(SharedPreferences prefs) {
        // The stored int is written as hex and parsed back: the default white becomes #ffffffff,
        // which parses to white again.
        int value = prefs.getInt("clock_color", Color.WHITE);
        return Color.parseColor("#" + Integer.toHexString(value));

    }

    /**
     * The day is zero-padded and the month is not, so the 5th of March gives 05/3/ and then the
     * four-digit year. The fixed locale keeps the output independent of the device's language.
     */
    private static  String formatDate(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/M/yyyy", Locale.US);
        return dateFormat.format(date);
    }
}
