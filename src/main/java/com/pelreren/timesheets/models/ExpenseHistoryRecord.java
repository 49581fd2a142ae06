/*
 * Records which entity and workstage pair was used by an expense, with an auto-incremented ID and
 * a last-used time. Records are compared and hashed by that pair. Two records with the same pair
 * are equal whatever their IDs or times.
 */
package com.pelreren.timesheets.models;

import android.text.TextUtils;

import java.util.Date;

import db.Column;
import db.PrimaryKey;
import db.Table;

@Table(tableName = "ExpenseHistory")
public class ExpenseHistoryRecord extends UserSpecific
{
    @PrimaryKey(autoIncrement = true)
    private Long id;

    @Column(name = "EnityID")
    private String entityId;

    @Column(name = "WorkstageID")
    private String workstageId;

    @Column(name = "LastUsed")
    private Date lastUsed;

    public ExpenseHistoryRecord()
    {
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ExpenseHistoryRecord)
        {
            ExpenseHistoryRecord expenseHistoryRecord = (ExpenseHistoryRecord) o;
            // getCompositeKey always contains the '&', so it is never empty and this branch
            // decides equality for any two records. A null field becomes the text "null": entity
            // "E1" with no workstage gives "E1&null".
            if (!TextUtils.isEmpty(expenseHistoryRecord.getCompositeKey()) && !TextUtils.isEmpty(this.getCompositeKey()))
            {
                return expenseHistoryRecord.getCompositeKey().equals(this.getCompositeKey());
            }
        }
        return super.equals(o);
    }

    /**
     * Copies the entity, workstage and user from the expense and stamps lastUsed with the current
     * time.
     */
    public ExpenseHistoryRecord(Expense expense)
    {
        entityId = expense.getEntityId();
        workstageId = expense.getWorkstageId();
        lastUsed = new Date();
        this.setUserId(expense.getUserId());
    }

    private String getCompositeKey()
    {
        return entityId + '&' + workstageId;
    }

    public static String getLastUsedColumnName()
    {
        return "LastUsed";
    }

    public String getEntityId()
    {
        return entityId;
    }

    public Long getId()
    {
        return id;
    }

    public Date getLastUsed()
    {
        return lastUsed;
    }

    public String getWorkstageId()
    {
        return workstageId;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setLastUsed(Date lastUsed)
    {
        this.lastUsed = lastUsed;
    }

    @Override
    public int hashCode()
    {
        return getCompositeKey().hashCode();
    }
}
