/*
 * Wraps inline expense category elements; getList creates and keeps an empty list on first call
 * when none were parsed, so callers never see null.
 */
package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ExpenseCategoryList
{
    @ElementList(inline = true, required = false)
    private List<ExpenseCategory> list;

    public List<ExpenseCategory> getList()
    {
        if (list == null)
        {
            list = new ArrayList<>();
        }

        return list;
    }
}
