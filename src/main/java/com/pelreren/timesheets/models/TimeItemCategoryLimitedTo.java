/*
 * Stores one database row linking a category id to an entity class id for one user. The
 * auto-increment `ID` key allows several rows for the same category.
 */
package com.pelreren.timesheets.models;

import db.Column;
import db.PrimaryKey;
import db.Table;

@Table
public class TimeItemCategoryLimitedTo extends UserSpecific {
  public static String TIME_ITEM_CATEGORY_ID_COLUMN = "TimeItemCategoryID";

  @PrimaryKey(name = "ID", autoIncrement = true)
  private Long ID;

  @Column(name = "TimeItemCategoryID")
  private String timeItemCategoryID;

  @Column(name = "EntityClassID")
  private String entityClassID;

  /**
   * Leaves all fields null; the full constructor is the one that fills them.
   */
  public TimeItemCategoryLimitedTo() {
    // For the database.
  }

  /**
   *
   * @param userID
   *          -> User ID.
   * @param entityClassID
   *          -> Entity Class ID.
   * @param timeItemCategoryID
   *          -> Time Item Category ID.
   */
  public TimeItemCategoryLimitedTo(String userID, String entityClassID, String timeItemCategoryID) {
    // The user id goes into the inherited `UserSpecific` column.
    setUserId(userID);
    this.entityClassID = entityClassID;
    this.timeItemCategoryID = timeItemCategoryID;
  }

  public String getEntityClassId() {
    return entityClassID;
  }
}
