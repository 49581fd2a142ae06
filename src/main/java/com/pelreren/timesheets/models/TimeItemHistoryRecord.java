/*
 * Records a recently used combination of entity, workstage and category for a user. `lastUsed` is
 * its sort column, and the TimeItem constructor copies the three ids from a time item and stamps
 * the current time. Equality ignores the auto-increment id and `lastUsed`, so a stored record and
 * a freshly built one for the same combination compare equal.
 */
package com.pelreren.timesheets.models;

import java.util.Date;

import db.Column;
import db.Database;
import db.PrimaryKey;
import db.Table;

/**
 * A model class that represents a history record for a TimeItem in the local database.
 */
@Table(tableName = "timeItemHistory")
public class TimeItemHistoryRecord extends UserSpecific {
  public static final String COLUMN_ENTITY_ID = "EntityID";
  public static final String COLUMN_TIME_ITEM_CATEGORY_ID = "TimeItemCategoryID";
  public static final String COLUMN_WORKSTAGE_ID = "WorkstageID";
  /**
   * Same string as the `lastUsed` column name.
   */
  public static final String SORT_COLUMN_NAME = "LastUsed";

  /**
   * Leaves every field null; outside code must use the TimeItem constructor.
   */
  private TimeItemHistoryRecord() {
  }

  public String getCategoryName() {
    TimeItemCategory tic = Database.findById(TimeItemCategory.class, categoryId);
    return (tic == null) ? "" : tic.getName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o){
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    TimeItemHistoryRecord that = (TimeItemHistoryRecord) o;

    // Compares entity, user, workstage and category in that order, returning false at the first
    // mismatch; nulls match only nulls.
    if(entityId != null ? !entityId.equals(that.entityId) : that.entityId != null){
      return false;
    }

    if(getUserId() != null ? !getUserId().equals(that.getUserId()) : that.getUserId() != null){
      return false;
    }

    if(workstageId != null ? !workstageId.equals(that.workstageId) : that.workstageId != null){
      return false;
    }

    return categoryId != null ? categoryId.equals(that.categoryId) : that.categoryId == null;

  }

  public String getEntityName() {
    Entity entity = Database.findById(Entity.class, entityId);
    return (entity == null) ? "" : entity.getName();
  }

  @Override
  public int hashCode() {
    // Leaves out `userId`, which stays consistent with `equals`: records differing only by user
    // share a hash but remain unequal. Standard 31-multiplier combination over the three ids.
    int result = entityId != null ? entityId.hashCode() : 0;
    result = 31 * result + (workstageId != null ? workstageId.hashCode() : 0);
    result = 31 * result + (categoryId != null ? categoryId.hashCode() : 0);
    return result;
  }

  public String getWorkstageName() {
    Entity entity = Database.findById(Entity.class, this.workstageId);
    return (entity == null) ? "" : entity.getDisplayName();
  }

  public TimeItemHistoryRecord(TimeItem timeItem, String userId) {
    this.entityId = timeItem.getEntityId();
    this.workstageId = timeItem.getWorkstageId();
    this.categoryId = timeItem.getCategoryId();
    this.setUserId(userId);
    // The creation time becomes the initial `lastUsed` value.
    this.lastUsed = new Date();
  }

  public String getCategoryId() {
    return categoryId;
  }

  public String getEntityId() {
    return entityId;
  }

  public Long getId() {
    return id;
  }

  public Date getLastUsed() {
    return lastUsed;
  }

  public String getWorkstageId() {
    return workstageId;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setLastUsed(Date lastUsed) {
    this.lastUsed = lastUsed;
  }

  @Column(name = COLUMN_TIME_ITEM_CATEGORY_ID)
  private String categoryId;
  @Column(name = COLUMN_ENTITY_ID)
  private String entityId;
  @PrimaryKey(name = "ID", autoIncrement = true)
  private Long id;
  @Column(name = "LastUsed")
  private Date lastUsed;
  @Column(name = COLUMN_WORKSTAGE_ID)
  private String workstageId;

}
