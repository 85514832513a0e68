// Stand-in for the feedback SDK, which no registry here serves: the colours of its screen.
package com.uservoice.uservoicesdk;

public abstract class b_2 {

    /** Background colour. */
    public abstract int bg();

    /** Text colour. */
    public abstract int bh();

    public abstract int getPrimaryColor();
}
