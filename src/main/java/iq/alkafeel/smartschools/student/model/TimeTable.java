/*
 * Groups six lists of TimeTableItem, one per numbered day, and exposes them unchanged through
 * getters. It also implements MainViewSubItem, but it returns no title or text and ignores clicks.
 */
package iq.alkafeel.smartschools.student.model;

import android.app.Activity;
import android.view.View;

import iq.alkafeel.smartschools.student.interfaces.MainViewSubItem;

import java.util.List;

public class TimeTable implements MainViewSubItem{
    private List<TimeTableItem> day1, day2, day3, day4, day5, day6;

    public TimeTable(List<TimeTableItem> day1, List<TimeTableItem> day2, List<TimeTableItem> day3, List<TimeTableItem> day4, List<TimeTableItem> day5, List<TimeTableItem> day6) {
        // The lists are kept by reference, so later changes made by the caller show up through the
        // getters.
        this.day1 = day1;
        this.day2 = day2;
        this.day3 = day3;
        this.day4 = day4;
        this.day5 = day5;
        this.day6 = day6;
    }

    public List<TimeTableItem> getDay1() {
        return day1;
    }

    public List<TimeTableItem> getDay2() {
        return day2;
    }

    public List<TimeTableItem> getDay3() {
        return day3;
    }

    public List<TimeTableItem> getDay4() {
        return day4;
    }

    public List<TimeTableItem> getDay5() {
        return day5;
    }

    public List<TimeTableItem> getDay6() {
        return day6;
    }

    @Override
    public String getMainViewSubItemTitle() {
        // Returns a null title and text, unlike TimeTableItem, which builds its own title.
        return null;
    }

    @Override
    public String getMainViewSubItemText() {
        return null;
    }

    @Override
    public void onClick(Activity activity, int position, View view) {

    }
}
