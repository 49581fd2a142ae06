/*
 * Holds the configuration section. Currency, flags and user are required child elements, so
 * parsing fails without them; entity classes and the minimum time unit are optional.
 */
package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Config
{
    @Element
    public CurrencyModel currency;
    @ElementList(required = false)
    private List<EntityClass> entityClasses;
    @Element
    public Flags flags;
    /**
     * A primitive float, so it reads as 0 when the element is absent.
     */
    @Element(required = false)
    public float minTimeUnit;
    @Element
    public User user;

    public List<EntityClass> getEntityClasses()
    {
        if (entityClasses == null)
        {
            entityClasses = new ArrayList<>();
        }

        return entityClasses;
    }
}
