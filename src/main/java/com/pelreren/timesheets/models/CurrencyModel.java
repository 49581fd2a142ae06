/*
 * Maps one currency both to XML and to the Currency table, with code and name as elements and ID,
 * selectability and order as attributes. Equality and hashing use only globalID, so two instances
 * with the same ID are equal, and so are two without one.
 */
package com.pelreren.timesheets.models;

import db.Column;
import db.PrimaryKey;
import db.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Table(tableName = "Currency")
@Root(name = "Currency", strict = false)
public class CurrencyModel
{
    @Column(name = "Code")
    @Element(required = false)
    private String code;

    @PrimaryKey(name = "CurrencyID")
    @Attribute(required = false)
    private String globalID;

    @Column(name = "IsSelectable")
    @Attribute(required = false)
    private boolean isSelectable;

    @Column(name = "Name")
    @Element(required = false)
    private String name;

    @Column(name = "OrderSeq")
    @Attribute(required = false)
    private int orderSeq;

    /**
     * Stored in the table but has no XML annotation, so it stays null after parsing until
     * setUserId assigns it.
     */
    @Column(name = "UserID")
    private String userId;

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

        CurrencyModel currency = (CurrencyModel) o;

        return globalID != null ? globalID.equals(currency.globalID) : currency.globalID == null;
    }

    public String getCode()
    {
        return code;
    }

    public String getGlobalID()
    {
        return globalID;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    @Override
    public int hashCode()
    {
        return globalID != null ? globalID.hashCode() : 0;
    }
}
