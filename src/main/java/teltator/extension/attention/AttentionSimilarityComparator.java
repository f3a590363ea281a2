/*
 * Orders candidate tuples by descending similarity index, so a sort puts the highest-index tuple
 * first.
 */
package teltator.extension.attention;

import java.util.Comparator;

import teltator.dataset.CandidateTuple;

public class AttentionSimilarityComparator implements Comparator<CandidateTuple> {

	@Override
	public int compare(CandidateTuple first, CandidateTuple second) {
		// high attention tuple gets imputed first
		if(first.getSimilarityIndex() < second.getSimilarityIndex()) return 1;
		// A NaN index fails both tests and compares equal to any tuple.
		if(first.getSimilarityIndex() > second.getSimilarityIndex()) return -1;
		else return 0;
	}

}
