/*
 * Imputes missing values ("?") in a dataset's tuples by scoring other tuples against per-attribute
 * matrices of RFD thresholds and copying the value of the best-scoring donor. The pipeline has
 * four stages, and imputeNullTuple needs all of their maps. First, computeAllPatterns or
 * computeOptimizedAllPatterns caches distance patterns. Then createAttributeDistancePatterns or
 * createPruningMap fills patternsForVerification, and createRFDsMatrices fills rfdMatrices. A
 * distance pattern holds one distance per attribute for a pair of rows: -1 where either value is
 * missing, and the sentinel (maximum threshold + 1) × type factor where the distance is past the
 * maximum. Each imputation calls updatePattern, which recomputes or drops the cached patterns of
 * pairs that involve the filled row and records any newly exposed conflicting pairs.
 */
package teltator.extension.attention;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;

import teltator.baseline.Teltator;
import teltator.dataset.CandidateTuple;
import teltator.dataset.Column;
import teltator.dataset.Dataset;
import teltator.dataset.Field;
import teltator.dataset.RFD;
import teltator.dataset.Tuple;
import teltator.utils.LevensteinDistance;

public class TeltatorAttentionMatrix extends Teltator {
	/**
	 * Static, so one count is shared by all instances; imputeMVThroughCandidateSet increments it
	 * when its loop ends with the violation flag set.
	 */
	public static int notImputedCauseOfViolation = 0;
	/**
	 * RHS attribute name → cluster threshold key → matrix of attributes by the RFDs of that
	 * cluster, filled by createRFDsThresholdMatrix.
	 */
	protected Object2ObjectLinkedOpenHashMap<String, Map<Double, Double[][]>> rfdThresholdMatrix;
	/**
	 * RHS attribute name → one matrix with rows in dataset attribute order and one column per RFD,
	 * up to the limit given to createRFDsMatrices; imputeNullTuple looks it up by the missing
	 * field's key.
	 */
	protected Object2ObjectLinkedOpenHashMap<String, Double[][]> rfdMatrices;
	/**
	 * Attribute → row of a tuple missing that attribute → RFD → rows paired with it. For these
	 * pairs the other LHS attributes agree and the RHS differs beyond its threshold, so filling
	 * the attribute within the LHS threshold would break the RFD. Read by isFaultless and by the
	 * donor filter.
	 */
	protected Object2ObjectLinkedOpenHashMap<String, Object2ObjectLinkedOpenHashMap<Integer, Map<RFD, IntArrayList> >> patternsForVerification;
	/**
	 * Pair key "rowA-rowB" → number of attributes missing in either tuple of the pair;
	 * updatePattern decrements it and drops the pair at zero.
	 */
	protected Object2IntLinkedOpenHashMap<String> distancePatternsNumberMVs;
	public TeltatorAttentionMatrix(Dataset dataset) throws FileNotFoundException {
		super(dataset);
	}
	
	/**
	 * For every RHS attribute and every threshold cluster of its RFDs, builds a matrix with one
	 * row per dataset attribute and one column per RFD in list order. A cell holds the RFD's LHS
	 * threshold for that attribute, or -1.0 for the RHS attribute. Otherwise it holds the
	 * dataset's maximum threshold scaled by a column type code. The result replaces
	 * rfdThresholdMatrix and is also returned.
	 */
	public Object2ObjectLinkedOpenHashMap<String, Map<Double, Double[][]>> createRFDsThresholdMatrix() {
		rfdThresholdMatrix = new Object2ObjectLinkedOpenHashMap<String, Map<Double, Double[][]>>();
		for (Entry<String, Map<Double, ArrayList<RFD>>> rfds : rfdForRHS.entrySet()) {
			Map<Double, Double[][]> matrixForRHSThreshold = new Object2ObjectLinkedOpenHashMap<Double, Double[][]>();
			Map<Double, ArrayList<RFD>> rfdsMap = rfds.getValue();
			for (Entry<Double, ArrayList<RFD>> rfdsInCluster : rfdsMap.entrySet()) {
				// i indexes both the matrix row and getColumnTypes(), so the column types must
				// follow the order of getAttributes().
				int rows = super.getDataset().getAttributes().size(); //r = attributes
				int columns = rfdsInCluster.getValue().size(); //c = rfds in a cluster threshold
				Double[][] matrix = new Double[rows][columns];
				int i = 0; //i = row
				int j = 0; //j = column
				for (RFD rfd : rfdsInCluster.getValue()) {
					for (String attribute : super.getDataset().getAttributes()) {
						// Membership is tested with a probe Column carrying only the attribute
						// name (threshold 0.0, index 0); the inner loop then finds the real LHS
						// column by name to read its threshold.
						if (rfd.getLHS().contains(new Column(attribute, 0.0, 0, null))) {
							for(Column lhsCol : rfd.getLHS()) {
								if (lhsCol.getName().equals(attribute)) {
									matrix[i][j] = lhsCol.getThreshold();
									break;
								}
							}
						} else if (attribute.equals(rfd.getRHS().getName())) {
							matrix[i][j] = -1.0;
						} else {
							// Scale codes here are "X" ×10, "L" ×100, "M" ÷10, "MM" ÷100, and
							// anything else unscaled; e.g. maximum threshold 3 on an "L" column
							// gives 300. These codes and factors differ from the "L"/"XL"/"S"/"XS"
							// ones used by the other methods of this class.
							double rfdMaxThreshold;
							if (getDataset().getColumnTypes()[i].equals("X") ) {
								rfdMaxThreshold = getDataset().getRfdMaxThreshold() * 10;
							} else if(getDataset().getColumnTypes()[i].equals("L")){
								rfdMaxThreshold = getDataset().getRfdMaxThreshold() * 100;
							}else if(getDataset().getColumnTypes()[i].equals("M")){
								rfdMaxThreshold = getDataset().getRfdMaxThreshold() / 10;
							}else if(getDataset().getColumnTypes()[i].equals("MM")){
								rfdMaxThreshold = getDataset().getRfdMaxThreshold() / 100;
							} else {
								rfdMaxThreshold = getDataset().getRfdMaxThreshold();
							}
							matrix[i][j] = rfdMaxThreshold;
						}
						i++;
					}
					// Resetting i makes the next RFD's column start again at the first attribute
					// row.
					i=0;
					j++;
				}
				matrixForRHSThreshold.put(rfdsInCluster.getKey(), matrix);
			}
			rfdThresholdMatrix.put(rfds.getKey(), matrixForRHSThreshold);
		}
		return rfdThresholdMatrix;
	}

	
	/**
	 * Builds one matrix per RHS attribute by laying its RFDs out as columns, taking clusters in
	 * ascending threshold-key order and RFDs in list order. It stops when maxColumns columns are
	 * filled or the RFDs run out. Example: clusters {2.0: [c], 1.0: [a, b]} give columns a, b with
	 * maxColumns 2, and a, b, c with maxColumns 5.
	 */
	public Object2ObjectLinkedOpenHashMap<String, Double[][]> createRFDsMatrices(int maxColumns) {
		rfdMatrices = new Object2ObjectLinkedOpenHashMap<String, Double[][]>();
		for (Entry<String, Map<Double, ArrayList<RFD>>> rfds : rfdForRHS.entrySet()) {
			Map<Double, ArrayList<RFD>> rfdsMap = rfds.getValue();
			ArrayList<Double> sortedKeys = new ArrayList<Double>(rfdsMap.keySet());
			Collections.sort(sortedKeys);
			
			// actualColumns becomes min(total RFDs over all clusters, maxColumns); with no RFDs or
			// maxColumns 0 the matrix has no columns and the while loop does not run.
			int actualColumns = 0;
			int maxSize = 0; 
			for(ArrayList<RFD> cluster : rfds.getValue().values()) {
				maxSize = maxSize + cluster.size();
			}
			
			if(maxSize < maxColumns) {
				actualColumns = maxSize;
			} else {
				actualColumns = maxColumns;
			}
			
			int rows = super.getDataset().getAttributes().size(); //r = attributes
		
			
			Double[][] matrix = new Double[rows][actualColumns];
			int j = 0;
			// actualColumns never exceeds the RFD total, so one pass over the sorted clusters
			// fills every column and the while body runs once.
			while(j<actualColumns) {
				searchDoubleCluster:
				for(Double d : sortedKeys) {
					ArrayList<RFD> rfdsInCluster = rfdsMap.get(d);
					int i = 0; //i = row
					for(RFD rfd : rfdsInCluster) {
						if(j<actualColumns) {
							for (String attribute : super.getDataset().getAttributes()) {
								double multiplicationFactor;
								// Type factors used by the rest of this class: "L" ×10, "XL" ×100,
								// "S" ×0.1, "XS" ×0.01, others ×1. The float literals widen to the
								// same double wherever they are assigned or compared, so the later
								// == tests on them match.
								if(getDataset().getColumnTypes()[i].equals("L")){
									multiplicationFactor = 10;
								}else if(getDataset().getColumnTypes()[i].equals("XL")){
									multiplicationFactor = 100;
								}else if(getDataset().getColumnTypes()[i].equals("S")){
									multiplicationFactor = 0.1f;
								}else if(getDataset().getColumnTypes()[i].equals("XS")){
									multiplicationFactor = 0.01f;
								} else {
									multiplicationFactor = 1;
								}

								if (rfd.getLHS().contains(new Column(attribute, 0.0, 0, null))) {
									for(Column lhsCol : rfd.getLHS()) {
										if (lhsCol.getName().equals(attribute)) {
											matrix[i][j] = lhsCol.getThreshold();
											break;
										}
									}
								} else if (attribute.equals(rfd.getRHS().getName())) {
									matrix[i][j] = -1.0;
								} else {
									// Cells for attributes on neither side get the sentinel
									// (maximum threshold + 1) × factor, e.g. 4.0 for maximum 3 and
									// factor 1. vectorMinusMatrix recognises these cells by exact
									// equality with the same expression, so the two must stay in
									// step.
									matrix[i][j] = (super.getDataset().getRfdMaxThreshold() + 1) * multiplicationFactor;
								}
								i++;
							}
							i=0;
							j++;
						} else {
							break;
						}
					}
					// Leaves the scan over clusters once the last column is written; the inner
					// break only leaves the current cluster.
					if(j>= actualColumns) {
						break searchDoubleCluster;
					}
				}
			}
			
			rfdMatrices.put(rfds.getKey(), matrix);
		}
		return rfdMatrices;
	}
	
