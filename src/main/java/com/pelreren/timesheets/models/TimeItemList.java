package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A model class that represents a TimeItem list in the XML response.
 */
@Root(name = "timeItems", strict = false)
public class TimeItemList {

  /**
   * Read from an attribute on the <timeItems> root. It defaults to 0 when absent.
   */
  @Attribute(required = false)
  private long maxTimestamp;


  /**
   * Return a list of user's time items.
   */
  public List<TimeItem> getList() {
    // Never returns null. A missing list becomes an empty list that is kept.
    if (this.list == null) {
      this.list = new ArrayList<>();
    }
    return list;
  }

  public void setList(List<TimeItem> list) {
    this.list = list;
  }

  @ElementList(inline = true, required = false)
  private List<TimeItem> list;
  /**
   * Both are read from root attributes and stay null when absent.
   */
  @Attribute(required = false)
  public Date firstOpenTimesheetPeriod, lastTimesheetPeriod;

}
