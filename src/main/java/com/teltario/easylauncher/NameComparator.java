/*
 * Orders Contact objects by name using the default-locale Collator, so names follow locale sorting
 * rules rather than raw character codes.
 */
package com.teltario.easylauncher;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator {
	private final Collator sCollator = Collator.getInstance();

	@Override
	public final int compare(Object obj1, Object obj2) {
		Contact a = (Contact) obj1;
		Contact b = (Contact) obj2;
		return this.sCollator.compare(a.getName(), b.getName());
	}
}
