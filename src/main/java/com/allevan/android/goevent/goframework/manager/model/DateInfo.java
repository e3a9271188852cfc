package com.allevan.android.goevent.goframework.manager.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of the schedule (midnight, local time).
 */
public class DateInfo implements Serializable {

    public Date date;

    public DateInfo(Date date) {
        this.date = date;
    }
}
