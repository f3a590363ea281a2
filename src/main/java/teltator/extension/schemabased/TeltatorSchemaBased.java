package teltator.extension.schemabased;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.FileNotFoundException;

import teltator.baseline.Teltator;
import teltator.dataset.Dataset;
import teltator.dataset.Field;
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

	/**
	 * Imputes the tuple as the baseline does, then fills each cell still missing from the
	 * plausible datasets whose RFDs determine its attribute, the most suitable first: the tuple
	 * is injected in the dataset and imputed there by a baseline {@link Teltator}
	 * @param tuple the tuple with missing values
	 * @return true if at least one cell has been imputed
	 */
	@Override
	public boolean imputeNullTuple(Tuple tuple) {
		boolean atLeastOneImputed = super.imputeNullTuple(tuple);
		for (Field missingValue : tuple.getMissingFields()) {
			// skip the cells the dataset's own rfds already filled
			if (!tuple.getFields().get(missingValue.getFieldIndex()).getValue().equals("?"))
				continue;
			SchemaBasedSimilarityChecker checker = new SchemaBasedSimilarityChecker(getDataset(), missingValue);
			for (ScoredDataset scoredDataset : checker.rankDatasetsBySuitability(checker.selectElegibleDatasets(plausibleDatasets))) {
				Tuple injectedTuple = scoredDataset.injectTuple(tuple);
				// the injected tuple follows the scored dataset's attribute order
				int injectedIndex = scoredDataset.getAttributes().indexOf(missingValue.getKey());
				// the only missing value to impute in the scored dataset is this one
				ObjectArrayList<Field> missingFields = new ObjectArrayList<Field>();
				missingFields.add(injectedTuple.getFields().get(injectedIndex));
				injectedTuple.setMissingFields(missingFields);
				injectedTuple.setMissingFieldsCount(1);
				try {
					Teltator teltator = new Teltator(scoredDataset);
					teltator.removeKeyRfds(scoredDataset.getName());
					teltator.createMapOnRHS();
					if (teltator.imputeNullTuple(injectedTuple)) {
						String value = injectedTuple.getFields().get(injectedIndex).getValue();
						tuple.getFields().set(missingValue.getFieldIndex(), new Field(missingValue.getKey(), value, missingValue.getFieldIndex()));
						updatePattern(tuple.getRow());
						notImputedMissingValues--;
						atLeastOneImputed = true;
						break;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return atLeastOneImputed;
	}

}
