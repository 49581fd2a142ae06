/*
 * Maps the root "all" XML element to an optional config and seven optional collection wrappers.
 * Because strict is false, unknown child elements are ignored. A collection field stays null when
 * its element is absent. The getters then create an empty wrapper on first access and keep it, so
 * callers always get the same non-null holder.
 */
package com.pelreren.timesheets.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "all", strict = false)
public class AllRoot
{
    /**
     * Public and optional, so it can still be null after parsing; unlike the collections it has no
     * lazy getter.
     */
    @Element(required = false)
    public Config config;

    @Element(required = false)
    private CurrencyList currencies;
    @Element(required = false)
    private EntityList entities;
    @Element(required = false)
    private ExpenseCategoryList expenseCategories;
    @Element(required = false)
    private ExpenseList expenses;
    @Element(required = false)
    private PeriodList periods;
    @Element(required = false)
    private TimeItemCategoryList timeItemCategories;
    @Element(required = false)
    private TimeItemList timeItems;

    /**
     * A missing currencies element yields an empty CurrencyList. The instance is stored, so items
     * added to it stay attached to this root.
     */
    public CurrencyList getCurrencies()
    {
        if (currencies == null)
        {
            currencies = new CurrencyList();
        }

        return currencies;
    }

    public EntityList getEntities()
    {
        if (entities == null)
        {
            entities = new EntityList();
        }

        return entities;
    }

    public ExpenseCategoryList getExpenseCategories()
    {
        if (expenseCategories == null)
        {
            expenseCategories = new ExpenseCategoryList();
        }

        return expenseCategories;
    }

    public ExpenseList getExpenses()
    {
        if (expenses == null)
        {
            expenses = new ExpenseList();
        }

        return expenses;
    }

    public PeriodList getPeriods()
    {
        if (periods == null)
        {
            periods = new PeriodList();
        }

        return periods;
    }

    public TimeItemCategoryList getTimeItemCategories()
    {
        if (timeItemCategories == null)
        {
            timeItemCategories = new TimeItemCategoryList();
        }

        return timeItemCategories;
    }

    public TimeItemList getTimeItems()
    {
        if (timeItems == null)
        {
            timeItems = new TimeItemList();
        }

        return timeItems;
    }

    /**
     * Replaces any parsed or lazily created list; passing null makes the next getExpenses call
     * create a fresh empty one.
     */
    public void setExpenses(ExpenseList expenses)
    {
        this.expenses = expenses;
    }

    public void setTimeItems(TimeItemList timeItems)
    {
        this.timeItems = timeItems;
    }
}
