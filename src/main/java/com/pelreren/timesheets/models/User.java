/*
 * Stores per-user settings in the local database. Only the id is bound to XML, through the
 * `globalID` attribute. `applyFlags` copies seven feature switches from a `Flags` object, while
 * the period dates, sync date, currency and default marker are set through individual setters.
 */
package com.pelreren.timesheets.models;

import java.util.Date;

import db.Column;
import db.PrimaryKey;
import db.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A model class that represents a user in the local database and in the parsed XML response.
 */
@Table
@Root(strict = false)
public class User {

  /**
   * Copies the given flags onto this user.
   */
  public void applyFlags(Flags flags) {
    // Needs a non-null `flags` and overwrites all seven fields on each call. Several names differ
    // between the two sides: `showOvertime` becomes `overtimeEnabled`, `displayWorkstages` becomes
    // `workstagesEnabled`, `expenseEntrySupported` becomes `displayExpenses`, and
    // `useMultiCurrencyForExpenses` becomes `usesMultiCurrency`.
    this.workstageMandatory = flags.isWorkstageMandatory();
    this.timeItemNoteMandatory = flags.isTimeItemNoteMandatory();
    this.expenseNoteMandatory = flags.isExpenseNoteMandatory();
    this.overtimeEnabled = flags.isShowOvertime();
    this.workstagesEnabled = flags.isDisplayWorkstages();
    this.displayExpenses = flags.isExpenseEntrySupported();
    this.usesMultiCurrency = flags.isUseMultiCurrencyForExpenses();
  }

  public String getCurrencyId() {
    return currencyId;
  }

  public Date getFirstOpenPeriod() {
    return firstOpenPeriod;
  }

  public String getId() {
    return id;
  }

  public Date getLastOpenPeriod() {
    return lastOpenPeriod;
  }

  public Date getLastSyncDate() {
    return lastSyncDate;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public boolean isDisplayExpenses() {
    return displayExpenses;
  }

  public boolean isExpenseNoteMandatory() {
    return expenseNoteMandatory;
  }

  public boolean isOvertimeEnabled() {
    return overtimeEnabled;
  }

  public boolean isTimeItemNoteMandatory() {
    return timeItemNoteMandatory;
  }

  public boolean isUsesMultiCurrency() {
    return usesMultiCurrency;
  }

  public boolean isWorkstageMandatory() {
    return workstageMandatory;
  }

  public boolean isWorkstagesEnabled() {
    return workstagesEnabled;
  }

  public void setCurrencyId(String currencyId) {
    this.currencyId = currencyId;
  }

  public void setFirstOpenPeriod(Date firstOpenPeriod) {
    this.firstOpenPeriod = firstOpenPeriod;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Writes the field directly; the parameter is named `aDefault` because `default` is a Java
   * keyword.
   */
  public void setDefault(boolean aDefault) {
    isDefault = aDefault;
  }

  public void setLastOpenPeriod(Date lastOpenPeriod) {
    this.lastOpenPeriod = lastOpenPeriod;
  }

  public void setLastSyncDate(Date lastSyncDate) {
    this.lastSyncDate = lastSyncDate;
  }

  /**
   * Every field except `id` is database-only, so a user parsed from XML starts with false flags
   * and null dates until they are set.
   */
  @Column(name = "CurrencyID")
  private String currencyId;
  @Column(name = "DisplayExpenses")
  private boolean displayExpenses;
  @Column(name = "ExpenseNoteMandatory")
  private boolean expenseNoteMandatory;
  @Column(name = "FirstOpenPeriod")
  private Date firstOpenPeriod;
  /**
   * Both the database key and the only XML-bound field; without `required=false`, parsing needs a
   * `globalID` attribute.
   */
  @PrimaryKey(name = "UserID")
  @Attribute(name="globalID")
  private String id;
  @Column(name = "IsDefault")
  private boolean isDefault;
  @Column(name = "LastOpenPeriod")
  private Date lastOpenPeriod;
  @Column(name = "LastSyncDate")
  private Date lastSyncDate;
  @Column(name = "OvertimeEnabled")
  private boolean overtimeEnabled;
  @Column(name = "TimeItemNoteMandatory")
  private boolean timeItemNoteMandatory;
  @Column(name = "UsesMultiCurrency")
  private boolean usesMultiCurrency;
  @Column(name = "WorkstageMandatory")
  private boolean workstageMandatory;
  @Column(name = "WorkstagesEnabled")
  private boolean workstagesEnabled;

}
