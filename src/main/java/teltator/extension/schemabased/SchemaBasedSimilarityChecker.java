package teltator.extension.schemabased;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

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

	public ObjectArrayList<ScoredDataset> rankDatasetsBySuitability(ObjectArrayList<Dataset> list) {
		throw new Error("Unresolved compilation problems: \n\tThe constructor ScoredDataset(String, ObjectArrayList<Tuple>, ObjectArrayList<RFD>, ObjectArrayList<String>, int, double) is undefined\n\tThe constructor ScoredDataset(String, ObjectArrayList<Tuple>, ObjectArrayList<RFD>, String[], ObjectArrayList<String>, int, double) is undefined\n\tThe constructor ScoredDataset(String, ObjectArrayList<Tuple>, ObjectArrayList<RFD>, String[], ObjectArrayList<RFD>, ObjectArrayList<String>, int, double) is undefined\n");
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
