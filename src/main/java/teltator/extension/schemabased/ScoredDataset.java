package teltator.extension.schemabased;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import teltator.dataset.Dataset;
import teltator.dataset.RFD;
import teltator.dataset.Tuple;

/**
 * Dataset with an integer suitability score, used to rank candidate source datasets (see
 * SuitabilityScoreComparator).
 */
public class ScoredDataset extends Dataset {

	private int suitabilityScore;

	/**
	 * The constructors mirror those of Dataset. The score is set only here and has no setter.
	 */
	public ScoredDataset(String name, ObjectArrayList<Tuple> tuples, ObjectArrayList<RFD> nonKeyRfds,
			ObjectArrayList<String> attributesRFDs, int suitabilityScore, int rfdMaxThreshold) {
		super(name, tuples, nonKeyRfds, attributesRFDs, rfdMaxThreshold);
		this.suitabilityScore = suitabilityScore;
	}

	public ScoredDataset(String name, ObjectArrayList<Tuple> tuples, ObjectArrayList<RFD> nonKeyRfds,
			String[] columnTypes, ObjectArrayList<String> attributesRFDs, int suitabilityScore, int rfdMaxThreshold) {
		super(name, tuples, nonKeyRfds, columnTypes, attributesRFDs, rfdMaxThreshold);
		this.suitabilityScore = suitabilityScore;
	}

	public ScoredDataset(String name, ObjectArrayList<Tuple> tuples, ObjectArrayList<RFD> nonKeyRfds,
			String[] columnTypes, ObjectArrayList<RFD> keyRfds, ObjectArrayList<String> attributesRFDs,
			int suitabilityScore, int rfdMaxThreshold) {
		super(name, tuples, nonKeyRfds, columnTypes, keyRfds, attributesRFDs, rfdMaxThreshold);
		this.suitabilityScore = suitabilityScore;
	}

	public int getSuitabilityScore() {
		return suitabilityScore;
	}

	public Tuple injectTuple(Tuple tuple) {
		throw new Error("Unresolved compilation problems: \n\tThe constructor Field(String, String) is undefined\n\tThe constructor Field(String, String) is undefined\n");
	}

}
