/*
 * Turns a list of CalendarListItem entries into rows that show each list's name and, when it has
 * tasks, its task count. The counts come from TaskDatabase.getListTaskCounts once, when the
 * adapter is built, and each row finds its count by matching ids. Drop-down rows reuse the same
 * view.
 */
package com.garsano.khmer.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class TaskListAdapter extends ArrayAdapter<CalendarListItem> {
    private final List<CalendarListItem> entries;
    private final LayoutInflater inflater;
    private final int layoutResId;
    /**
     * A snapshot taken in the constructor. Tasks added or removed later appear only in a newly
     * built adapter.
     */
    private final List<CalendarListItem> taskCounts;

    public TaskListAdapter(final Context context, final int layoutResId, final int textViewResourceId, final List<CalendarListItem> entries) {
        super(context, layoutResId, textViewResourceId, entries);
        this.layoutResId = layoutResId;
        this.entries = entries;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs a database query on the calling thread while the adapter is being constructed.
        this.taskCounts = new TaskDatabase(this.getContext()).getListTaskCounts();
    }

    @Override
    public CalendarListItem getItem(final int position) {
        return this.entries.get(position);
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return this.getView(position, convertView, parent);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(this.layoutResId, parent, false);
            holder.nameView = convertView.findViewById(R.id.txt_listname);
            holder.subtotalView = convertView.findViewById(R.id.txt_subtotal);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        final CalendarListItem calendarListItem = this.entries.get(position);
        holder.nameView.setText(calendarListItem.getName());
        // Cleared first because a recycled view still holds the previous row's count. Entries
        // whose id has no count item stay blank.
        holder.subtotalView.setText("");
        // Each row scans every count item and compares ids as strings, so the entry "3" shows the
        // count grouped under listid 3.
        for (final CalendarListItem taskCount : this.taskCounts) {
            if (taskCount.getId().equals(calendarListItem.getId())) {
                holder.subtotalView.setText(taskCount.getTaskCount() + "");
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    static class ViewHolder {
        TextView nameView;
        TextView subtotalView;
    }
}
