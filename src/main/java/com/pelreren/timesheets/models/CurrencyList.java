/*
 * Wraps currency entries written inline as repeated currency elements; getList creates and keeps
 * an empty list when none were parsed, so it never returns null.
 */
package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CurrencyList
{
    @ElementList(entry = "currency", inline = true, required = false)
    private List<CurrencyModel> list;

    public List<CurrencyModel> getList()
    {
        if (list == null)
        {
            list = new ArrayList<>();
        }

        return list;
    }
}
