/*
 * Orders RFDs by the threshold of one attribute on their left-hand side. A higher LHS threshold
 * comes first, and ties go to the lower RHS threshold.
 */
package teltator.similarity;

import java.util.Comparator;

import teltator.dataset.Column;
import teltator.dataset.RFD;

public class LHSThresholdComparator implements Comparator<RFD> {

	
	private String targetAttribute;
	public LHSThresholdComparator(String targetAttribute) {
		this.targetAttribute = targetAttribute;
	}
	
	@Override
	public int compare(RFD o1, RFD o2) {
		// Only a pair of columns that are both named targetAttribute decides the order, and the
		// first such pair returns.
		for (Column i : o1.getLHS())
			for (Column j : o2.getLHS())
				if (i.getName().equals(targetAttribute) && j.getName().equals(targetAttribute))
					if (i.getThreshold() > j.getThreshold())
						return -1;
					else if (i.getThreshold() == j.getThreshold()) {
						// With equal LHS thresholds, RHS thresholds 0.5 against 2.0 give -1, so
						// the smaller RHS threshold comes first.
						if (o1.getRHS().getThreshold() > o2.getRHS().getThreshold())
							return 1;
						else if (o1.getRHS().getThreshold() < o2.getRHS().getThreshold())
							return -1;
						else if (o1.getRHS().getThreshold() == o2.getRHS().getThreshold())
							return 0;
					}else if (i.getThreshold() < j.getThreshold())
						return 1;

		// Reached when either RFD has no targetAttribute on its LHS: the one that has it comes first.
		Column target = new Column(targetAttribute, 0.0, 0, null);
		// The swapped arguments put true first: when o1 holds the target and o2 does not, the
		// result is -1.
		return Boolean.compare(o2.getLHS().contains(target), o1.getLHS().contains(target));

	} 

}
