package com.pelreren.timesheets.models;

import db.Column;

import app.timesheet.SessionManager;

/**
 * A base class for representing an object in the local database that is tied to a particular user.
 */
public class UserSpecific {

  /**
   * Ensures that a new object has an associated user.
   */
  public void applyCurrentUser() {
    // With no current user, the existing userId, possibly null, is left unchanged.
    User currentUser = SessionManager.getCurrentUser();
    if (currentUser != null) {
      setUserId(currentUser.getId());
    }
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * Every subclass table gets this UserID column.
   */
  @Column(name = "UserID")
  private String userId;

}
