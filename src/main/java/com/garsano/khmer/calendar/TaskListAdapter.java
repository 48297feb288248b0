package com.garsano.khmer.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each list with its task count, looked up once at construction; counts do not refresh until
 * a new adapter is built.
 */
class TaskListAdapter extends ArrayAdapter<CalendarListItem> {
    private final List<CalendarListItem> entries;
    private final LayoutInflater inflater;
    private final int layoutResId;
    private final List<CalendarListItem> taskCounts;

    public TaskListAdapter(final Context context, final int layoutResId, final int n, final List<CalendarListItem> list) {
        super(context, layoutResId, n, list);
        this.layoutResId = layoutResId;
        this.entries = list;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.taskCounts = new TaskDatabase(this.getContext()).getListTaskCounts();
    }

    @Override
    public CalendarListItem getItem(final int n) {
        return this.entries.get(n);
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public View getDropDownView(final int n, final View view, final ViewGroup viewGroup) {
        return this.getView(n, view, viewGroup);
    }

    @Override
    public long getItemId(final int n) {
        return n;
    }

    /**
     * Each position is reported as its own view type while getViewTypeCount returns 1, which a
     * recycling list view may reject.
     */
    @Override
    public int getItemViewType(final int n) {
        return n;
    }

    @Override
    public View getView(final int n, View inflate, final ViewGroup viewGroup) {
        final ViewHolder tag;
        if (inflate == null) {
            tag = new ViewHolder();
            inflate = this.inflater.inflate(this.layoutResId, viewGroup, false);
            tag.nameView = (TextView)inflate.findViewById(R.id.txt_listname);
            tag.subtotalView = (TextView)inflate.findViewById(R.id.txt_subtotal);
            inflate.setTag(tag);
        }
        else {
            tag = (ViewHolder)inflate.getTag();
        }
        final CalendarListItem calendarListItem = this.entries.get(n);
        tag.nameView.setText(calendarListItem.getName());
        // Cleared first so a recycled row never shows a count from another list; lists without
        // tasks stay blank.
        tag.subtotalView.setText("");
        for (final CalendarListItem calendarListItem2 : this.taskCounts) {
            if (calendarListItem2.getId().equals(calendarListItem.getId())) {
                tag.subtotalView.setText(calendarListItem2.getTaskCount() + "");
            }
        }
        return inflate;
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
