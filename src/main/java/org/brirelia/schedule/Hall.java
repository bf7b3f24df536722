package org.brirelia.schedule;

/**
 * A tab of a schedule day: the hall's name, its day and its place among the tabs.
 */
public class Hall {
    private long day;
    private String hallName;
    private int sort;

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
