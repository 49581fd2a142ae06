/*
 * Maps a time item category to a database row and to an XML element, and holds the entity classes
 * it is limited to. That list has no `@Column`, so it comes only from parsed XML. Identity is
 * `globalID` alone.
 */
package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.List;

import db.Column;
import db.PrimaryKey;
import db.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * A model class that represents TimeItemCategories in the local database and in the parsed XML
 * response.
 */
@Table
@Root(strict = false)
public class TimeItemCategory extends UserSpecific {
  public static final String COLUMN_NAME_IS_SELECTABLE = "IsSelectable";

  public List<EntityClass> getLimitedToClass() {
    // Creates and stores an empty list on first call, so callers never see null and items they add
    // stay on this object.
    if (this.limitedToClass == null) {
      this.limitedToClass = new ArrayList<>();
    }
    return limitedToClass;
  }

  @PrimaryKey(name = "TimeItemCategoryID")
  @Attribute(required = false)
  private String globalID;
  /**
   * These attributes and the `name` element lack `required=false`, so Simple XML treats them as
   * required when parsing.
   */
  @Column(name = COLUMN_NAME_IS_SELECTABLE)
  @Attribute
  private boolean isSelectable;
  @Column(name = "IsOverhead")
  @Attribute
  private boolean isOverhead;
  @ElementList(name = "entityClass", inline = true, required = false)
  @Path("limitedTo")
  private List<EntityClass> limitedToClass;
  @Column(name = "Name")
  @Element
  private String name;
  @Attribute
  private long timestamp;

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    TimeItemCategory that = (TimeItemCategory) o;

    // Two categories without a `globalID` compare equal.
    return globalID != null ? globalID.equals(that.globalID) : that.globalID == null;

  }

  public String getGlobalId() {
    return globalID;
  }

  public String getName() {
    return name;
  }

  public boolean isOverhead() {
    return isOverhead;
  }

  public boolean isSelectable() {
    return isSelectable;
  }

  @Override
  public int hashCode() {
    return globalID != null ? globalID.hashCode() : 0;
  }

}
