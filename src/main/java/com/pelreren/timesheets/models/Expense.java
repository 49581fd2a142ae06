/*
 * Maps an expense both to XML and to its table. Category, currency, entity and workstage
 * references are each read from the globalID attribute of a nested child element. The deleted and
 * dirty flags exist only in the table, while timestamp and action exist only in XML. Equality and
 * hash use only globalID, and updateAction copies the deleted flag into the outgoing action
 * attribute.
 */
package com.pelreren.timesheets.models;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.ui.Logger;

import db.Column;
import db.PrimaryKey;
import db.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Table
@Root(strict = false)
public class Expense extends UserSpecific
{
    @Column(name = "ExpenseCategoryID")
    @Attribute(name = "globalID", required = false)
    @Path("category")
    private String categoryId;

    @Column(name = "CurrencyID")
    @Attribute(name = "globalID", required = false)
    @Path("currency")
    private String currencyId;

    @Column(name = "Date")
    @Element(required = false)
    private Date date;

    @Column(name = "EntityID")
    @Attribute(name = "globalID", required = false)
    @Path("entity")
    private String entityId;

    @PrimaryKey(name = "ExpenseID")
    @Attribute(required = false)
    private String globalID;

    @Column(name = "HasReceipt")
    @Attribute(required = false)
    private boolean hasReceipt;

    /**
     * Has no XML annotation, so its only effect on XML is through updateAction.
     */
    @Column(name = "Deleted")
    private boolean isDeleted;

    @Column(name = "Dirty")
    private boolean isDirty;

    @Column(name = "Notes")
    @Element(required = false)
    private String notes;

    /**
     * Boxed so a missing element stays null; getQuantity maps that to 0.
     */
    @Column(name = "Quantity")
    @Element(required = false)
    private Double quantity;

    @Column(name = "WorkstageID")
    @Attribute(name = "globalID", required = false)
    @Path("workstage")
    private String workstageId;

    /**
     * XML-only, with no column annotation, and 0 when the attribute is absent.
     */
    @Attribute(required = false)
    private long timestamp;

    @Attribute(name = "_action", required = false)
    private String action;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Expense expense = (Expense) o;

        return globalID != null ? globalID.equals(expense.globalID) : expense.globalID == null;
    }

    public String getCategoryId()
    {
        return categoryId;
    }

    public String getCurrencyId()
    {
        return currencyId;
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * Formats as a two-digit day, abbreviated month name in Logger.LOCALE and four-digit year;
     * date must be set before this is called.
     */
    public String getFormattedDate()
    {
        return new SimpleDateFormat("dd MMM yyyy", Logger.LOCALE).format(date);
    }


    public String getEntityId()
    {
        return entityId;
    }

    @Override
    public int hashCode()
    {
        return globalID != null ? globalID.hashCode() : 0;
    }

    public String getGlobalID()
    {
        return globalID;
    }

    public boolean isHasReceipt()
    {
        return hasReceipt;
    }

    public boolean isDeleted()
    {
        return isDeleted;
    }

    public boolean isDirty()
    {
        return isDirty;
    }

    public String getNotes()
    {
        return notes;
    }

    /**
     * Returns 0 both for a missing quantity and a stored zero, so callers cannot tell the two
     * apart.
     */
    public double getQuantity()
    {
        return quantity == null ? 0 : quantity;
    }

    public String getWorkstageId()
    {
        return workstageId;
    }

    public void setCategoryId(String categoryId)
    {
        this.categoryId = categoryId;
    }

    public void setCurrencyId(String currencyId)
    {
        this.currencyId = currencyId;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public void setGlobalID(String globalID)
    {
        this.globalID = globalID;
    }

    public void setHasReceipt(boolean hasReceipt)
    {
        this.hasReceipt = hasReceipt;
    }

    public void setDeleted(boolean deleted)
    {
        isDeleted = deleted;
    }

    public void setDirty(boolean dirty)
    {
        isDirty = dirty;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     * The double is boxed, so quantity is never null after this call.
     */
    public void setQuantity(double quantity)
    {
        this.quantity = quantity;
    }

    public void setWorkstageId(String workstageId)
    {
        this.workstageId = workstageId;
    }

    /**
     * Sets action to "delete" when the expense is marked deleted and to null otherwise. Call it
     * after setDeleted and before serializing, because nothing else updates action.
     */
    public void updateAction()
    {
        action = isDeleted() ? "delete" : null;
    }
}
