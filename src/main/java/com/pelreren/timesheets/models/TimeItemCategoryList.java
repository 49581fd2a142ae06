package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A model class that represents a TimeItemCategory list in the XML response.
 */
@Root(strict = false)
public class TimeItemCategoryList {

  /**
   * Returns the list of time item categories, creating an empty one if needed.
   */
  public List<TimeItemCategory> getList() {
    if (this.list == null) {
      this.list = new ArrayList<>();
    }
    return list;
  }

  /**
   * Inline means the categories are direct children of the root element. When there are none, this
   * stays null until getList replaces it.
   */
  @ElementList(inline = true, required = false)
  private List<TimeItemCategory> list;

}
