package com.velnenor.cardview.compat;

/**
 * The actual data model holding a list of categories.
 */
public interface CardModel {

    /** Returns the number of categories in the stack. */
    public int getCategoryCount();

    /** Returns the category description of the specified index. */
    public CardCategory getCategory(int index);
}
