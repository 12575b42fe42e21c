/*
 * Holds one month entry for RecyclerAdapter: its display name and a selection flag, where 0 means
 * unselected and any other value means selected.
 */
package com.app.calander;

public class NewCalenderDetails {

    String monthName=null;
    int isSelected;

    public int getIsSelected() {
        return isSelected;
    }
    public String getMonthName() {
        return monthName;
    }


    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

}
