/*
 * Wraps inline entity elements; getList lazily creates and keeps an empty list, so a missing
 * section reads as no entities rather than null.
 */
package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class EntityList
{
    @ElementList(inline = true, required = false)
    private List<Entity> list;

    public List<Entity> getList()
    {
        if (list == null)
        {
            list = new ArrayList<>();
        }

        return list;
    }
}
