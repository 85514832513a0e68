/*
 * Orders AppItem objects by label with a Collator for the default locale, so the order follows
 * that locale's rules rather than raw character codes.
 */
package com.teltario.easylauncher;

import java.text.Collator;
import java.util.Comparator;

final class LabelComparator implements Comparator {

    @Override
    public final int compare(Object o, Object o1)
    {
        // Both arguments must be AppItem, or the casts throw ClassCastException.
        AppItem appItem = (AppItem) o;
        AppItem appItem1 = (AppItem) o1;
        return sCollator.compare(appItem.getLabel(), appItem1.getLabel());
    }

    private final Collator sCollator = Collator.getInstance();
}
