/*
 * Subclass of b_2 that returns three color ints fixed at construction, one from each overridden
 * getter.
 */
package com.teltario.easylauncher;

import com.uservoice.uservoicesdk.b_2;

final class FeedbackColors extends b_2 {

    private int backgroundColor;
    private int textColor;
    private int primaryColor;

    FeedbackColors(LoaderCustom launcher, int backgroundColor, int textColor, int primaryColor)
    {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.primaryColor = primaryColor;
    }

    @Override
    public final int bg()
    {
        // Returns the background color given to the constructor.
        return backgroundColor;
    }

    @Override
    public final int bh()
    {
        // Returns the text color given to the constructor.
        return textColor;
    }

    @Override
    public final int getPrimaryColor()
    {
        return primaryColor;
    }
}
