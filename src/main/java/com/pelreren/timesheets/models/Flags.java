/*
 * Holds feature switches as seven required boolean attributes, so a flags element missing any of
 * them fails to parse. The getters are package-private, so only classes in this package can read
 * the values.
 */
package com.pelreren.timesheets.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Flags
{
    @Attribute
    private boolean displayWorkstages;
    @Attribute
    private boolean expenseEntrySupported;
    /**
     * The attribute name comes from the field name, so the XML uses isExpenseNoteMandatory, prefix
     * included.
     */
    @Attribute
    private boolean isExpenseNoteMandatory;
    @Attribute
    private boolean isTimeItemNoteMandatory;
    @Attribute
    private boolean isWorkstageMandatory;
    @Attribute
    private boolean showOvertime;
    @Attribute
    private boolean useMultiCurrencyForExpenses;

    boolean isDisplayWorkstages()
    {
        return this.displayWorkstages;
    }

    boolean isExpenseEntrySupported()
    {
        return this.expenseEntrySupported;
    }

    boolean isExpenseNoteMandatory()
    {
        return this.isExpenseNoteMandatory;
    }

    boolean isTimeItemNoteMandatory()
    {
        return this.isTimeItemNoteMandatory;
    }

    boolean isWorkstageMandatory()
    {
        return this.isWorkstageMandatory;
    }

    boolean isShowOvertime()
    {
        return this.showOvertime;
    }

    boolean isUseMultiCurrencyForExpenses()
    {
        return this.useMultiCurrencyForExpenses;
    }
}
