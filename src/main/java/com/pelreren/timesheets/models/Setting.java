/*
 * Stores a named string value in the Setting table, with an auto-incremented ID and a locked flag.
 * This class can set the flag but never reads it. Name and value are free text with no checks.
 */
package com.pelreren.timesheets.models;

import db.Column;
import db.PrimaryKey;
import db.Table;

@Table(tableName = "Setting")
public class Setting
{
    @PrimaryKey(autoIncrement = true)
    private Long id;

    @Column(name = "Name")
    private String name;

    @Column(name = "Value")
    private String value;

    @Column(name = "Locked")
    private boolean locked;

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
