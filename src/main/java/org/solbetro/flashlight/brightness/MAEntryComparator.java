/*
 * Orders entries by ascending category, then by descending order within a category; for example,
 * orders 3 and 7 in category 1 come out as 7, then 3.
 */
package org.solbetro.flashlight.brightness;

import com.devuni.moreapps.MAEntry;

import java.util.Comparator;

final class MAEntryComparator implements Comparator {

	@Override
	public final int compare (Object obj1, Object obj2) {
		MAEntry item1 = (MAEntry)obj1, item2 = (MAEntry)obj2;
		int rc = -1;
		
		if (item1.category < item2.category)
			rc = -1;
		else if (item1.category > item2.category)
			rc = 1;
		else {
			if (item1.order < item2.order)
				rc = 1;
			else if (item1.order > item2.order)
				rc = -1;
			else
				rc = 0;
		}
		
		return rc;
	}

}
