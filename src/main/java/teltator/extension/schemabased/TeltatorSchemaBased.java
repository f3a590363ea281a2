package teltator.extension.schemabased;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.FileNotFoundException;

import teltator.baseline.Teltator;
import teltator.dataset.Dataset;
import teltator.dataset.Tuple;

/**
 * Teltator variant that also holds other datasets that could serve as sources for imputing the
 * target dataset's missing values.
 */
public class TeltatorSchemaBased extends Teltator {

	/** List of DataSet that could be used for imputation */
	private ObjectArrayList<Dataset> plausibleDatasets;
	
	/**
	 * The list is stored by reference, so later changes by the caller are visible here.
	 */
	public TeltatorSchemaBased(Dataset dataset, ObjectArrayList<Dataset> plausibleDatasets) throws FileNotFoundException {
		super(dataset);
		this.plausibleDatasets = plausibleDatasets;
	}
	
	public ObjectArrayList<Dataset> getPlausibleDatasets() {
		return plausibleDatasets;
	}

	@Override
	public boolean imputeNullTuple(Tuple tuple) {
		throw new Error("Unresolved compilation problems: \n\tThe method imputeMVThroughCandidateSet(Tuple, ObjectArrayList<CandidateTuple>, ObjectArrayList<ViolatedCandidateTuple>) in the type Teltator is not applicable for the arguments (Tuple, ObjectArrayList<CandidateTuple>)\n\tThe method removeKeyRfds(String) in the type Teltator is not applicable for the arguments ()\n");
	}

}