	public Object2ObjectLinkedOpenHashMap<String, Double[][]> getRfdMatrices() {
		return rfdMatrices;
	}

	public void setRfdMatrices(Object2ObjectLinkedOpenHashMap<String, Double[][]> rfdMatrices) {
		this.rfdMatrices = rfdMatrices;
	}
	
	/**
	 * For each missing field, scores donors with the matrix of the RFDs whose RHS is that field's
	 * attribute and copies the best donor's value without an RFD check. Fields with no matrix, or
	 * with no donor scoring above zero, are added to notImputedMissingValues. Returns true when at
	 * least one field was filled.
	 */
	@Override
	public boolean imputeNullTuple(Tuple nullTuple) {
		ObjectArrayList<Field> nullFields = nullTuple.getMissingFields();
		boolean atLeastOneImputed = false;
		for(Field missingValue : nullFields) {
			boolean filled = false;
			if(rfdMatrices.get(missingValue.getKey()) != null) {
				Double[][] matrix = rfdMatrices.get(missingValue.getKey());
				// Progress output: one dot per missing field that has a matrix.
				System.out.print(".");
				CandidateTuple theCandidate = getTheCandidateForFieldWithMatrix(nullTuple, matrix, missingValue);
				if(theCandidate != null) {
					filled = imputeMVWithNoVerification(nullTuple, theCandidate);
				}
					// filled can be true only when a donor was found, since
					// imputeMVWithNoVerification always returns true.
					if (filled) {
						atLeastOneImputed = true;
					}
				} 
			
			if(!filled) {
				this.notImputedMissingValues++;
			}
		}
		return atLeastOneImputed;
	}
	
	/*
	 * Fill the MV with the first usable value in the candidate set.
	 */
	protected boolean imputeMVThroughCandidateSet(Tuple nullTuple, ObjectArrayList<CandidateTuple> candidateTupleSet) {
		boolean causedViolation = false;
		for(CandidateTuple candidateTuple : candidateTupleSet) {
			causedViolation = false;
			// Candidates are tried in list order; one is passed over when getCareAbout() is false
			// or its own value for the field is "?".
			if(candidateTuple.getCareAbout() && !candidateTuple.getFields().get(candidateTuple.getFieldIndex()).getValue().equals("?")) {
				int indexFieldToPopulate =  candidateTuple.getFieldIndex();
				nullTuple.getFields().set(indexFieldToPopulate, candidateTuple.getFields().get(indexFieldToPopulate));
				double value = isFaultless(candidateTuple.getFields().get(indexFieldToPopulate), nullTuple);
				// A result of -1 means no conflicting row listed for this tuple lies within the
				// attribute's LHS threshold of the tried value. The value stays, the pair patterns
				// are refreshed, and the search stops.
				if(value == -1){
					super.updatePattern(nullTuple.getRow());
					return true;
				} else {
					causedViolation = true;
					// On a conflict the slot gets a fresh "?" Field with the candidate field's key
					// and index, and the next candidate is tried.
					nullTuple.getFields().set(indexFieldToPopulate, new Field(candidateTuple.getFields().get(indexFieldToPopulate).getKey(), "?", candidateTuple.getFieldIndex()));
				}
			}
		}
		if(causedViolation){
			this.notImputedCauseOfViolation++;
		}
		return false;
	}
	
