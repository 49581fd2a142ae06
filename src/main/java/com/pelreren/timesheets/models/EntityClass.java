/*
 * Maps an entity class to its table, keyed by the required integer ID attribute that
 * Entity.classID holds. Selectability and useWorkstages default to false when their attributes are
 * missing.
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
public class EntityClass extends UserSpecific
{
    /**
     * Used by the primary key annotation, giving the same column name as Entity's classID column.
     */
    private static final String COLUMN_ENTITY_CLASS_ID = "EntityClassID";

    @PrimaryKey(name = COLUMN_ENTITY_CLASS_ID)
    @Attribute
    private int ID;

    @Column(name = "IsSelectable")
    @Attribute(required = false)
    private boolean isSelectable;

    @Column(name = "Name")
    @Element(required = false)
    private String name;

    @Column(name = "UseWorkstages")
    @Attribute(required = false)
    private boolean useWorkstages;

    public int getID()
    {
        return ID;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSelectable()
    {
        return isSelectable;
    }

    public boolean isUseWorkstages()
    {
        return useWorkstages;
    }
}
