package com.belratix.app.model;

/**
 * Serves a paying customer from the counter it shopped at.
 */
public class Waiter
{
    private static Waiter instance;

    public static Waiter instance()
    {
        if (instance == null)
            instance = new Waiter();
        return instance;
    }

    // one unit of the counter's stock goes to the customer
    public void orderFoodFromCounter(Cell counter)
    {
        BoardManager.instance().updateCounter(counter, counter.getState() - 1);
    }
}
