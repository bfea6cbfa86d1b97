/*
 * Orders MorsePattern objects by their symbol strings using String.compareTo; passing any other
 * type throws ClassCastException.
 */
package org.solbetro.flashlight.views;

import java.util.Comparator;

final class MorseEntryComparator implements Comparator {
	@Override
	public final int compare(Object object1, Object object2) {
		MorsePattern pattern1 = (MorsePattern)object1;
		MorsePattern pattern2 = (MorsePattern)object2;
		return pattern1.symbol.compareTo(pattern2.symbol);
	}
}
