/*
 * Maps an expense category to its table. Name and the byRate and selectable flags are required in
 * XML; unit is optional. Equality and hash use only globalID, like the other keyed models.
 */
package com.pelreren.timesheets.models;

import db.Column;
import db.PrimaryKey;
import db.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Table
@Root(strict = false)
public class ExpenseCategory extends UserSpecific
{
    @Column(name = "ByRate")
    @Attribute
    private boolean byRate;

    @PrimaryKey(name = "ExpenseCategoryID")
    @Attribute(required = false)
    private String globalID;

    /**
     * Stored under the Selectable column, unlike the IsSelectable column used by Entity and
     * EntityClass.
     */
    @Column(name = "Selectable")
    @Attribute
    private boolean isSelectable;

    @Column(name = "Name")
    @Element
    private String name;

    @Column(name = "Unit")
    @Element(required = false)
    private String unit;

    /**
     * A required XML attribute with no column mapping, so parsing fails without it.
     */
    @Attribute
    private long timestamp;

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

        ExpenseCategory that = (ExpenseCategory) o;

        return globalID != null ? globalID.equals(that.globalID) : that.globalID == null;
    }

    public String getGlobalID()
    {
        return globalID;
    }

    public String getName()
    {
        return name;
    }

    public String getUnit()
    {
        return unit;
    }

    public boolean isByRate()
    {
        return byRate;
    }

    public boolean isSelectable()
    {
        return isSelectable;
    }

    @Override
    public int hashCode()
    {
        return globalID != null ? globalID.hashCode() : 0;
    }
}
