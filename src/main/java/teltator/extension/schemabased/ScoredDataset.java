package teltator.extension.schemabased;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import teltator.dataset.Dataset;
import teltator.dataset.Field;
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
			ObjectArrayList<String> attributesRFDs, int suitabilityScore, double rfdMaxThreshold) {
		super(name, tuples, nonKeyRfds, attributesRFDs, rfdMaxThreshold);
		this.suitabilityScore = suitabilityScore;
	}

	public ScoredDataset(String name, ObjectArrayList<Tuple> tuples, ObjectArrayList<RFD> nonKeyRfds,
			String[] columnTypes, ObjectArrayList<String> attributesRFDs, int suitabilityScore, double rfdMaxThreshold) {
		super(name, tuples, nonKeyRfds, columnTypes, attributesRFDs, rfdMaxThreshold);
		this.suitabilityScore = suitabilityScore;
	}

	public ScoredDataset(String name, ObjectArrayList<Tuple> tuples, ObjectArrayList<RFD> nonKeyRfds,
			String[] columnTypes, ObjectArrayList<RFD> keyRfds, ObjectArrayList<String> attributesRFDs,
			int suitabilityScore, double rfdMaxThreshold) {
		super(name, tuples, nonKeyRfds, columnTypes, keyRfds, attributesRFDs, rfdMaxThreshold);
		this.suitabilityScore = suitabilityScore;
	}

	public int getSuitabilityScore() {
		return suitabilityScore;
	}

	/**
	 * Appends to this dataset a tuple in its schema, built from a tuple of another dataset:
	 * each attribute takes the value of the field with the same name, or "?" when the given
	 * tuple has no such attribute
	 *
	 * @param tuple the tuple of the other dataset
	 * @return the tuple appended as the last of this dataset
	 */
	public Tuple injectTuple(Tuple tuple) {
		ObjectArrayList<Field> fields = new ObjectArrayList<Field>();
		for (int i = 0; i < getAttributes().size(); i++) {
			String attribute = getAttributes().get(i);
			Field sameAttribute = tuple.getFields().stream().filter(f -> f.getKey().equals(attribute)).findFirst().orElse(null);
			fields.add(new Field(attribute, sameAttribute != null ? sameAttribute.getValue() : "?", i));
		}
		Tuple injected = new Tuple(fields, getDatasetSize() + 1, getDatasetSize());
		getTuples().add(injected);
		return injected;
	}

}
