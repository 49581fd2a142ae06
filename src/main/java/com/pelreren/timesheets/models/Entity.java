/*
 * Maps an entity from XML to its table. It links to its class through classID and to a parent
 * entity through a nested primeEntity element. Equality and hash use only globalID. getDisplayName
 * combines the optional abbreviation and short name for display.
 */
package com.pelreren.timesheets.models;

import android.text.TextUtils;

import db.Column;
import db.PrimaryKey;
import db.Table;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Table
@Root(strict = false)
public class Entity extends UserSpecific
{
    /**
     * Single-element arrays holding the column names used by classID and primeEntityID.
     */
    public static final String[] CLASS_ID_COLUMN_NAME = new String[]{"EntityClassID"};
    public static final String[] PRIME_ENTITY_COLUMN_NAME = new String[]{"PrimeEntityID"};

    @Column(name = "Abbreviation")
    @Element(required = false)
    private String abbreviation;

    /**
     * A required attribute here, so an entity element without it fails to parse.
     */
    @Column(name = "EntityClassID")
    @Attribute
    private int classID;

    @PrimaryKey(name = "EntityID")
    @Attribute(required = false)
    private String globalID;

    @Column(name = "IsSelectable")
    @Attribute
    private boolean isSelectable;

    @Column(name = "Name")
    @Element
    private String name;

    /**
     * Read from the globalID attribute of the nested primeEntity child, not from this element's
     * own globalID.
     */
    @Column(name = "PrimeEntityID")
    @Attribute(name = "globalID")
    @Path("primeEntity")
    private String primeEntityID;

    @Column(name = "ShortName")
    @Element(required = false)
    private String shortName;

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

        Entity entity = (Entity) o;

        return globalID != null ? globalID.equals(entity.globalID) : entity.globalID == null;
    }

    public String getAbbreviation()
    {
        return abbreviation;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty string counts as missing. With
     * abbreviation "AB" and short name "Ops" this returns "AB - Ops". With only one present it
     * returns that one; with neither it returns null, and the full name is never used as a
     * fallback.
     */
    public String getDisplayName()
    {
        final String shortName = getShortName();
        final String abbreviation = getAbbreviation();

        if (!TextUtils.isEmpty(shortName) && !TextUtils.isEmpty(abbreviation))
        {
            return abbreviation + " - " + shortName;
        }
        else if (!TextUtils.isEmpty(shortName))
        {
            return shortName;
        }
        else if (!TextUtils.isEmpty(abbreviation))
        {
            return abbreviation;
        }
        else
        {
            return null;
        }
    }

    public int getClassID()
    {
        return classID;
    }

    public String getGlobalID()
    {
        return globalID;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        return globalID != null ? globalID.hashCode() : 0;
    }

    public String getPrimeEntityID()
    {
        return primeEntityID;
    }

    public String getShortName()
    {
        return shortName;
    }

    public boolean isSelectable()
    {
        return isSelectable;
    }
}
