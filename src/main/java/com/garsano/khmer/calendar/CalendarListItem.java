package com.garsano.khmer.calendar;

/**
 * A task list: its id, its name and, where counted, how many tasks it holds.
 */
class CalendarListItem {
    private final String id;
    private final String name;
    /**
     * 0 until setTaskCount is called.
     */
    private int taskCount;

    public CalendarListItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }
}
