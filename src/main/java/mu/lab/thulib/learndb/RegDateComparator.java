/*
 * Used by getNotices to sort notice lists by startDate in milliseconds.
 */
package mu.lab.thulib.learndb;

import java.util.Comparator;

import mu.lab.thulib.learndb.LearnModel.Record;

// Orders records by registration date, newest first.
final class RegDateComparator implements Comparator<Record>
{
	@Override
	public int compare(Record objectA, Record objectB)
	{
		return compareRegDate(objectA, objectB);
	}

	public int compareRegDate(Record o1, Record o2)
	{
		if(o1.startDate.getTime() == o2.startDate.getTime())
			return 0;
		// For o1 at 2000 and o2 at 1000, 1000 minus 2000 is negative, giving -1, so o1 sorts
		// first.
		return o2.startDate.getTime() - o1.startDate.getTime() > 0 ? 1 : -1;
	}
}
