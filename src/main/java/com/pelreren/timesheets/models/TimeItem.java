/*
 * Maps one time entry both to a local database row and to an XML element, so one object carries
 * parsed server data into storage and back out. Simple XML `@Path` annotations flatten nested
 * values (the category, entity, workstage and timesheet item `globalID` attributes, and the basic
 * and overtime time and notes) into single fields. The name helpers resolve stored ids through
 * `Database.findById` and fall back to an empty string when no row is found. Equality and hashing
 * use `globalID` alone, and the XML `_action` attribute is driven from the deleted flag by
 * `updateAction`.
 */
package com.pelreren.timesheets.models;

import java.util.Date;
import java.util.Locale;

import db.Column;
import db.Database;
import db.PrimaryKey;
import db.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * A model class that represents TimeItems in the local database and in the parsed XML response.
 */
@Table
@Root(strict = false)
public class TimeItem extends UserSpecific {
  public static final String DATE_COLUMN_NAME = "Date";

  @Attribute(name = "_action", required = false)
  private String action;
  /**
   * Reads the `globalID` attribute of the nested `category` element; entity, workstage and
   * timesheet item below follow the same pattern.
   */
  @Column(name = "TimeItemCategoryID")
  @Path("category")
  @Attribute(name = "globalID", required = false)
  private String categoryId;
  @Column(name = DATE_COLUMN_NAME)
  @Element(required = false)
  private Date date;
  @Column(name = "EntityID")
  @Path("entity")
  @Attribute(name = "globalID", required = false)
  private String entityId;
  /**
   * Serves as the database key and as the only field compared by `equals` and `hashCode`.
   */
  @PrimaryKey(name = "TimeItemID")
  @Attribute(required = false)
  private String globalID;
  /**
   * The deleted and dirty flags have no XML annotation, so they live only in the local database.
   */
  @Column(name = "Deleted")
  private boolean isDeleted;
  @Column(name = "Dirty")
  private boolean isDirty;
  @Column(name = "ReadOnly")
  @Attribute(required = false)
  private boolean isReadOnly;
  /**
   * Both notes fields use element name `notes`, but their paths `basic` and `overtime` keep them
   * apart.
   */
  @Column(name = "BasicNotes")
  @Path("basic")
  @Element(name = "notes", required = false)
  private String notesOnBasicRate;
  @Column(name = "OvertimeNotes")
  @Path("overtime")
  @Element(name = "notes", required = false)
  private String notesOnOvertime;
  @Column(name = "Basic")
  @Path("basic")
  @Element(name = "time", required = false)
  private float timeOnBasicRate;
  @Column(name = "Overtime")
  @Path("overtime")
  @Element(name = "time", required = false)
  private float timeOnOvertime;
  @Column(name = "TimesheetItemGlobalID")
  @Path("timesheetItem")
  @Attribute(name = "globalID", required = false)
  private String timesheetItem;
  /**
   * XML only, not stored in the database.
   */
  @Attribute(required = false)
  private long timestamp;
  @Column(name = "WorkstageID")
  @Path("workstage")
  @Attribute(name = "globalID", required = false)
  private String workstageId;

  public String getCategoryName() {
    TimeItemCategory tic = Database.findById(TimeItemCategory.class, categoryId);
    // Returns an empty string rather than null when `categoryId` matches no category row.
    return (tic == null) ? "" : tic.getName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    } else {
      TimeItem timeItem = (TimeItem) o;
      // Two items that both lack a `globalID` compare equal, because the null branch only checks
      // that the other id is also null.
      return (globalID != null) ? globalID.equals(timeItem.globalID) : timeItem.globalID == null;
    }
  }

  public String getEntityName() {
    Entity entity = Database.findById(Entity.class, entityId);
    return (entity == null) ? "" : entity.getName();
  }

  /**
   * @return Formatted time item hours to different formats depending on value
   */
  public String getTimeDisplay() {
    String timeDisplay;
    // Only a positive overtime value adds the second figure: basic 7.5 with overtime 1.25 gives
    // "7.50/1.25 hrs", while overtime 0 gives "7.50 hrs". The default locale may change the
    // decimal separator.
    if (this.timeOnOvertime > 0) {
      timeDisplay = String.format(Locale.getDefault(), "%.2f/%.2f hrs", this.timeOnBasicRate, this.timeOnOvertime);
    } else {
      timeDisplay = String.format(Locale.getDefault(), "%.2f hrs", this.timeOnBasicRate);
    }
    return timeDisplay;
  }

  public String getWorkstageName() {
    // Workstages are stored as `Entity` rows and are shown by `getDisplayName` rather than
    // `getName`.
    Entity workstage = Database.findById(Entity.class, this.workstageId);
    return (workstage == null) ? "" : workstage.getDisplayName();
  }

  public void setTimeOnBasicRate(float timeOnBasicRate) {
    this.timeOnBasicRate = timeOnBasicRate;
  }

  public void setTimeOnOvertime(float timeOnOvertime) {
    this.timeOnOvertime = timeOnOvertime;
  }

  public void setWorkstageId(String workstageId) {
    this.workstageId = workstageId;
  }

  public void updateAction() {
    // A null value leaves the optional `_action` attribute out when written, so only deleted items
    // carry "delete".
    this.action = (isDeleted) ? "delete" : null;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public Date getDate() {
    return date;
  }

  public String getEntityId() {
    return entityId;
  }

  @Override
  public int hashCode() {
    // Matches `equals`: same `globalID` gives the same hash, and a null id hashes to 0.
    return (globalID != null) ? globalID.hashCode() : 0;
  }

  public String getGlobalId() {
    return globalID;
  }

  public String getNotesOnBasicRate() {
    return notesOnBasicRate;
  }

  public String getNotesOnOvertime() {
    return notesOnOvertime;
  }

  public float getTimeOnBasicRate() {
    return timeOnBasicRate;
  }

  public float getTimeOnOvertime() {
    return timeOnOvertime;
  }

  public String getWorkstageId() {
    return workstageId;
  }

  public boolean isDeleted() {
    return isDeleted;
  }

  public boolean isDirty() {
    return isDirty;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public void setEntityId(String entityId) {
    this.entityId = entityId;
  }

  public void setGlobalId(String globalID) {
    this.globalID = globalID;
  }

  public void setDeleted(boolean deleted) {
    this.isDeleted = deleted;
  }

  public void setDirty(boolean dirty) {
    this.isDirty = dirty;
  }

  public void setNotesOnBasicRate(String notesOnBasicRate) {
    this.notesOnBasicRate = notesOnBasicRate;
  }

  public void setNotesOnOvertime(String notesOnOvertime) {
    this.notesOnOvertime = notesOnOvertime;
  }

}
