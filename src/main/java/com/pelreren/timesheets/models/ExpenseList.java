/*
 * Wraps inline expense elements under an expenses root. getList lazily creates an empty list and
 * setList replaces it; setting null makes the next getList create a new empty one.
 */
package com.pelreren.timesheets.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "expenses", strict = false)
public class ExpenseList
{
    @ElementList(inline = true, required = false)
    private List<Expense> list;

    public List<Expense> getList()
    {
        if (list == null)
        {
            list = new ArrayList<>();
        }

        return list;
    }

    public void setList(List<Expense> list)
    {
        this.list = list;
    }
}
