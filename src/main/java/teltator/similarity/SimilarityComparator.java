package teltator.similarity;

import java.util.Comparator;

import teltator.dataset.CandidateTuple;

/**
 * Ascending similarity index, the reverse of AttentionSimilarityComparator. Equal indices compare
 * as 0.
 */
public class SimilarityComparator implements Comparator<CandidateTuple> {

	@Override
	public int compare(CandidateTuple first, CandidateTuple second) {
		//sorts tuples by ascending similarity index
		if(first.getSimilarityIndex() > second.getSimilarityIndex()) return 1;
		if(first.getSimilarityIndex() < second.getSimilarityIndex()) return -1;
		else return 0;
	}
}
