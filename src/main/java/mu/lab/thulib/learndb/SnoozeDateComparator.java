/*
 * Used by getHomeworks to sort homework lists by endDate in milliseconds.
 */
package mu.lab.thulib.learndb;

import java.util.Comparator;

import mu.lab.thulib.learndb.LearnModel.Record;

// Orders records by snooze date, earliest first.
final class SnoozeDateComparator implements Comparator<Record>
{
	@Override
	public int compare(Record a, Record b)
	{
		return compareSnoozeDate(a, b);
	}

	public int compareSnoozeDate(Record o1, Record o2)
	{
		if(o1.endDate.getTime() == o2.endDate.getTime())
			return 0;
		// For o1 at 1000 and o2 at 2000, the difference is negative, giving -1, so o1 sorts first.
		return o1.endDate.getTime() - o2.endDate.getTime() > 0 ? 1 : -1;
	}
}
