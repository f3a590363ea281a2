/*
 * Orders RFDs by ascending RHS threshold.
 */
package teltator.similarity;

import java.util.Comparator;

import teltator.dataset.RFD;

public class RHSThresholdComparator implements Comparator<RFD> {

	@Override
	public int compare(RFD o1, RFD o2) {
		// Double.compare puts NaN after every value and -0.0 before 0.0.
		return Double.compare(o1.getRHS().getThreshold(), o2.getRHS().getThreshold());
	}

}
