/*
 * Maps a pay period keyed by its start date, with a day count and a timestamp. Both static helpers
 * load every stored period through Database.findAll. They turn the periods into start dates or
 * per-period day lists, in the order findAll returns. They return null when findAll yields null.
 */
package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import db.Column;
import db.Database;
import db.PrimaryKey;
import db.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Table
@Root(strict = false)
public class Period
{
    @Column(name = "Days")
    @Attribute(required = false)
    private int days;

    @PrimaryKey(name = "StartDate")
    @Attribute(required = false)
    private Date startDate;

    @Column(name = "Timestamp")
    @Attribute(required = false)
    private long timestamp;

    // Expands every stored period into the list of its consecutive days
    public static List<List<Date>> getAllDates()
    {
        List<Period> periods = Database.findAll(Period.class);
        List<List<Date>> allDates;

        if (periods == null)
        {
            return null;
        }

        allDates = new ArrayList<>();

        for (int i = 0; i < periods.size(); i++)
        {
            int days = periods.get(i).getDays();
            Date startDate = periods.get(i).getStartDate();
            List<Date> dates = new ArrayList<>(days);

            // The start date is added before the loop, so a period whose days is 0 or negative
            // still yields a one-element list.
            dates.add(0, startDate);

            for (int j = 1; j < days; j++)
            {
                // Adds whole 24-hour steps to the start instant. With days 3 the list holds start,
                // start plus 86,400,000 ms and start plus 172,800,000 ms. The final long literal
                // makes the last multiplication use long arithmetic.
                long millis = startDate.getTime() + j * 24 * 60 * 60 * 1000L;

                dates.add(j, new Date(millis));
            }

            allDates.add(i, dates);
        }

        return allDates;
    }

    public static List<Date> getStartDates()
    {
        List<Period> periods = Database.findAll(Period.class);
        List<Date> startDates;

        if (periods == null)
        {
            return null;
        }

        startDates = new ArrayList<>(periods.size());

        for (int i = 0; i < periods.size(); i++)
        {
            startDates.add(i, periods.get(i).getStartDate());
        }

        return startDates;
    }

    private int getDays()
    {
        return days;
    }

    private Date getStartDate()
    {
        return startDate;
    }
}