	/**
	 * Copies the candidate's field at the missing index straight into the null tuple, refreshes
	 * the affected pair patterns and always reports success.
	 */
	protected boolean imputeMVWithNoVerification(Tuple nullTuple, CandidateTuple candidateTuple) {
		int indexFieldToPopulate =  candidateTuple.getFieldIndex();
		nullTuple.getFields().set(indexFieldToPopulate, candidateTuple.getFields().get(indexFieldToPopulate));
		updatePattern(nullTuple.getRow());
		return true;
	}
	
	
	/**
	 * For every cached pair that includes the filled row, decrements the pair's missing-value
	 * count. At zero the pair leaves both maps. Otherwise its pattern is recomputed from the
	 * current tuple values and checked for newly exposed conflicts.
	 */
	@Override
	protected void updatePattern(int rowTuplePopulated) {
		ObjectBidirectionalIterator<Entry<String, Double[]>> i = distancePatterns.entrySet().iterator();
		while(i.hasNext()) {
			Entry<String, Double[]> entryPattern = i.next();
			// Matching on row + "-" and "-" + row keeps row 1 from matching keys such as "12-3" or
			// "3-21".
			if (entryPattern.getKey().startsWith(rowTuplePopulated+"-") || entryPattern.getKey().endsWith("-"+rowTuplePopulated)) {
				// A key with no stored count, such as a pair cached by the candidate search, reads
				// as fastutil's default 0. Count - 1 is then -1, so neither branch runs and the
				// pattern is left as it was.
				int numberMVs = distancePatternsNumberMVs.getInt(entryPattern.getKey());
				if(numberMVs-1 == 0) {
					distancePatternsNumberMVs.removeInt(entryPattern.getKey());
					// Removal goes through the iterator so the entry set being walked is not
					// modified behind it.
					i.remove();
				} else if(numberMVs-1 > 0) {
					String[] indexPattern = entryPattern.getKey().split("-");
					// Row numbers in the key are one above the positions getTuple takes, hence the
					// -1.
					Double[] newPattern = calculatePattern(getDataset().getTuple(Integer.parseInt(indexPattern[0])-1), getDataset().getTuple(Integer.parseInt(indexPattern[1])-1));
					distancePatterns.put(entryPattern.getKey(), newPattern);
					distancePatternsNumberMVs.put(entryPattern.getKey(), numberMVs - 1);
					
					evaluatePotentialEvaluationPattern(entryPattern.getKey(), newPattern);
				}
			}
		}
	}
	
	/**
	 * For one recomputed pair, re-runs the conflict test of createAttributeDistancePatterns on
	 * every attribute. Where the pair now qualifies, it is added to patternsForVerification in
	 * both directions. Needs patternsForVerification to hold a map for every attribute.
	 */
	private void evaluatePotentialEvaluationPattern(String key, Double[] newPattern) {
		for(int i=0; i<getDataset().getAttributes().size(); i++) {
			String attribute = getDataset().getAttributes().get(i);
			Object2ObjectLinkedOpenHashMap<Integer, Map<RFD, IntArrayList>> patternsForATuple;
			patternsForATuple = patternsForVerification.get(attribute);
			int indexFirstTuple = Integer.parseInt(key.substring(0,key.indexOf('-')));
			int indexSecondTuple = Integer.parseInt(key.substring(key.indexOf('-')+1));
			
			for(RFD phi : getDataset().getNonKeyRfds()) {
				if(phi.getLHS().contains(new Column(attribute, 0.0, 0, null))) {
					boolean rfdsGetsInvalidated = false;
					// Only an attribute still missing in this pair (-1) can be recorded. The pair
					// is listed when every other LHS attribute of phi is known and within its
					// threshold and the RHS distance is known and above its threshold. Filling the
					// attribute within threshold would then break phi.
					if(newPattern[i] == -1) {
						for(Column lhsAttribute : phi.getLHS()) {
							if(!lhsAttribute.getName().equals(attribute)) {
								if(newPattern[lhsAttribute.getIndex()] == -1) {
									rfdsGetsInvalidated = true;
									break;
								} else if(newPattern[lhsAttribute.getIndex()] != -1 && newPattern[lhsAttribute.getIndex()] > lhsAttribute.getThreshold()) {
									rfdsGetsInvalidated = true;
									break;
								}
							}
						}
						if(!rfdsGetsInvalidated && newPattern[phi.getRHS().getIndex()] != -1 && newPattern[phi.getRHS().getIndex()] > phi.getRHS().getThreshold()) {
							// The pair is stored symmetrically, second row under the first and
							// first under the second, so a lookup from either tuple finds it.
							if(patternsForATuple.containsKey(indexFirstTuple)) {
								Map<RFD, IntArrayList> RFDWithPatterns = patternsForATuple.get(indexFirstTuple);
								if(RFDWithPatterns.containsKey(phi)) {
									IntArrayList patterns = RFDWithPatterns.get(phi);
									patterns.add(indexSecondTuple);
									RFDWithPatterns.put(phi, patterns);
									patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
								} else {
									IntArrayList patterns = new IntArrayList();
									patterns.add(indexSecondTuple);
									RFDWithPatterns.put(phi, patterns);
									patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
								}
							} else {
								Map<RFD, IntArrayList> RFDWithPatterns = new Object2ObjectLinkedOpenHashMap<RFD, IntArrayList>();
								IntArrayList patterns = new IntArrayList(); 
								patterns.add(indexSecondTuple);
								RFDWithPatterns.put(phi, patterns);
								patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
							}
							
							if(patternsForATuple.containsKey(indexSecondTuple)) {
								Map<RFD, IntArrayList> RFDWithPatterns = patternsForATuple.get(indexSecondTuple);
								if(RFDWithPatterns.containsKey(phi)) {
									IntArrayList patterns = RFDWithPatterns.get(phi);
									patterns.add(indexFirstTuple);
									RFDWithPatterns.put(phi, patterns);
									patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
								} else {
									IntArrayList patterns = new IntArrayList();
									patterns.add(indexFirstTuple);
									RFDWithPatterns.put(phi, patterns);
									patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
								}
							} else {
								Map<RFD, IntArrayList> RFDWithPatterns = new Object2ObjectLinkedOpenHashMap<RFD, IntArrayList>();
								IntArrayList patterns = new IntArrayList(); 
								patterns.add(indexFirstTuple);
								RFDWithPatterns.put(phi, patterns);
								patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
							}
						}
					}
				}
			}
			patternsForVerification.put(attribute, patternsForATuple);
		}
		
	}


	/**
	 * Collects every tuple not missing this field, scored by its best per-RFD value from
	 * vectorMinusMatrix, and keeps scores above zero. The pair pattern is read from the cache
	 * under either key order. When absent it is computed and cached under "nullRow-candidateRow"
	 * without a missing-value count.
	 */
	private ObjectArrayList<CandidateTuple> getCandidatesForFieldWithMatrix(Tuple nullTuple, Double[][] matrix, Field missingValue){
		ObjectArrayList<CandidateTuple> candidateTuples = new ObjectArrayList<CandidateTuple>();
		for (int x = 0; x < super.getDataset().getDatasetSize(); x++) {
			Tuple candidateTuple = super.getDataset().getTuple(x);
			
			// A null missing-field list is treated as having no missing fields, so such a tuple is
			// a candidate.
			if(candidateTuple.getMissingFields() == null || !candidateTuple.getMissingFields().contains(missingValue)) {
				
				String tupleRowPair = nullTuple.getRow() + "-" + candidateTuple.getRow();
				Double[] pattern = distancePatterns.get(tupleRowPair);
				
				if(pattern == null) {
					String tupleRowPairInv = candidateTuple.getRow() + "-" + nullTuple.getRow();
					pattern = distancePatterns.get(tupleRowPairInv);
					if(pattern == null) {
						pattern = calculatePattern(nullTuple, candidateTuple);
						distancePatterns.put(tupleRowPair, pattern);
					}
				}
				Double[] resultingVector = vectorMinusMatrix(matrix, pattern, nullTuple);
				double similarityIndex = computeSimilarityMax(resultingVector);
				if(similarityIndex > 0) {
					// The candidate records the missing field's index, so the value later copied
					// is the donor's own value for that attribute.
					CandidateTuple fullCandidate = new CandidateTuple(candidateTuple.getFields(), similarityIndex, missingValue.getFieldIndex(), candidateTuple.getRow(), null, candidateTuple.getIndex());
					candidateTuples.add(fullCandidate);
				}
			}
		}
		if(tupleWithNullValue.containsKey(nullTuple.getRow())) {
			ArrayList<Integer> temp = tupleWithNullValue.get(nullTuple.getRow());
			tupleWithNullValue.put(nullTuple.getRow(), temp);
		}
		return candidateTuples;
	}
	
