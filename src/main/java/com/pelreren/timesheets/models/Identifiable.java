/*
 * Provides a globalID that serves both as the primary key and as an optional XML attribute.
 * Equality requires the exact same class and an equal globalID, so two instances with null IDs are
 * equal. The hash is 0 for a null ID.
 */
package com.pelreren.timesheets.models;

import db.PrimaryKey;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Identifiable
{
    @PrimaryKey
    @Attribute(required = false)
    private String globalID;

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

        Identifiable that = (Identifiable) o;

        return globalID != null ? globalID.equals(that.globalID) : that.globalID == null;
    }

    @Override
    public int hashCode()
    {
        return globalID != null ? globalID.hashCode() : 0;
    }
}
