/*
 * Builds the rows of the event management list: each KhmerDay shows its title, its date and hour,
 * and its icon. A time until or since the event is shown in the saved clock color, and there are
 * buttons to share, edit, delete and toggle a reminder. getView binds views through a holder kept
 * in the row's tag and attaches new click listeners on every bind, so a recycled row acts on the
 * event it now shows. The reminder and delete buttons write to the TaskDatabase opened in the
 * constructor as well as changing the in-memory list and the row.
 */
package com.garsano.khmer.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
 * The events list is the one handed to the superclass. Delete removes from it directly and then
 * calls notifyDataSetChanged, so getCount and getView see the shorter list.
 */
class EventListAdapter extends ArrayAdapter<KhmerDay> {
    private final int itemLayout;
    private final List<KhmerDay> events;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * One database helper for the adapter, used by the remind and remove buttons to store their
     * changes.
     */
    private final TaskDatabase eventDb;

    public EventListAdapter(Context context, int resource, int textViewResourceId, List<KhmerDay> objects) {
        super(context, resource, textViewResourceId, objects);
        itemLayout = resource;
        events = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        eventDb = new TaskDatabase(getContext());
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ManageEventViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its children, including the
        // four buttons, are looked up once and kept in the tag.
        if (convertView == null) {
            holder = new ManageEventViewHolder();
            view = inflater.inflate(itemLayout, parent, false);
            holder.noteView = view.findViewById(R.id.txt_note);
            holder.dateView = view.findViewById(R.id.txt_date);
            holder.daysLeftView = view.findViewById(R.id.txt_daysleft);
            holder.shareButton = view.findViewById(R.id.btShare);
            holder.editButton  = view.findViewById(R.id.btEdit);
            holder.removeButton  = view.findViewById(R.id.btRemove);
            holder.remindButton  = view.findViewById(R.id.btRemind);
            holder.iconView = view.findViewById(R.id.icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ManageEventViewHolder) view.getTag();
        }

        KhmerDay event = getItem(position);
        String note = event.getTitle();
        String date = formatDate(event.getCalendar().getTime());
        String countOption = event.getCountOption();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The color is read on every bind, so a new preference shows the next time the row is
        // drawn.
        int color = getClockColor(sharedPreferences);


        holder.noteView.setText(note);
        holder.noteView.setTextColor(color);
        holder.daysLeftView.setTextColor(color);
        holder.dateView.setTextColor(color);

        // Reminded 1 means a reminder is set, and the button shows the filled bell.
        if (event.getReminded() == 1) holder.remindButton.setImageResource(R.drawable.ic_notifications_set24dp);
        else holder.remindButton.setImageResource(R.drawable.ic_notifications_black_24dp);

        String time = event.getHour();
        if(time!=null) {
            String newTime = time.equals("") ? "" : time + ":00";
            holder.dateView.setText(date + " " + newTime);
        } else holder.dateView.setText(date);

        Period period = countOption.equals("0") ? DateUtils.periodBetween(Calendar.getInstance(), event.getCalendar())
                : DateUtils.periodExcludingWeekends(Calendar.getInstance(),event.getCalendar());
        // Computed once here and reused by the reminder button below, so the reminder gets the
        // wording as of this bind.
        String daysLeft = describeTimeUntil(period,context,time);

        holder.daysLeftView.setText(daysLeft);
        // The click lambdas need an effectively final variable, and holder is assigned in two
        // branches, so this final copy is what they capture.
        final ManageEventViewHolder viewHolder = holder;

        String imageName = event.getImageName();
        if((imageName!=null)&&(!imageName.equals("na") && !imageName.isEmpty())){
            holder.iconView.setImageBitmap(loadImage(imageName));
        }
        else holder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.event_icon));


        // The days-left text is read from the view at click time. The shared text is the title,
        // that text and the date, on three lines.
        holder.shareButton.setOnClickListener(v -> {
            String toShare = note +"\n"+
                    viewHolder.daysLeftView.getText().toString()+"\n"+
                    date;

            TextSharer sharer = new TextSharer(toShare,getContext());
            sharer.share();
        });

        holder.editButton.setOnClickListener(v->{
            openEditor(event);
        });

        holder.remindButton.setOnClickListener(v->{
            // The toggle reads getReminded and writes setReminded, so both follow the same reminder
            // state.
            if (event.getReminded() == 0) {
                event.setReminded(1);
                viewHolder.remindButton.setImageResource(R.drawable.ic_notifications_set24dp);
                // The time-until text passed along is the one computed when the row was bound.
                scheduleReminder(event,event.getTitle(),daysLeft);
                Toast.makeText(getContext(),context.getString(R.string.setremind),Toast.LENGTH_SHORT).show();
            } else {
                event.setReminded(0);
                viewHolder.remindButton.setImageResource(R.drawable.ic_notifications_black_24dp);
                // The request code is built from the title and the event time, the same two values
                // the schedule call passes.
                ReminderHelper.cancelReminder(context, AlarmReceiver.class,
                        ReminderHelper.requestCode(event.getTitle(), event.getCalendar().getTime()));
            }
            // The new state is saved for both branches, keyed by the event's id.
            eventDb.updateReminded(event,event.getEventId());
        });

        holder.removeButton.setOnClickListener(v->{
            // deleteTask reports how many rows it removed. Only a positive count removes the item
            // from the list, so the list stays in step with the database when the delete fails.
            final int deletedRows = eventDb.deleteTask(event.getEventId());
            if (deletedRows > 0) {
                Toast.makeText(getContext(), context.getString(R.string.toastlocdel), Toast.LENGTH_SHORT).show();
                // The position is the one captured when this row was bound. notifyDataSetChanged
                // rebinds every row, so each listener then holds its row's new position.
                events.remove(position);
                notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), context.getString(R.string.toastlocfaildel), Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
    /**
     * Passes the event's date and time, the title and the time-until text to ReminderHelper, with
     * AlarmReceiver as the receiver class.
     */
    private void scheduleReminder(KhmerDay event,String title,String timeUntil) {
        ReminderHelper.scheduleReminder(context,AlarmReceiver.class, event.getCalendar().getTime(), title, timeUntil,false);
    }

    /**
     * Holds one row's text views, icon and buttons; it is made once per inflated row and reused
     * when the row is recycled.
     */
    static class ManageEventViewHolder {
        TextView daysLeftView;
        TextView noteView;
        TextView dateView;
        ImageButton shareButton;
        ImageButton editButton;
        ImageButton removeButton;
        ImageButton remindButton;
        ImageView iconView;

    }

    @Override
    public KhmerDay getItem(int position) {
        return events.get(position);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when a row above is deleted.
        return position;
    }

    /**
     * All rows share one view type, so any row can be recycled; getView sets every view and
     * button listener again.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Starts AddNoteActivity with the editnote action and the event under the event extra. A null
     * event starts the editor with no extra.
     */
    private void openEditor(KhmerDay event){
        Intent intent = new Intent(getContext(),AddNoteActivity.class);
        intent.setAction("editnote");
        if(event!=null) intent.putExtra("event",event);
        getContext().startActivity(intent);
    }

    /**
     * Tries the external files directory, then the internal one, and reads the file through a
     * FileProvider content URI. A read failure is printed and returns null, which leaves the row's
     * icon empty.
     */
    private Bitmap loadImage(String fileName) {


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

    private String describeTimeUntil(Period period, Context context, String time){
        //the period is split into years, months, weeks and days

        int days = period.getDays();
        // Negative parts mean the event is past; each part is read separately so the sign check
        // below can test all of them.
        int months = period.getMonths();
        int weeks = period.getWeeks();
        int years = period.getYears();

        String until = context.getString(R.string.until);

        // Any negative part switches the text to since and drops the signs, so a period of -2 days
        // reads as 2 days since.
        if (days < 0 || weeks < 0 || months < 0 || years < 0) {
            until = context.getString(R.string.since);
            days = Math.abs(days);
            weeks = Math.abs(weeks);
            months = Math.abs(months);
            years = Math.abs(years);
        }

        String daysLeft;

        // Leading zero units are left out, but with years all units are written. Days always come
        // last, followed directly by the until or since text. For example 1 month, 0 weeks, 4 days
        // gives the month count and label, a space, then 4 and the until text.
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
                    // Only a period of all zeros reaches here, meaning today; the hour then adds
                    // how far off it is.
                    if (days == 0) {
                        daysLeft = context.getString(R.string.today);

                        //convert hours
                        // No time, or the "na" placeholder, has no hour to count.
                        if(time!=null && !time.equals("") && !time.equals("na")){
                            Calendar calendar = Calendar.getInstance();
                            int currentHour = calendar.get(Calendar.HOUR_OF_DAY );
                            // The time must be a plain whole hour or parseInt throws. With 18 at
                            // 15 o'clock the difference is 3, shown with the until-hours text.
                            // With a difference of 0 or less, its absolute value is shown with the
                            // since-hours text.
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
    private int getClockColor(SharedPreferences prefs) {
        // The stored int is turned into hex and parsed back: the default white gives #ffffffff,
        // which is white again.
        int value = prefs.getInt("clock_color", Color.WHITE);
        return Color.parseColor("#" + Integer.toHexString(value));

    }

    private static String formatDate(Date date){
        // The day is padded to two digits and the month is not, so the 5th of March starts 05/3/.
        // The fixed locale keeps the digits independent of the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/M/yyyy", Locale.US);
        return dateFormat.format(date);
    }


}