	/**
	 * Runs the same search as getCandidatesForFieldWithMatrix with two differences: rows listed
	 * against the null tuple in patternsForVerification under any RFD are excluded before scoring,
	 * and scores come from computeSimilarityIndex. Candidates are ordered with
	 * AttentionSimilarityComparator and the first is returned, or null when none scored above
	 * zero.
	 */
	private CandidateTuple getTheCandidateForFieldWithMatrix(Tuple nullTuple, Double[][] matrix, Field missingValue){
		ObjectArrayList<CandidateTuple> candidateTuples = new ObjectArrayList<CandidateTuple>();
		for (int x = 0; x < super.getDataset().getDatasetSize(); x++) {
			Tuple candidateTuple = super.getDataset().getTuple(x);
			
			if(candidateTuple.getMissingFields() == null || !candidateTuple.getMissingFields().contains(missingValue)) {
				boolean isCandidateValid = true;
				// patternsForVerification must have an entry for this attribute key, or the
				// chained lookup fails.
				if(patternsForVerification.get(missingValue.getKey()).get(nullTuple.getRow()) != null) {
					forCanPatterns:
					for(Entry<RFD, IntArrayList> patternCell : patternsForVerification.get(missingValue.getKey()).get(nullTuple.getRow()).entrySet()) {
						// Copying a listed row's own value makes the pair's distance on this
						// attribute 0, inside any LHS threshold, so the recorded RFD would be
						// broken; one listing is enough to reject the donor.
						if(patternCell.getValue().contains(candidateTuple.getRow())) {
							isCandidateValid = false;
							break forCanPatterns;
						}
					}
				}
				if(isCandidateValid) {
					String tupleRowPair = nullTuple.getRow() + "-" + candidateTuple.getRow();
					Double[] pattern = distancePatterns.get(tupleRowPair);
					
					if(pattern == null) {
						String tupleRowPairInv = candidateTuple.getRow() + "-" + nullTuple.getRow();
						pattern = distancePatterns.get(tupleRowPairInv);
						if(pattern == null) {
							pattern = calculatePattern(nullTuple, candidateTuple);
							distancePatterns.put(tupleRowPair, pattern);
						}
					}
					Double[] resultingVector = vectorMinusMatrix(matrix, pattern, nullTuple);
					double similarityIndex = computeSimilarityIndex(resultingVector);
					if(similarityIndex > 0) {
						CandidateTuple fullCandidate = new CandidateTuple(candidateTuple.getFields(), similarityIndex, missingValue.getFieldIndex(), candidateTuple.getRow(), null, candidateTuple.getIndex());
						candidateTuples.add(fullCandidate);
					}
				}
			}
		}
		Collections.sort(candidateTuples, new AttentionSimilarityComparator());
		if(candidateTuples.size()>0) {
			return candidateTuples.get(0);
		}
		return null;
	}
	
	/**
	 * Combines per-RFD scores as the best score plus the mean of the others. Example: [0.5, 0.8,
	 * 0.2] gives max 0.8, others summing to 0.7, 0.7 / 2 = 0.35, total 1.15. A single element
	 * scores double itself; an empty vector scores -1, which the callers' > 0 filter rejects.
	 */
	private double computeSimilarityIndex(Double[] resultingVector) {
		double max = 0;
		double avg = 0;
		if(resultingVector.length>1) {
			// NaN reaches here from a column with no LHS terms (0 / 0 in vectorMinusMatrix); it is
			// overwritten with 0.0 in the caller's array before comparing.
			if(Double.isNaN(resultingVector[0])) {
				resultingVector[0] = 0.0;
			} else if(Double.isNaN(resultingVector[1])) {
				resultingVector[1] = 0.0;
			}
			if (resultingVector[0] >= resultingVector[1]) {
				max = resultingVector[0];
				avg = resultingVector[1];
			} else {
				max = resultingVector[1];
				avg = resultingVector[0];
			}
			for(int i=2;i<resultingVector.length;i++) {
				if(Double.isNaN(resultingVector[i])) {
					resultingVector[i] = 0.0;
				}
				if(resultingVector[i] > max) {
					// When a new maximum appears, the old maximum moves into the running total of
					// the others.
					avg += max;
					max = resultingVector[i];
				} else {
					avg += resultingVector[i];
				}
			}
			return max + (avg / (resultingVector.length-1));
		} else if(resultingVector.length > 0) {
			return 2*resultingVector[0];
		} else {
			return -1;
		}
	}
	
	/**
	 * Scores a candidate by its single best per-RFD value; one element is doubled, and an empty
	 * vector gives -1.
	 */
	private double computeSimilarityMax(Double[] resultingVector) {
		if(resultingVector.length>1) {
			double max = resultingVector[0];
			if (resultingVector[0] >= resultingVector[1]) {
				max = resultingVector[0];
			}
			for(int i=1;i<resultingVector.length;i++) {
				if(resultingVector[i] > max) {
					max = resultingVector[i];
				}
			}

			return max;
		} else if(resultingVector.length > 0) {
			return 2*resultingVector[0];
		} else {
			return -1;
		}
	}
	
	/**
	 * Plain total of the scores; an empty vector gives 0.
	 */
	private double computeSimilaritySum(Double[] resultingVector) {
		double sum = 0;
		if(resultingVector.length>0) {
			for(int i=0;i<resultingVector.length;i++) {
				sum += resultingVector[i];
			}
			return sum;
		} else {
			return sum;
		}
	}
	
	/**
	 * Mean of the scores for two or more elements, with the same single-element and empty cases as
	 * the other scorers.
	 */
	private double computeSimilarityAvg(Double[] resultingVector) {
		double avg = 0;
		if(resultingVector.length>1) {
			for(int i=0;i<resultingVector.length;i++) {
				avg += resultingVector[i];
			}
			return avg / resultingVector.length;
		} else if(resultingVector.length > 0) {
			return 2*resultingVector[0];
		} else {
			return -1;
		}
	}


	public Object2ObjectLinkedOpenHashMap<String, Map<Double, Double[][]>> getRfdThresholdMatrix() {
		return rfdThresholdMatrix;
	}

