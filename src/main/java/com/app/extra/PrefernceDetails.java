/*
 * Holds a display time with its id. Both stay null until set, and getTime supplies the row text in
 * PrefernceAdapter.
 */
package com.app.extra;

public class PrefernceDetails {
    String time=null;
    String timeId=null;

    public String getTime() {
        return time;
    }

    public String getTimeId() {
        return timeId;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }
}
