/*
 * Wraps inline period elements under a periods root; getList lazily creates and keeps an empty
 * list so callers never receive null.
 */
package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "periods", strict = false)
public class PeriodList
{
    @ElementList(inline = true, required = false)
    private List<Period> list;

    public List<Period> getList()
    {
        if (list == null)
        {
            list = new ArrayList<>();
        }

        return list;
    }
}