	/**
	 * Turns one distance pattern into a score per matrix column, that is per RFD. An LHS attribute
	 * within threshold adds (threshold − distance) / threshold and is counted; a known non-LHS
	 * attribute adds (sentinel − distance) / sentinel² uncounted. The column scores sum / count,
	 * or 0 if an LHS attribute is missing or beyond threshold. Example: maximum 3, so sentinel 4;
	 * A threshold 2, distance 1; B threshold 0, distance 0; non-LHS D distance 2. Score = (0.5 + 1
	 * + 2/16) / 2 = 0.8125.
	 */
	private Double[] vectorMinusMatrix(Double[][] matrix, Double[] patternVector, Tuple nullTuple) {
		// matrix[0] assumes at least one attribute row.
		Double[] result = new Double[matrix[0].length];
		for(int column=0; column<matrix[0].length; column++) {
			
			double sum = 0;
			double attributePresentOnLHS = 0; 
			for(int row=0; row<matrix.length;row++) {
				if(matrix[row][column] == -1) { //skip the "RHS" attribute
					continue;
				} else {
					double multiplicationFactor;
					if(getDataset().getColumnTypes()[row].equals("L")){
						multiplicationFactor = 10;
					} else if(getDataset().getColumnTypes()[row].equals("XL")){
						multiplicationFactor = 100;
					} else if(getDataset().getColumnTypes()[row].equals("S")){
						multiplicationFactor = 0.1f;
					} else if(getDataset().getColumnTypes()[row].equals("XS")){
						multiplicationFactor = 0.01f;
					} else {
						multiplicationFactor = 1;
					}
					
					// A non-LHS cell whose attribute is missing in the pair is skipped outright:
					// it neither adds nor counts.
					if(patternVector[row] != -1 || matrix[row][column] != (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor) {
						if(patternVector[row] == -1 && matrix[row][column] < (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor) {
							sum = -1;
							break;
						} else if((matrix[row][column] - patternVector[row]) >= 0 && matrix[row][column] < (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor) {
							// a threshold of 0 is met only by an exact match, which scores 1
							sum = sum + (matrix[row][column] == 0 ? 1 : (matrix[row][column] - patternVector[row]) / matrix[row][column]);
							attributePresentOnLHS = attributePresentOnLHS + 1;
						} else if((matrix[row][column] - patternVector[row]) >= 0 && matrix[row][column] == (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor) {
							sum = sum + ((matrix[row][column] - patternVector[row]) / (Math.pow((getDataset().getRfdMaxThreshold() +1) * multiplicationFactor, 2)));
						} else if((matrix[row][column] - patternVector[row]) < 0 && matrix[row][column] == (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor) {
							// A non-LHS distance above the sentinel, possible with uncapped
							// patterns from calculateNewPattern, adds nothing.
							sum = sum + 0;
						} else if((matrix[row][column] - patternVector[row]) < 0 && matrix[row][column] < (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor) {
							sum = -1;
							break;
						} else {
							System.out.println("SONO FINITO QUI DENTRO PERCH\ufffd");
							System.out.println("SULL'ATTRIBUTO: "+getDataset().getAttributes().get(row));
							System.out.println(matrix[row][column] + " - " + patternVector[row]);
							System.exit(0);
						}
					} else {
						continue;
					}
				}
			}
			// A column with no LHS terms gives 0 / 0 = NaN in the result, which
			// computeSimilarityIndex then checks for.
			if(sum == -1 || Double.isNaN(sum) || Double.isNaN(attributePresentOnLHS)) {
				result[column] = 0.0; 
			} else {
				result[column] = sum / attributePresentOnLHS;
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds the pattern cache from scratch. For every pair x < y of dataset positions it counts
	 * the attributes missing in either tuple. Only pairs with a count above zero are stored,
	 * pattern and count both, under "rowX-rowY". Pairs of complete tuples are left to be computed
	 * on demand by the candidate search.
	 */
	public void computeAllPatterns() {
		distancePatterns = new Object2ObjectLinkedOpenHashMap<String, Double[]>();
		distancePatternsNumberMVs = new Object2IntLinkedOpenHashMap<String>();
		System.out.println("COMPUTING PATTERNS");
		for (int x = 0; x < getDataset().getDatasetSize(); x++) {
			for (int y = x + 1; y < getDataset().getDatasetSize(); y++) {
				
				Tuple one = getDataset().getTuple(x);
				Tuple two = getDataset().getTuple(y);
				
				int numberMVs = 0;
				for(int i=0; i<one.getFields().size();i++) {
					if(one.getFields().get(i).getValue().equals("?") || two.getFields().get(i).getValue().equals("?")) {
						numberMVs++;
					}
				}
				if(numberMVs>0) {
					String tupleRowPair = one.getRow() + "-" + two.getRow();
					Double[] pattern = calculatePattern(one, two);
					distancePatterns.put(tupleRowPair, pattern);
					distancePatternsNumberMVs.put(tupleRowPair, numberMVs);
				}
				// The whole process exits with status 0 once the time since
				// MainTeltatorTwo.overallExecution exceeds MainTeltatorTwo.TWO_DAYS_IN_MILLIS; the
				// check runs after every pair.
				if((System.currentTimeMillis() - MainTeltatorTwo.overallExecution) > MainTeltatorTwo.TWO_DAYS_IN_MILLIS) {
					System.err.println("TIMELIMIT REACHED");
					System.exit(0);
				}
			}
		}
		System.out.println("PATTERNS COMPUTED");
	}
	
	/**
	 * Like computeAllPatterns, stores the kept patterns with their missing-value counts in
	 * distancePatterns. In newPatterns a pair is placed under the first tuple's row if that row has
	 * an entry. Otherwise it goes under the second's if present, or else under a new entry for the
	 * first.
	 */
	public void computeOptimizedAllPatterns() {
		// Unlike computeAllPatterns, distancePatterns is not cleared first, and the uncapped
		// calculateNewPattern is used, so a pair for which it returns null is skipped.
		Int2ObjectLinkedOpenHashMap<Int2ObjectLinkedOpenHashMap<Double[]>> newPatterns = new Int2ObjectLinkedOpenHashMap<Int2ObjectLinkedOpenHashMap<Double[]>>();
		distancePatternsNumberMVs = new Object2IntLinkedOpenHashMap<String>();
		int percentage = 0;
		System.out.println("COMPUTING OPTMIZED PATTERNS");
		for (int x = 0; x < getDataset().getDatasetSize(); x++) {
			for (int y = x + 1; y < getDataset().getDatasetSize(); y++) {
				
				Tuple one = getDataset().getTuple(x);
				Tuple two = getDataset().getTuple(y);
				
				int numberMVs = 0;
				for(int i=0; i<one.getFields().size();i++) {
					if(one.getFields().get(i).getValue().equals("?") || two.getFields().get(i).getValue().equals("?")) {
						numberMVs++;
					}
				}
				if(numberMVs>0) {
					Double[] pattern = calculateNewPattern(one, two);
					if(pattern != null) {
						String tupleRowPair = one.getRow() + "-" + two.getRow();
						distancePatterns.put(tupleRowPair, pattern);
						distancePatternsNumberMVs.put(tupleRowPair, numberMVs);
						if(newPatterns.containsKey(one.getRow())) {
							Int2ObjectLinkedOpenHashMap<Double[]> rowPatterns = newPatterns.get(one.getRow());
							rowPatterns.put(two.getRow(), pattern);
							newPatterns.put(one.getRow(), rowPatterns);
						} else if(newPatterns.containsKey(two.getRow())) {
							Int2ObjectLinkedOpenHashMap<Double[]> rowPatterns = newPatterns.get(two.getRow());
							rowPatterns.put(one.getRow(), pattern);
							newPatterns.put(two.getRow(), rowPatterns);
						} else {
							Int2ObjectLinkedOpenHashMap<Double[]> inserted = new Int2ObjectLinkedOpenHashMap<Double[]>();
							inserted.put(two.getRow(), pattern);
							newPatterns.put(one.getRow(), inserted);
						}
					}
				}
			}
			// Prints progress in steps of ten percent. With 50 tuples, x = 4 gives 5·10/50 = 1 >
			// 0, printing 10%; x = 9 gives 2 > 1, printing 20%. Integer division makes small
			// datasets jump several steps at once.
			if((x + 1) * 10 / getDataset().getDatasetSize() > percentage / 10) {
				percentage = (x + 1) * 10 / getDataset().getDatasetSize() * 10;
				System.out.println(percentage+"%");
			}
		}
		System.out.println("PATTERNS COMPUTED");
	}

	
	/**
	 * Computes a distance for each attribute of a pair. A "?" on either side gives -1. "B" columns
	 * give 0 when equal and the sentinel otherwise, "C" columns the gap between first characters,
	 * and others the gap between floored numbers. Numeric distances above maximum × factor are
	 * capped to the sentinel, e.g. 10.7 vs 4.2 with maximum 3 and factor 1 gives 6, stored as 4.
	 */
	protected Double[] calculatePattern(Tuple one, Tuple two) {
		Double[] pattern = new Double[one.getFields().size()];

		for(int i=0; i<one.getFields().size(); i++) {
			double multiplicationFactor;
			if(getDataset().getColumnTypes()[i].equals("L")){
				multiplicationFactor = 10;
			} else if(getDataset().getColumnTypes()[i].equals("XL")){
				multiplicationFactor = 100;
			} else if(getDataset().getColumnTypes()[i].equals("S")){
				multiplicationFactor = 0.1f;
			} else if(getDataset().getColumnTypes()[i].equals("XS")){
				multiplicationFactor = 0.01f;
			} else {
				multiplicationFactor = 1;
			}
			
			Field tuple1Field = one.getFields().get(i);
			Field tuple2Field = two.getFields().get(i);
			if(tuple1Field.getValue().equals("?") || tuple2Field.getValue().equals("?")) {
				pattern[i] = -1.0;
			} else {
				try {
					if(getDataset().getColumnTypes()[i].equals("B")){
						if(tuple1Field.getValue().equals(tuple2Field.getValue())){
							pattern[i] = 0.0;
						} else {
							pattern[i] = (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor;
						}
					} else if(getDataset().getColumnTypes()[i].equals("C")) {
						char t1 = tuple1Field.getValue().charAt(0);
						char t2 = tuple2Field.getValue().charAt(0);
						pattern[i] = ((double) Math.abs(t1 - t2));
					} else {
						// Both numbers are floored before subtracting, so 4.9 and 4.1 have
						// distance 0 and the result is whole before any rounding.
						double distance = ((int) Math.abs(Math.floor( Double.parseDouble( tuple1Field.getValue()) ) -  Math.floor(Double.parseDouble( tuple2Field.getValue()) ) ));
						if(multiplicationFactor == 0.1f) {
							distance = round(distance, 1);
						} else if(multiplicationFactor == 0.01f) {
							distance = round(distance, 2);
						} else if(multiplicationFactor == 1) {
							distance = Math.round(distance);
						}
						if(distance > getDataset().getRfdMaxThreshold() * multiplicationFactor) {
							distance = (getDataset().getRfdMaxThreshold() + 1) * multiplicationFactor;
						}
						pattern[i] = distance;
					}
				} catch(RuntimeException e) {
					int distance = LevensteinDistance.levenshtein3(tuple1Field.getValue(), tuple2Field.getValue(), Integer.MAX_VALUE);
					if(distance >= 0) {
						if(distance > getDataset().getRfdMaxThreshold() * multiplicationFactor) {
							pattern[i] = (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor;
						} else {
							pattern[i] = ((double) distance);
						}
					}
				}
			}
		}
		return pattern;
	}

	/*
	 * Returns null when no attribute distance is within the maximum threshold.
	 */
	protected Double[] calculateNewPattern(Tuple one, Tuple two) {
		// Distances are computed as in calculatePattern but are not capped at the sentinel, so
		// values above the maximum keep their size.
		Double[] pattern = new Double[one.getFields().size()];

		for(int i=0; i<one.getFields().size(); i++) {
			double multiplicationFactor;
			if(getDataset().getColumnTypes()[i].equals("L")){
				multiplicationFactor = 10;
			} else if(getDataset().getColumnTypes()[i].equals("XL")){
				multiplicationFactor = 100;
			} else if(getDataset().getColumnTypes()[i].equals("S")){
				multiplicationFactor = 0.1f;
			} else if(getDataset().getColumnTypes()[i].equals("XS")){
				multiplicationFactor = 0.01f;
			} else {
				multiplicationFactor = 1;
			}
			
			Field tuple1Field = one.getFields().get(i);
			Field tuple2Field = two.getFields().get(i);
			if(tuple1Field.getValue().equals("?") || tuple2Field.getValue().equals("?")) {
				pattern[i] = -1.0;
			} else {
				try {
					if(getDataset().getColumnTypes()[i].equals("B")){
						if(tuple1Field.getValue().equals(tuple2Field.getValue())){
							pattern[i] = 0.0;
						} else {
							pattern[i] = (getDataset().getRfdMaxThreshold() +1) * multiplicationFactor;
						}
					} else if(getDataset().getColumnTypes()[i].equals("C")) {
						char t1 = tuple1Field.getValue().charAt(0);
						char t2 = tuple2Field.getValue().charAt(0);
						pattern[i] = ((double) Math.abs(t1 - t2));
					} else {
						double distance = ((int) Math.abs(Math.floor( Double.parseDouble( tuple1Field.getValue()) ) -  Math.floor(Double.parseDouble( tuple2Field.getValue()) ) ));
						if(multiplicationFactor == 0.1f) {
							distance = round(distance, 1);
						} else if(multiplicationFactor == 0.01f) {
							distance = round(distance, 2);
						} else if(multiplicationFactor == 1) {
							distance = Math.round(distance);
						}
						pattern[i] = distance;
					}
				} catch(RuntimeException e) {
					int distance = LevensteinDistance.levenshtein3(tuple1Field.getValue(), tuple2Field.getValue(), Integer.MAX_VALUE);
					if(distance >= 0) {
						pattern[i] = ((double) distance);
					}
				}
			}
		}
		
		// The pair is kept as soon as one attribute is within maximum × factor; a missing
		// attribute's -1 also passes this test.
		for(int j=0; j<pattern.length; j++) {
			double multiplicationFactor;
			if(getDataset().getColumnTypes()[j].equals("L")){
				multiplicationFactor = 10;
			} else if(getDataset().getColumnTypes()[j].equals("XL")){
				multiplicationFactor = 100;
			} else if(getDataset().getColumnTypes()[j].equals("S")){
				multiplicationFactor = 0.1f;
			} else if(getDataset().getColumnTypes()[j].equals("XS")){
				multiplicationFactor = 0.01f;
			} else {
				multiplicationFactor = 1;
			}
			if(pattern[j] <= getDataset().getRfdMaxThreshold() * multiplicationFactor) {
				return pattern;
			}
		}
		return null;
	}
	
	/**
	 * Checks an imputed value against the rows recorded for this tuple and attribute in
	 * patternsForVerification. It returns the first distance within the attribute's LHS threshold
	 * in any listed RFD, which signals a conflict. It returns -1 when none is within threshold,
	 * and callers take -1 as acceptance.
	 */
	protected double isFaultless(Field imputedField, Tuple nullTuple) {
		Object2ObjectLinkedOpenHashMap<Integer, Map<RFD, IntArrayList>> patternsToConsiderForVerification = patternsForVerification.get(imputedField.getKey());
		Map<RFD, IntArrayList> patternsForATuple = patternsToConsiderForVerification.get(nullTuple.getRow());
		if(patternsForATuple != null) {
			for (Entry<RFD, IntArrayList> patternsForRFD : patternsForATuple.entrySet()) {
				double multiplicationFactor;
				// Here the factor comes from the type stored on the RFD's LHS column for this
				// attribute, not from the dataset's column types.
				if(patternsForRFD.getKey().getLHSByAttribute(imputedField.getKey()).getType().equals("L")){
					multiplicationFactor = 10;
				} else if(patternsForRFD.getKey().getLHSByAttribute(imputedField.getKey()).getType().equals("XL")){
					multiplicationFactor = 100;
				} else if(patternsForRFD.getKey().getLHSByAttribute(imputedField.getKey()).getType().equals("S")){
					multiplicationFactor = 0.1f;
				} else if(patternsForRFD.getKey().getLHSByAttribute(imputedField.getKey()).getType().equals("XS")){
					multiplicationFactor = 0.01f;
				} else {
					multiplicationFactor = 1;
				}
				for(Integer otherTupleIndex : patternsForRFD.getValue()) {
					// Listed values are row numbers, turned into getTuple positions by subtracting
					// one.
					Tuple otherTuple = getDataset().getTuple(otherTupleIndex-1);
					if(otherTuple != null) {
						Field toComputeWith = otherTuple.getFields().get(imputedField.getFieldIndex());
						if(!toComputeWith.getValue().equals("?")) {
							double computedPattern = -1;
							try {
								if(getDataset().getColumnTypes()[imputedField.getFieldIndex()].equals("B")) {
									if(imputedField.getValue().equals(toComputeWith.getValue())) {
										computedPattern = 0;
									} else {
										// A differing value on a "B" column is not within the
										// threshold: the check goes on with the next listed row.
										continue;
									}
								} else if(getDataset().getColumnTypes()[imputedField.getFieldIndex()].equals("C")) {
									char t1 = imputedField.getValue().charAt(0);
									char t2 = toComputeWith.getValue().charAt(0);
									computedPattern = Math.abs(t1 - t2);
								} else {
									// Unlike the pattern builders, this method does not floor the
									// numbers, so 4.9 and 4.1 differ by about 0.8 here.
									computedPattern =  Math.abs(Double.parseDouble(imputedField.getValue()) - Double.parseDouble(toComputeWith.getValue()));
								} 
								// Rounding applies only to the 0.1 and 0.01 factors, e.g. |0.4 −
								// 0.1| = 0.30000000000000004 becomes 0.3 before the threshold
								// test.
								if(multiplicationFactor == 0.1f) {
									computedPattern = round(computedPattern, 1);
								} else if(multiplicationFactor == 0.01f) {
									computedPattern = round(computedPattern, 2);
								}
								
								if(computedPattern <= patternsForRFD.getKey().getLHSByAttribute(imputedField.getKey()).getThreshold()) {
									return computedPattern;
								}
							} catch(RuntimeException e) {
								// Values that fail numeric parsing are compared by Levenshtein
								// distance against the same LHS threshold.
								computedPattern = LevensteinDistance.levenshtein3(imputedField.getValue(), toComputeWith.getValue(), Integer.MAX_VALUE);
								if(computedPattern >= 0) {
									if(computedPattern <= patternsForRFD.getKey().getLHSByAttribute(imputedField.getKey()).getThreshold()){
										return computedPattern;
									}
								}
							}
						}	
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Scales by 10^precision, rounds with Math.round and scales back, e.g. round(1.26, 1): 12.6 →
	 * 13 → 1.3.
	 */
	private static double round(double value, int precision) {
		int scale = (int) Math.pow(10, precision);
		return (double) Math.round(value * scale) / scale;
	}
	
	/**
	 * Builds patternsForVerification from the pairs cached in distancePatterns. For each attribute
	 * and each non-key RFD with it on the LHS, a pair missing that attribute is recorded when the
	 * other LHS attributes are known and within threshold and the RHS distance is known and above
	 * its threshold. Must run after a pattern-building method and before imputation.
	 */
	public void createAttributeDistancePatterns() {
		patternsForVerification = new Object2ObjectLinkedOpenHashMap<String, Object2ObjectLinkedOpenHashMap<Integer,Map<RFD,IntArrayList>>>();
		System.out.println(getDataset().getNonKeyRfds().size());
		for(int i=0; i<getDataset().getAttributes().size();i++) {
			String attribute = getDataset().getAttributes().get(i);
			
			Object2ObjectLinkedOpenHashMap<Integer, Map<RFD, IntArrayList> > patternsForATuple;
			patternsForATuple = new Object2ObjectLinkedOpenHashMap<Integer, Map<RFD, IntArrayList>>();
			System.out.println("Creo i pattern per "+attribute);
			for(Entry<String, Double[]> pattern : distancePatterns.entrySet()) {
				// Keys are split at the first '-', e.g. "12-7" gives rows 12 and 7.
				int indexFirstTuple = Integer.parseInt(pattern.getKey().substring(0,pattern.getKey().indexOf('-')));
				int indexSecondTuple = Integer.parseInt(pattern.getKey().substring(pattern.getKey().indexOf('-')+1));
				
				for(RFD phi : getDataset().getNonKeyRfds()) {
					if(phi.getLHS().contains(new Column(attribute, 0.0, 0, null))) {
						boolean rfdsGetsInvalidated = false;
						// Only pairs where this attribute is missing (-1) can be recorded, since
						// only they can turn into a violation once it is filled.
						if(pattern.getValue()[i] == -1) {
							for(Column lhsAttribute : phi.getLHS()) {
								if(!lhsAttribute.getName().equals(attribute)) {
									if(pattern.getValue()[lhsAttribute.getIndex()] == -1) {
										rfdsGetsInvalidated = true;
										break;
									} else if(pattern.getValue()[lhsAttribute.getIndex()] != -1 && pattern.getValue()[lhsAttribute.getIndex()] > lhsAttribute.getThreshold()) {
										rfdsGetsInvalidated = true;
										break;
									}
								}
							}
							if(!rfdsGetsInvalidated && pattern.getValue()[phi.getRHS().getIndex()] != -1 && pattern.getValue()[phi.getRHS().getIndex()] > phi.getRHS().getThreshold()) {
								// The pair goes in under both rows, as in
								// evaluatePotentialEvaluationPattern.
								if(patternsForATuple.containsKey(indexFirstTuple)) {
									Map<RFD, IntArrayList> RFDWithPatterns = patternsForATuple.get(indexFirstTuple);
									if(RFDWithPatterns.containsKey(phi)) {
										IntArrayList patterns = RFDWithPatterns.get(phi);
										patterns.add(indexSecondTuple);
										RFDWithPatterns.put(phi, patterns);
										patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
									} else {
										IntArrayList patterns = new IntArrayList();
										patterns.add(indexSecondTuple);
										RFDWithPatterns.put(phi, patterns);
										patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
									}
								} else {
									Map<RFD, IntArrayList> RFDWithPatterns = new Object2ObjectLinkedOpenHashMap<RFD, IntArrayList>();
									IntArrayList patterns = new IntArrayList(); 
									patterns.add(indexSecondTuple);
									RFDWithPatterns.put(phi, patterns);
									patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
								}
								
								if(patternsForATuple.containsKey(indexSecondTuple)) {
									Map<RFD, IntArrayList> RFDWithPatterns = patternsForATuple.get(indexSecondTuple);
									if(RFDWithPatterns.containsKey(phi)) {
										IntArrayList patterns = RFDWithPatterns.get(phi);
										patterns.add(indexFirstTuple);
										RFDWithPatterns.put(phi, patterns);
										patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
									} else {
										IntArrayList patterns = new IntArrayList();
										patterns.add(indexFirstTuple);
										RFDWithPatterns.put(phi, patterns);
										patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
									}
								} else {
									Map<RFD, IntArrayList> RFDWithPatterns = new Object2ObjectLinkedOpenHashMap<RFD, IntArrayList>();
									IntArrayList patterns = new IntArrayList(); 
									patterns.add(indexFirstTuple);
									RFDWithPatterns.put(phi, patterns);
									patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
								}
							}
						}
					}
				}
				// The process exits once the time elapsed since MainTeltatorTwo.overallExecution
				// exceeds the limit.
				if((System.currentTimeMillis() - MainTeltatorTwo.overallExecution) > MainTeltatorTwo.TWO_DAYS_IN_MILLIS) {
					System.err.println("TIMELIMIT REACHED");
					System.exit(0);
				}
			}
				patternsForVerification.put(attribute, patternsForATuple);
				if((System.currentTimeMillis() - MainTeltatorTwo.overallExecution) > MainTeltatorTwo.TWO_DAYS_IN_MILLIS) {
					System.err.println("TIMELIMIT REACHED");
					System.exit(0);
				}
		}
	}
	
	/**
	 * Builds the same map as createAttributeDistancePatterns, but from every pair of dataset
	 * tuples rather than from distancePatterns. It recomputes calculatePattern for each pair once
	 * per attribute and makes no time-limit check. Progress is printed as the percentage of first
	 * tuples done.
	 */
	public void createPruningMap() {
		patternsForVerification = new Object2ObjectLinkedOpenHashMap<String, Object2ObjectLinkedOpenHashMap<Integer,Map<RFD,IntArrayList>>>();
		System.out.println(getDataset().getNonKeyRfds().size());
		for(int i=0; i<getDataset().getAttributes().size();i++) {
			double percentage = 0;
			String attribute = getDataset().getAttributes().get(i);
			
			Object2ObjectLinkedOpenHashMap<Integer, Map<RFD, IntArrayList> > patternsForATuple;
			patternsForATuple = new Object2ObjectLinkedOpenHashMap<Integer, Map<RFD, IntArrayList>>();
			System.out.println("Creo i pattern per "+attribute);
			
			for (int x = 0; x < getDataset().getDatasetSize(); x++) {
				for (int y = x + 1; y < getDataset().getDatasetSize(); y++) {
					Tuple one = getDataset().getTuple(x);
					Tuple two = getDataset().getTuple(y);
					String tupleRowPair = one.getRow() + "-" + two.getRow();
					Double[] pattern = calculatePattern(one, two);
					
					int indexFirstTuple = one.getRow();
					int indexSecondTuple = two.getRow();
					
					for(RFD phi : getDataset().getNonKeyRfds()) {
						if(phi.getLHS().contains(new Column(attribute, 0.0, 0, null))) {
							boolean rfdsGetsInvalidated = false;
							if(pattern[i] == -1) {
								for(Column lhsAttribute : phi.getLHS()) {
									if(!lhsAttribute.getName().equals(attribute)) {
										if(pattern[lhsAttribute.getIndex()] == -1) {
											rfdsGetsInvalidated = true;
											break;
										} else if(pattern[lhsAttribute.getIndex()] != -1 && pattern[lhsAttribute.getIndex()] > lhsAttribute.getThreshold()) {
											rfdsGetsInvalidated = true;
											break;
										}
									}
								}
								if(!rfdsGetsInvalidated && pattern[phi.getRHS().getIndex()] != -1 && pattern[phi.getRHS().getIndex()] > phi.getRHS().getThreshold()) {
									if(patternsForATuple.containsKey(indexFirstTuple)) {
										Map<RFD, IntArrayList> RFDWithPatterns = patternsForATuple.get(indexFirstTuple);
										if(RFDWithPatterns.containsKey(phi)) {
											IntArrayList patterns = RFDWithPatterns.get(phi);
											patterns.add(indexSecondTuple);
											RFDWithPatterns.put(phi, patterns);
											patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
										} else {
											IntArrayList patterns = new IntArrayList();
											patterns.add(indexSecondTuple);
											RFDWithPatterns.put(phi, patterns);
											patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
										}
									} else {
										Map<RFD, IntArrayList> RFDWithPatterns = new Object2ObjectLinkedOpenHashMap<RFD, IntArrayList>();
										IntArrayList patterns = new IntArrayList(); 
										patterns.add(indexSecondTuple);
										RFDWithPatterns.put(phi, patterns);
										patternsForATuple.put(indexFirstTuple, RFDWithPatterns);
									}
									
									if(patternsForATuple.containsKey(indexSecondTuple)) {
										Map<RFD, IntArrayList> RFDWithPatterns = patternsForATuple.get(indexSecondTuple);
										if(RFDWithPatterns.containsKey(phi)) {
											IntArrayList patterns = RFDWithPatterns.get(phi);
											patterns.add(indexFirstTuple);
											RFDWithPatterns.put(phi, patterns);
											patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
										} else {
											IntArrayList patterns = new IntArrayList();
											patterns.add(indexFirstTuple);
											RFDWithPatterns.put(phi, patterns);
											patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
										}
									} else {
										Map<RFD, IntArrayList> RFDWithPatterns = new Object2ObjectLinkedOpenHashMap<RFD, IntArrayList>();
										IntArrayList patterns = new IntArrayList(); 
										patterns.add(indexFirstTuple);
										RFDWithPatterns.put(phi, patterns);
										patternsForATuple.put(indexSecondTuple, RFDWithPatterns);
									}
								}
							}
						}
					}
				}
				percentage = 100.0 * (x + 1) / getDataset().getDatasetSize();
				System.out.print("["+(percentage)+"]");
			}
			patternsForVerification.put(attribute, patternsForATuple);
		}
	}
	
	/**
	 * Prints a matrix one row per line, with ';' after every cell.
	 */
	private static void printMatrix(Double[][] matrix) {
		for(int i=0; i<matrix.length; i++ ) {
			for(int j=0; j<matrix[i].length; j++) {
				System.out.print(matrix[i][j]+";");
			}
			System.out.print("\n");
		}
	}
	
	/**
	 * Prints a vector on one line in the same ';'-separated form.
	 */
	private static void printVector(Double[] vector) {
		for(int i=0; i<vector.length; i++ ) {
			System.out.print(vector[i]+";");
		}
		System.out.print("\n");
	}
	
}
