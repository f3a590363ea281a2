package teltator.extension.schemabased;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collections;

import teltator.dataset.Column;
import teltator.dataset.Dataset;
import teltator.dataset.Field;
import teltator.dataset.RFD;

/**
 * Picks the candidate datasets whose RFDs can determine the attribute that is missing in the
 * original dataset.
 */
public class SchemaBasedSimilarityChecker {

	private Dataset originalDataset;

	private Field missingValueOD;

	public SchemaBasedSimilarityChecker(Dataset originalDataset, Field missingValueOD) {
		this.originalDataset = originalDataset;
		this.missingValueOD = missingValueOD;
	}

	/**
	 * The break adds each dataset at most once, and input order is kept. An empty input gives an
	 * empty list.
	 */
	public ObjectArrayList<Dataset> selectElegibleDatasets(ObjectArrayList<Dataset> candidateDatasets) {
		ObjectArrayList<Dataset> schemaCompliantDatasets = new ObjectArrayList<Dataset>();
		
		// a dataset is eligible if at least one of its RFDs has the missing attribute as RHS
		for (Dataset cd : candidateDatasets) {
			for (RFD rfdcd : cd.getNonKeyRfds()) {
				if (evaluateEligibility(rfdcd)) {
					schemaCompliantDatasets.add(cd);
					break;
				}
			}
		}
		return schemaCompliantDatasets;
	}

	/**
	 * Scores each dataset by the number of its attributes that the original dataset also has.
	 * Each scored dataset gets its own copies of the tuple list and of the non-key rfd list, so
	 * that injecting a tuple or removing key rfds leaves the given dataset as it was.
	 *
	 * @param list the datasets to rank
	 * @return the scored datasets, highest score first
	 */
	public ObjectArrayList<ScoredDataset> rankDatasetsBySuitability(ObjectArrayList<Dataset> list) {
		ObjectArrayList<ScoredDataset> scoredDatasets = new ObjectArrayList<ScoredDataset>();
		for (Dataset cd : list) {
			int suitabilityScore = 0;
			for (String attribute : cd.getAttributes()) {
				if (originalDataset.getAttributes().contains(attribute))
					suitabilityScore++;
			}
			scoredDatasets.add(new ScoredDataset(cd.getName(), cd.getTuples().clone(), cd.getNonKeyRfds().clone(), cd.getColumnTypes(),
					cd.getKeyRfds(), cd.getAttributesRFDs(), suitabilityScore, cd.getRfdMaxThreshold()));
		}
		Collections.sort(scoredDatasets, new SuitabilityScoreComparator());
		return scoredDatasets;
	}


	/**
	 * Matches by name only: the RHS column name must equal the missing field's key exactly, case
	 * included.
	 */
	private boolean evaluateEligibility(RFD rfdcd) {
		Column rhs = rfdcd.getRHS();
		return rhs.getName().equals(missingValueOD.getKey());
	}

}
