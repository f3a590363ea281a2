/*
 * Orders scored datasets by descending suitability score.
 */
package teltator.extension.schemabased;

import java.util.Comparator;

public class SuitabilityScoreComparator implements Comparator<ScoredDataset>{

	@Override
	public int compare(ScoredDataset o1, ScoredDataset o2) {
		// Negating the difference puts higher scores first: scores 5 and 3 give -2.
		return -1 * ( o1.getSuitabilityScore() - o2.getSuitabilityScore());
	}

}
