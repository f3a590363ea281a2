package teltator.baseline;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import teltator.dataset.CandidateTuple;
import teltator.dataset.Column;
import teltator.dataset.Dataset;
import teltator.dataset.Field;
import teltator.dataset.RFD;
import teltator.dataset.Tuple;
import teltator.dataset.ViolatedCandidateTuple;
import teltator.extension.attention.MainTeltatorTwo;
import teltator.extension.attention.TeltatorAttentionMatrix;
import teltator.similarity.SimilarityComparator;
import teltator.utils.FilesSaver;
import teltator.utils.LevensteinDistance;
import teltator.utils.NumberUtils;

/** 
 * At the beginning we store all the Non Key RFDs and compute the missing values in the data set  <br>
 * For each missing value in the dataset <br>
 * 		-We select from the set of RFDs those that have on the right-hand side that missing value <br>
 * 	 then we search the candidates with the set of RFDs computed before <br>
 * If we have an RFD with the threshold 0 on the RHS we add the imputed attribute on the tuple <br>
 * we save the missing values left in the end
 * */
public class Teltator {
	
	private Dataset dataset;
	/**
	 * it keeps track of how many missing values we have in the dataSet
	 */
	private int missingValues;
	/**
	 * Keeps track of how many cells still have not a value imputed
	 */
	protected int notImputedMissingValues;
	
	/**
	 * cache of the distance patterns between pairs of tuples, keyed by "row-row"
	 */
	protected Object2ObjectLinkedOpenHashMap<String,Double[]> distancePatterns;

	/**
	 * it contains all non key rfds for direct access <br>
	 * String , the name of the column <br>
	 * Double, the threshold on the RHS of the {@link RFD} <br>
	 * ArrayList{@link RFD}, all the RFDs with the threshold Double on RHS and the column String
	 */
    protected	Object2ObjectLinkedOpenHashMap<String, Map<Double, ArrayList<RFD>>>  rfdForRHS;
    
	/**
	 * Integer , the row of the tuple populated <br>
	 * ArrayList of Integer, the rows of the tuples compared with a negative pattern value
	 */
	protected Int2ObjectLinkedOpenHashMap<ArrayList<Integer>> tupleWithNullValue;

	/**
	 * Initializes the dataset, the maps and the counters
	 * @param dataset
	 * @throws FileNotFoundException 
	 */
	public  Teltator(Dataset dataset) throws FileNotFoundException {
		this.dataset = dataset;
		rfdForRHS = new Object2ObjectLinkedOpenHashMap<String,  Map<Double, ArrayList<RFD>>>();
		tupleWithNullValue = new Int2ObjectLinkedOpenHashMap<ArrayList<Integer>>();
		distancePatterns = new Object2ObjectLinkedOpenHashMap<String, Double[]>();
		missingValues = 0;
		notImputedMissingValues=0;
	}	
	
	/**
	 * remove key RFDS <br>
	 * if for every pair of tuples the RHS threshold is 0 and the tuples are not equal on the LHS, <br>
	 * we can assume that there is no RFD with such constraints <br><br>
	 * we select those RFD and move them to the key rfds
	 * @throws FileNotFoundException 
	 */
	public void removeKeyRfds(String rfdsFileName) throws FileNotFoundException {
		
		ObjectArrayList<RFD> keyRfds = new ObjectArrayList<RFD>();	// creates a list for the KeyRFDs

		// looping through all non-key RFDs
		Iterator<RFD> i = dataset.getNonKeyRfds().iterator();
		while(i.hasNext()){
			RFD rfd = i.next();
			// step 1: if the threshold on the rhs is 0
			if(rfd.getRHS().getThreshold() == 0) {
				// step 2: check if the RFD is a key functional dependency
				if(isKeyRfd(rfd)==0){
					// step 3: if this rfd is key add this to key rfd list
					System.out.println(rfd + "\n is a key functional dependency. Deleting...");
					// Only a result of 0 marks the RFD as key. A result of -1 or a positive count
					// keeps it non-key.
					keyRfds.add(rfd);
					// Removing through the iterator keeps the loop valid while the non-key list
					// shrinks.
					i.remove();
				}
			}
		}

		// The key list is set before saving, so the KeyRFDs file holds the RFDs just moved.
		dataset.setKeyRfds(keyRfds); // Set keyRFDs to the list of keyRFDs that we just created

		// save the RFDs by type
		FilesSaver.saveRFDsFileByType("NonKeyRFDs", dataset, rfdsFileName);
		FilesSaver.saveRFDsFileByType("KeyRFDs", dataset, rfdsFileName);
	}
	
	/**
	 * it keeps in memory all possible RFDs to use for all the missing values
	 */
	public void createMapOnRHS() {
		
		// Each column is resolved once, on its first "?". Columns that no non-key RFD has on its
		// RHS get no entry, and imputeNullTuple then counts their cells as not imputed.
		for(Tuple tuple: dataset.getTuples()) { // For each tuple in the dataset
			for(Field f: tuple.getFields()) { 	// For each field in that tuple
				if(f.getValue().equals("?")){	// If it contains a missing value ("?")
					// Compute Map<Double, ArrayList<RFD>>
					
					if (!rfdForRHS.containsKey(f.getKey())) {	// But does not contain the appropriate value in the rfdForRHS map
						Map<Double,ArrayList<RFD>> rfdMap = findBestRFDs(f.getKey(), tuple);
						if(rfdMap != null) {	// If there are rfds with this column on the RHS
							rfdForRHS.put(f.getKey(),  rfdMap);	// add them to the rfdForRHS
						}
					} 
				}
			}
		}
		
	}	
	
	/**
	 * it cycles through all the dataset looking for rows with missing values
	 * @return {@link ObjectArrayList} of {@link Tuple}
	 */
	public ObjectArrayList<Tuple> seekMissingValues(){		
		ObjectArrayList<Tuple> tuplesWithMissingValue = new ObjectArrayList<Tuple>();
		for (int j = 0; j < dataset.getDatasetSize(); j++){
			ObjectArrayList<Field> missingFields = new ObjectArrayList<Field>();
			for (Field f : dataset.getTuple(j).getFields()) {
				if (f.getValue().equals("?")) {
					// missingValues is never reset, so a second call doubles the count. Each
					// tuple's missing-field list is replaced on every call, and that list is what
					// imputeNullTuple iterates.
					missingValues++;
					missingFields.add(f);
				}
			}
			if (missingFields.size() > 0) {
				dataset.getTuple(j).setMissingFieldsCount(missingFields.size());
				dataset.getTuple(j).setMissingFields(missingFields);
				tuplesWithMissingValue.add(dataset.getTuple(j));
			}
		}

		return tuplesWithMissingValue;
	}
	
	/**
	 * it is where the magic begins, most of the algorithm is done in this method or in the flows
	 * @param tuplesWithMissingValue {@link ObjectArrayList} of {@link Tuple}
	 */
	public void imputeDataset(ObjectArrayList<Tuple> tuplesWithMissingValue) {
		// for every tuple with missing values
		for (Tuple nullTuple : tuplesWithMissingValue) {
			// try to impute the missing values on the tuple
			this.imputeNullTuple(nullTuple);
			
			// checking the time limit
			long timeExecution = System.currentTimeMillis() - MainTeltatorTwo.overallExecution;
			// The limit is counted from MainTeltatorTwo.overallExecution. System.exit ends the whole
			// JVM, so the remaining tuples are never tried and nothing after this call in the run
			// executes.
			if(timeExecution > MainTeltatorTwo.TWO_DAYS_IN_MILLIS){
				// if exceeded, throws an error and exits the program
				System.err.println("TIMELIMIT REACHED");
				System.exit(1);
			}
		}
	}

	/**
	 * find and organize the best RFDs to use it depends on its threshold on the RHS
 	 * @param missingValue
	 * @param nullTuple
	 * @return {@link Map} of the RHS thresholds and {@link ArrayList} of {@link RFD}
	 */
	private Map<Double, ArrayList<RFD>> findBestRFDs(String missingValue, Tuple nullTuple) {
		ArrayList<RFD> selectedRFDs = new ArrayList<RFD>();
		
		// keeping all of the RFDs related to the RHS with the missing value
		for (RFD r : dataset.getNonKeyRfds()) {
			if (missingValue.equals(r.getRHS().getName())) {
				selectedRFDs.add(r);
			}
		}

		// Null here means the caller leaves this column out of rfdForRHS.
		if (selectedRFDs.isEmpty()) {
			return null;
		}

		// selecting all the RFDs with the same RHS' threshold
		// divide the rfds for RHS threshold

		Object2ObjectLinkedOpenHashMap<Double, ArrayList<RFD>> rfdMap = new Object2ObjectLinkedOpenHashMap<Double,  ArrayList<RFD>>();
		Iterator<RFD> j = selectedRFDs.iterator();
		while(j.hasNext()){
			RFD rfd = j.next();
			// if rfdMap already containsKey the RFD threshold on the RHS
			if (rfdMap.containsKey(rfd.getRHS().getThreshold())) {
				// add the current rfd to the list with the same RHS' threshold
				ArrayList<RFD> rfds = rfdMap.get(rfd.getRHS().getThreshold());
				rfds.add(rfd);
				rfdMap.put(rfd.getRHS().getThreshold(), rfds);
			} 
			else {
				// otherwise, just create this list and put this RFD in it
				ArrayList<RFD> rfds = new ArrayList<RFD>();
				rfds.add(rfd);
				rfdMap.put(rfd.getRHS().getThreshold(), rfds);				
			}
		}
		return rfdMap;
	}

	/**
	 * it is the main flow to impute a single tuple
	 * @param nullTuple
	 * @return it returns at the end of the Tuple treatment, true if an imputation happen
	 */
	public boolean imputeNullTuple(Tuple nullTuple ) { 
		
		boolean atLeastOneImputed = false;
		// for every rows with null values
		ObjectArrayList<Field> nullFields = nullTuple.getMissingFields();
		for (Field missingValue : nullFields) {
			
			ObjectArrayList<CandidateTuple> allCandidates = new ObjectArrayList<CandidateTuple>();
			// list of the candidates not accepted to show curator only the best ones
			ObjectArrayList<ViolatedCandidateTuple> discardedCandidates = new ObjectArrayList<ViolatedCandidateTuple>();
			// Threshold groups are tried in the map's insertion order, and the first group that
			// fills the cell wins. revaluateKeyRFDs can add to the map being iterated; the loop
			// breaks right after each call, so iteration never continues over a changed map.
			boolean filled = false;
			// For a missing value, try all RFDs with different thresholds for RHS
			if(rfdForRHS.get(missingValue.getKey()) != null){
				// for every RFD with the same threshold on the RHS
				for (ArrayList<RFD> rfds : rfdForRHS.get(missingValue.getKey()).values()) {
					System.out.print(".");
					// acquiring the candidates for this missing value
					ObjectArrayList<CandidateTuple> candidates = this.getCandidatesForField(nullTuple, rfds);
					// if the best candidate was already assigned to the missingValue, fill was set to true, break
					if(candidates != null) allCandidates.addAll(candidates);
					// A null list means a zero-threshold RFD already wrote the value inside
					// getCandidatesForField.
					if(candidates == null) {
						revaluateKeyRFDs(nullTuple);
						System.out.print("\n");
						filled = true;
						atLeastOneImputed = true;
						break;
					}
					// if the imputation achieve success, stop searching with other RFDs
					else if (imputeMVThroughCandidateSet(nullTuple, candidates, discardedCandidates)) {
						revaluateKeyRFDs(nullTuple);
						filled = true;
						atLeastOneImputed = true;
						System.out.print("\n");
						break;
					}
				
				}
			}
			// if no candidate was found for each RFD, the tuple is tracked and kept into a list
			if (!filled) {
				// export the candidate set for a curator to check, if necessary
				try {
					FilesSaver.exportCandidatesSet(nullTuple, discardedCandidates, this.getDataset().getName(), missingValue.getKey());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The counter grows once per unfilled cell. The discarded candidates and the RFD
				// each one violated are exported first; export failures are only printed.
				notImputedMissingValues++;
			}
		}
		return atLeastOneImputed;
	}
	

	/**
	 * Build the candidate list and pick the one with min distance.  <br> 
	 * For each tuple we calculate the {@link Double}[] pattern of distances through {@link #calculatePattern(Tuple, Tuple, ArrayList)} <br> 
	 * at this point start to iterate over RFDs 
	 * (we write on the right attribute inside RHS if the RFD has threshold 0 on the RHS) <br>
	 *  if we pass the tuple to the candidate list with the minimum distance score. 
	 * @param nullTuple
	 * @param selectedRFDs
	 * @return The candidates list, null if the missing value has been already imputed
	 */
	protected ObjectArrayList<CandidateTuple> getCandidatesForField(Tuple nullTuple, ArrayList<RFD> selectedRFDs) {
		ObjectArrayList<CandidateTuple> candidateTuples = new ObjectArrayList<CandidateTuple>();
		// for each tuple in the dataset as candidate
		ArrayList<Integer> tuplesRowWNegativePatternValue = new ArrayList<Integer>();
		for (int x = 0; x < dataset.getDatasetSize(); x++) {	
			Tuple candidateTuple = dataset.getTuple(x);
			// All RFDs in one list share the same RHS column, because rfdForRHS groups them by RHS
			// name, so the first RFD gives the index. Every list is created holding at least one
			// RFD, so get(0) has an element.
			Field measuringField = candidateTuple.getFields().get(selectedRFDs.get(0).getRHS().getIndex());
			// discard this row if the RHS of the RFDs is a missing value, reduces the initial cost
			if (measuringField.getValue().equals("?")) {
				continue;
			}

			// instantiate minTupleDistanceValue, fieldIndex, minrfd for each candidate,
			// minTupleDistanceValue is used to track the minimum distance among all
			// TupleDistanceValue
			double minTupleDistanceValue = dataset.getRfdMaxThreshold();
			// fieldIndex is the index of the column where the candidates value is extracted
			int fieldIndex = 0;
			// this flag is used to tell if this tuple should be consider as a candidate tuple
			boolean atLeastOneFound = false;
			// minrfd tracks the rfd giving the minimum distance
			RFD minrfd = null;
			
			// check if the pattern is already contained in the list of patterns
			// availables
			String tupleRowPair = nullTuple.getRow() + "-" + candidateTuple.getRow();
			// A pair's pattern may be cached under either "a-b" or "b-a", so both keys are tried.
			// A newly computed pattern is stored under nullRow-candidateRow.
			Double[] pattern = distancePatterns.get(tupleRowPair);
			// if it is not tries also the inverse key
			if(pattern == null){
				String tupleRowPairInv = candidateTuple.getRow() + "-" + nullTuple.getRow();
				pattern = distancePatterns.get(tupleRowPairInv);
				
				if(pattern == null){
					// if neither of them are found create a new one and update the map
					pattern = calculatePattern(nullTuple, candidateTuple, tuplesRowWNegativePatternValue);
					distancePatterns.put(tupleRowPair, pattern);
				}
			}

			// for each rfd in the RFDs
			for (RFD rfd : selectedRFDs) {
				// Only columns within their threshold increment this counter, and the RFD selects
				// the candidate only when it equals the LHS size.
				int thresholdPassed = 0;
				// distance accumulated on the LHS of this rfd
				double tupleDistanceValue = 0;

				// for each left hand side of that RFD
				for (Column lhs : rfd.getLHS()) {
					// retrieving the value of the pattern at col = lhs index
					double patternValue = pattern[lhs.getIndex()];
					
					// binary column with the maximum threshold
					if (lhs.getType().equals("B") && lhs.getThreshold() == dataset.getRfdMaxThreshold()) {
						if (patternValue == 0) {
							thresholdPassed++;
							tupleDistanceValue += 0;
						}
						else {
							// This column is not counted, so the RFD already fails for this
							// candidate. The added Integer.MAX_VALUE is never used.
							tupleDistanceValue += Integer.MAX_VALUE;
						}
					}
					// single char case, just summing up the char differences
					else if (lhs.getType().equals("C")) {
						if(patternValue != -1 && patternValue <= lhs.getThreshold()){
							thresholdPassed++;
							tupleDistanceValue += patternValue;
						}
					}
					else {
						// A pattern value of -1 marks a column where at least one of the two
						// tuples holds "?". Breaking out leaves thresholdPassed below the LHS
						// size, so this RFD cannot select the candidate.
						if (patternValue == -1) break; // defaults value to stop this RFD

						// if the difference is less than the lhs threshold
						if (patternValue <= lhs.getThreshold()) {
							thresholdPassed++;
							if (lhs.getThreshold() == 0) {
								tupleDistanceValue += 0;
							}
							else if(lhs.getThreshold() > 0 && lhs.getThreshold() < 1){
								// For thresholds strictly between 0 and 1, the distance is
								// multiplied by 10 raised to NumberUtils.getDigits of the
								// threshold before it is summed.
								tupleDistanceValue += patternValue * Math.pow(10, NumberUtils.getDigits(lhs.getThreshold()));
							}
							else{
								// For thresholds of 1 or more, the distance is divided by 10 to
								// the power (number of integer digits minus one). With threshold
								// 150 (3 digits), a distance of 120 becomes 1.2. With threshold 5,
								// the divisor is 1 and the distance is kept as is.
								tupleDistanceValue += patternValue / (Math.pow(10, (String.valueOf((int)lhs.getThreshold()).length()-1)));
							}
						}
					}
				}
				// check if the tuple has passed all thresholds
				if (thresholdPassed == rfd.getLHS().size()) {
					// if the rhs is 0, ends the loop and fill null field with the relative column
					// value
					if (rfd.getRHS().getThreshold() == 0) {
						// With a zero RHS threshold, a full LHS match fixes the value. The cell is
						// filled from the first qualifying candidate in row order, and the
						// isFaultless check used for other thresholds is skipped.
						nullTuple.getFields().set(rfd.getRHS().getIndex(),candidateTuple.getFields().get(rfd.getRHS().getIndex()));
						if(tupleWithNullValue.containsKey(nullTuple.getRow())){
							ArrayList<Integer> temp = tupleWithNullValue.get(nullTuple.getRow());
							temp.addAll(tuplesRowWNegativePatternValue);
							tupleWithNullValue.put(nullTuple.getRow(), temp );
						}
						else
							tupleWithNullValue.put(nullTuple.getRow(), tuplesRowWNegativePatternValue);
						try {
							// save the imputed cell with details of where brings the imputation
							FilesSaver.exportCandidateSelected(nullTuple, new CandidateTuple(candidateTuple.getFields(), minTupleDistanceValue, rfd.getRHS().getIndex(), candidateTuple.getRow(), rfd, candidateTuple.getIndex()), dataset.getName());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						updatePattern(nullTuple.getRow());
						// Returning null tells imputeNullTuple that the cell is already filled.
						// The rows recorded with -1 were merged into tupleWithNullValue just
						// above, so updatePattern recomputes their cached patterns with the new
						// value.
						return null;
					}
					else {
						// finds the value of the smallest Tuple distance
						tupleDistanceValue = tupleDistanceValue / rfd.getLHS().size();
						if (tupleDistanceValue < minTupleDistanceValue) {
							minTupleDistanceValue = tupleDistanceValue;
							fieldIndex = rfd.getRHS().getIndex();
							atLeastOneFound = true;
							minrfd=rfd;
						}
					}
				}
			}
			// it is a condition for discarding a candidateTuple
			if (atLeastOneFound) {
				// here the candidate has passed all the threshold, we add it
				// with the smallest distance found
				
				CandidateTuple minCandTuple = new CandidateTuple(candidateTuple.getFields(), minTupleDistanceValue, fieldIndex, candidateTuple.getRow(), minrfd , candidateTuple.getIndex());
				candidateTuples.add(minCandTuple); 
				
			}

		}
		// Rows whose pattern held -1 in a column missing from the null tuple are remembered. This
		// lets updatePattern refresh those pairs once this tuple gets a value.
		if(tupleWithNullValue.containsKey(nullTuple.getRow())){
			ArrayList<Integer> temp = tupleWithNullValue.get(nullTuple.getRow());
			temp.addAll(tuplesRowWNegativePatternValue);
			tupleWithNullValue.put(nullTuple.getRow(), temp );
		}
		else
			tupleWithNullValue.put(nullTuple.getRow(), tuplesRowWNegativePatternValue);

		return candidateTuples;
	}

	/**
	 * Once we have the candidateTuples we check each one <br> 
	 * to find out if it can provide a faultless imputation  
	 * @param nullTuple
	 * @param candidateTupleSet
	 * @param discardedCandidates 
	 * @return true if the missing value has been imputed
	 */
	protected boolean imputeMVThroughCandidateSet(Tuple nullTuple, ObjectArrayList<CandidateTuple> candidateTupleSet, ObjectArrayList<ViolatedCandidateTuple> discardedCandidates) {

		// Candidates are tried nearest first, by the distance getCandidatesForField gave them; on a
		// tie, in dataset row order. The first one that causes no violation is kept.
		Collections.sort(candidateTupleSet, new SimilarityComparator());
		boolean causedViolation = false;
		// iterating through all the CandidateTuple
		for (CandidateTuple candidateTuple: candidateTupleSet) {

			causedViolation = false;
			// Skip the candidate when CareAbout is false or its field is a missing value
			if(candidateTuple.getCareAbout() == false || candidateTuple.getFields().get(candidateTuple.getFieldIndex()).getValue().equals("?"))
				continue;

			// update the nullTuple putting the candidate value inside the null position
			int indexFieldToPopulate = candidateTuple.getFieldIndex();
			// The value is written into the null tuple before the check, because the violation
			// search reads the tuple's current fields. On a violation the cell is reset to a fresh
			// "?" Field, so the next candidate starts from a missing cell.
			nullTuple.getFields().set(indexFieldToPopulate, candidateTuple.getFields().get(indexFieldToPopulate));

			// check all the RFDs on the dataset if the inserted value has caused any violation
			if (isFaultless(candidateTuple.getFields().get(indexFieldToPopulate), candidateTuple, nullTuple, discardedCandidates )) {
				updatePattern(nullTuple.getRow());
				System.out.println("Tuple " + nullTuple.getRow() +" imputed with: ");
				System.out.println(candidateTuple);
				try {
					// data is saved to give to the curator a report on this particular imputation
					FilesSaver.exportCandidateSelected(nullTuple, candidateTuple, this.getDataset().getName());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			else { // a violation has been found
				causedViolation = true;
				nullTuple.getFields().set(indexFieldToPopulate,  new Field(candidateTuple.getFields().get(indexFieldToPopulate).getKey(), "?", candidateTuple.getFieldIndex() ));
			}
		}
		
		if(causedViolation){
			TeltatorAttentionMatrix.notImputedCauseOfViolation++;}

		return false;
	}

	/**
	 * it is a series of check to verify if the tuple can bring any violation on any RFD in the dataset <br>
	 * @param imputedField
	 * @param candidateTuple
	 * @param nullTuple
	 * @param discardedCandidates 
	 * @return true if no violation has been found
	 */

	protected boolean isFaultless(Field imputedField, CandidateTuple candidateTuple, Tuple nullTuple, ObjectArrayList<ViolatedCandidateTuple> discardedCandidates )	{

		// for all the rfds
		for (RFD rfd: dataset.getNonKeyRfds()) {

			for (Column lhs : rfd.getLHS()) {
				
				// if the column on the LHS contains the column that just has been populated by a candidate tuple, 
				// we check if there are tuples that violates the current rfd
				if (lhs.getName().equals(imputedField.getKey()) && areThereTuplesViolatingRFD(rfd, nullTuple)) {
					
					ViolatedCandidateTuple v = new ViolatedCandidateTuple(candidateTuple, rfd);
					discardedCandidates.add(v);
					
					return false;
				}
			}

		}
		// if nothing is found to break imputation return true
		return true;
	}

	/**
	 * compares all other tuples in the dataset {@link Tuple} with  populatedTuple tuple
	 * on each tuple if the LHS is true and RHS false we found a rfd violation
	 * @param rfd
	 * @param populatedTuple, the new tuple to compare
	 * @return true if there is a violation
	 */
	private boolean areThereTuplesViolatingRFD(RFD rfd, Tuple populatedTuple) {

		for (int x = 0; x < dataset.getDatasetSize(); x++) {
			if(populatedTuple.equals(dataset.getTuple(x))) 
				continue;

			int thresholdPassed = 0;
			for (Column lhs : rfd.getLHS()) {
				// the field on the tuple at column index = lhs index
				Field tupleField = dataset.getTuple(x).getFields().get(lhs.getIndex());
				// the field on the populated tuple at column index = lhs index
				Field populatedTupleField = populatedTuple.getFields().get(lhs.getIndex());

				// A "?" on either side is skipped without being counted. Such a pair can never
				// reach the LHS size, so it never matches this RFD. The same rule applies in
				// isKeyRfd and revaluateKeyRFDs.
				if( (populatedTupleField.getValue().equals("?")) || (tupleField.getValue().equals("?")) )
					continue;

				try {
					if (lhs.getType().equals("B") && lhs.getThreshold() == dataset.getRfdMaxThreshold()) {
						if (tupleField.getValue().equals(populatedTupleField.getValue())) {
							thresholdPassed++;
						}
					}
					else if (lhs.getType().equals("C")) {
						// Type "C" compares only the code of the first character; for example, 'a'
						// and 'd' are 3 apart.
						char t1 = tupleField.getValue().charAt(0);
						char t2 = populatedTupleField.getValue().charAt(0);
						if(Math.abs(t1-t2) <= lhs.getThreshold()){
							thresholdPassed++;
						}
					}
					else if (Math.abs(Double.parseDouble(tupleField.getValue())
							- Double.parseDouble(populatedTupleField.getValue())) <= lhs.getThreshold()) {
						thresholdPassed++;
					}
				} 
				// in case of a non-numeric value, the catch statement will compute a string algorithm to find the distances
				catch (RuntimeException e) {
					// Any RuntimeException from parsing or charAt lands here, so non-numeric
					// values are compared by Levenshtein distance bounded by the threshold. A
					// negative result means the distance is beyond the bound.
					int distance = LevensteinDistance.levenshtein3(tupleField.getValue(), populatedTupleField.getValue(), lhs.getThreshold());
					// if the value computed is out of bound means the strings are not related at all 
					if (distance >= 0 && distance <= lhs.getThreshold()) {
						thresholdPassed++;
					}
				}
			}

			if (thresholdPassed == rfd.getLHS().size()) {
				Field tupleField = dataset.getTuple(x).getFields().get(rfd.getRHS().getIndex());
				Field populatedTupleField = populatedTuple.getFields().get(rfd.getRHS().getIndex());

				if( (populatedTupleField.getValue().equals("?")) ||  (tupleField.getValue().equals("?")) )
					continue;

				try {
					// The RHS check has no "B" or "C" branch. Numbers are compared by absolute
					// difference and everything else by Levenshtein distance.
					if (Math.abs(Double.parseDouble(tupleField.getValue())
							- Double.parseDouble(populatedTupleField.getValue())) > rfd.getRHS().getThreshold()) {
						// if the RHS is not within the threshold returns TRUE that is a VIOLATION
						return true;
					}
				} 
				// in the case of non numeric values the catch statement would compute a string algorithm
				catch (RuntimeException e) {
					int distance = LevensteinDistance.levenshtein3(tupleField.getValue(), populatedTupleField.getValue(), rfd.getRHS().getThreshold());
					// a distance out of bound or over the RHS threshold is a violation
					if (distance < 0 || distance > rfd.getRHS().getThreshold()) {
						return true;
					}
				}
			}
		}

		// no violation found
		return false;
	}

	/** 
	 * it computes the distances between each field of the two tuples
	 * @param nullTuple
	 * @param tuple
	 * @param tuplesRowWNegativePatternValue 
	 * @return the pattern of distances
	 */
	protected Double[] calculatePattern(Tuple nullTuple, Tuple tuple, ArrayList<Integer> tuplesRowWNegativePatternValue) {

		// The array length comes from nullTuple while the loop runs over tuple's size, so both
		// tuples are expected to have the same column count.
		Double[] pattern = new Double[nullTuple.getFields().size()];
		// for each field of each tuple
		for (int i = 0; i < tuple.getFields().size(); i++)	{
			// getting field i on both Tuples
			Field tuple1Field = nullTuple.getFields().get(i);
			Field tuple2Field = tuple.getFields().get(i);

			// filling the pattern with the distance related to the type of the column and the difference among the cell
			
			// if the first tupleField is null and the current Field is not...
			if (tuple1Field.getValue().equals("?") && !tuple2Field.getValue().equals("?"))	{
				// The candidate row is recorded only when the null tuple alone misses this cell.
				// Its pair is then recomputed after the cell is filled.
				pattern[i] = -1.0;
				tuplesRowWNegativePatternValue.add(tuple.getRow());
			}
			else if ( (!tuple1Field.getValue().equals("?")) && (!tuple2Field.getValue().equals("?")) )	{
				try {
					// "B" columns get 0 for equal values and max + 1 otherwise.
					if (dataset.getColumnTypes()[i].equals("B")) {
						if (tuple1Field.getValue().equals(tuple2Field.getValue())) 
							pattern[i] = 0.0;
						else
							pattern[i] = dataset.getRfdMaxThreshold() + 1;

					}
					else if (dataset.getColumnTypes()[i].equals("C")) {
						char t1 = tuple1Field.getValue().charAt(0);
						char t2 = tuple2Field.getValue().charAt(0);
						pattern[i] = (double) Math.abs(t1-t2);
					}
					else
					{	
						double distance = Math.abs(Double.parseDouble(tuple1Field.getValue()) - Double.parseDouble(tuple2Field.getValue()));
						if (distance > dataset.getRfdMaxThreshold())	{
							distance = dataset.getRfdMaxThreshold() + 1;
						}
						pattern[i] = distance;
					}
				}
				catch (RuntimeException e) {
					// This Levenshtein call has no bound. As with numeric distances, results above
					// the maximum threshold are clamped to max + 1: with a maximum of 10, a
					// distance of 37 is stored as 11, beyond every LHS threshold.
					int distance = LevensteinDistance.levenshtein3(tuple1Field.getValue(), tuple2Field.getValue(), Integer.MAX_VALUE);
					if (distance >= 0) {
						if (distance > dataset.getRfdMaxThreshold()) {
							pattern[i] = dataset.getRfdMaxThreshold() + 1;
						}
						else {
							pattern[i] = (double) distance;
						}
					}
				}
			}
			else
				pattern[i] = -1.0;
		}
		
		
		
		return pattern;
	}

	
	/**
	 * update the patterns of the tuples paired with the populated one
	 * @param rowTuplePopulated 
	 */
	protected void updatePattern(int rowTuplePopulated) {
		
		// Get the LIST of tuples that missed data and depend on the one we populated
		ArrayList<Integer> tupleToPairWith = tupleWithNullValue.get(rowTuplePopulated);
		ArrayList<Integer> tuplesRowWNegativePatternValue = new ArrayList<Integer>();
		
		if(tupleToPairWith == null)return;
		
		// for each of the tuples
		for(Integer row: tupleToPairWith){
			String indexPattern = rowTuplePopulated+"-"+row; // Compute what the index is for the pattern distance in the map
			
			// Recalculate the pattern between the populated tuple and the paired one
			Double[] newPattern = calculatePattern(dataset.getTuple(rowTuplePopulated - 1), dataset.getTuple(row - 1), tuplesRowWNegativePatternValue);

			// Put the newly calculated pattern in the index of the map
			distancePatterns.put(indexPattern, newPattern);
		}
		
		// If there exists any tuple who does not have the data for this tuple
		if(tuplesRowWNegativePatternValue.size() > 0){
			// Rows that still hold -1 stay tracked. Otherwise the entry is dropped, so later
			// updates for this row do nothing.
			tupleWithNullValue.put(rowTuplePopulated, tuplesRowWNegativePatternValue);
		}
		else{
			tupleWithNullValue.remove(rowTuplePopulated);
		}
	}
	
	/**
	 * @return -1 if a pair of tuples violates the rfd, otherwise the number of pairs satisfying it
	 */
	private int isKeyRfd(RFD rfd) {

		// Each unordered pair is compared once, so this is quadratic in the dataset size. The
		// first RHS mismatch returns -1 immediately. A result of 0 means no pair matched on the
		// LHS, so the RHS was never exercised.
		int verifiedTuples = 0;
		// for each of the dataset's tuples
		for (int x = 0; x < dataset.getDatasetSize(); x++) {
			// for each of the remaining dataset's tuples
			for (int y = x + 1; y < dataset.getDatasetSize(); y++) {
				int thresholdPassed = 0;
				for (Column lhs : rfd.getLHS()) {
					Field tuple1Field = dataset.getTuple(x).getFields().get(lhs.getIndex());
					Field tuple2Field = dataset.getTuple(y).getFields().get(lhs.getIndex());

					if ( (tuple1Field.getValue().equals("?")) || (tuple2Field.getValue().equals("?") ))
						continue;
					try {
						// check if the column is binary
						if (lhs.getType().equals("B") && lhs.getThreshold() == dataset.getRfdMaxThreshold()) {
							if (tuple1Field.getValue().equals(tuple2Field.getValue())) {
								thresholdPassed++;
							}
						}
						// check if the column is a string made by single char
						else if (lhs.getType().equals("C")) {
							char t1 = tuple1Field.getValue().charAt(0);
							char t2 = tuple2Field.getValue().charAt(0);
							if(Math.abs(t1-t2) <= lhs.getThreshold()){
								thresholdPassed++;
							}
						}
						// check if the difference between the fields' values is less 
						else if (Math.abs(Double.parseDouble(tuple1Field.getValue())
								- Double.parseDouble(tuple2Field.getValue())) <= lhs.getThreshold()) {
							thresholdPassed++;
						}
					} 
					// non-numeric value
					catch (RuntimeException e) {
						int distance = LevensteinDistance.levenshtein3(tuple1Field.getValue(), tuple2Field.getValue(), lhs.getThreshold());
						// in case is a good distance between string continues computation
						if (distance >= 0 && distance <= lhs.getThreshold()) {
							thresholdPassed++;
						}
					}
				}
				// LHS verified between the two tuples
				if (thresholdPassed == rfd.getLHS().size()) {
					Field tuple1Field = dataset.getTuple(x).getFields().get(rfd.getRHS().getIndex());
					Field tuple2Field = dataset.getTuple(y).getFields().get(rfd.getRHS().getIndex());

					if( (tuple1Field.getValue().equals("?")) || (tuple2Field.getValue().equals("?") ))
						continue;

					try {
						// if is not in the threshold is a violation
						if (Math.abs(Double.parseDouble(tuple1Field.getValue())
								- Double.parseDouble(tuple2Field.getValue())) <= rfd.getRHS().getThreshold()) {
							verifiedTuples++;
						}
						else{
							return -1;	
						}
					} 
					// non numeric values
					catch (RuntimeException e) {
						int distance = LevensteinDistance.levenshtein3(tuple1Field.getValue(), tuple2Field.getValue(), rfd.getRHS().getThreshold());
						// in case the distance is good computes the remaining values
						if (distance >= 0 && distance <= rfd.getRHS().getThreshold()) {
							verifiedTuples++;
						}
						else{
							return  -1;
						}
					}
				}
			}
		}
		// returns the number of tuples that satisfy the given RFD
		return verifiedTuples;
	}

	
	/**
	 * to re-evaluate key rfds after the imputation is necessary <br>
	 * when a new row has been imputed we need to check if the missing values on the row <br>
	 * allows all the RFDs based on this row to have equal value on the RHS <br>
	 * if this is the case the RFD is not any more a key one <br>
	 * @param imputedTuple
	 */
	protected void revaluateKeyRFDs(Tuple imputedTuple) {
		
		// A key RFD becomes non-key as soon as one other tuple matches the imputed tuple on both
		// the LHS and the RHS. It is then added to the non-key list, so isFaultless checks it, and
		// to rfdForRHS, so later cells can use it, and removed from the key list. The others stay
		// key RFDs.
		Iterator<RFD> iterator = dataset.getKeyRfds().iterator();
		
		while (iterator.hasNext()) {
			RFD rfd = iterator.next();
			
			int verifiedTuples = 0; // this var counts the number of verified tuples for each rfd, see the function isKeyRFD
			
			// loop through all tuples, except the imputed tuple
			for (int i =0 ; i < dataset.getDatasetSize(); i++) {
				
			if(imputedTuple.equals(dataset.getTuple(i))) 
				continue;
		
			int thresholdPassed = 0;
			for (Column lhs : rfd.getLHS()) {
				// this time we have to ensure the imputed value is inside the filed where = imputed tuple;
				Field tuple1Field = dataset.getTuple(i).getFields().get(lhs.getIndex());
				Field tuple2Field = imputedTuple.getFields().get(lhs.getIndex());

				
				if( (tuple1Field.getValue().equals("?")) || (tuple2Field.getValue().equals("?") ))
					continue;
				
				try {
					if (lhs.getType().equals("B") && lhs.getThreshold() == dataset.getRfdMaxThreshold()) {
						if (tuple1Field.getValue().equals(tuple2Field.getValue())) {
							thresholdPassed++;
						}
					}
					else if (lhs.getType().equals("C")) {
						char t1 = tuple1Field.getValue().charAt(0);
						char t2 = tuple2Field.getValue().charAt(0);
						if(Math.abs(t1-t2) <= lhs.getThreshold()){
							thresholdPassed++;
						}
					}
					else if (Math.abs(Double.parseDouble(tuple1Field.getValue())
							- Double.parseDouble(tuple2Field.getValue())) <= lhs.getThreshold()) {
						thresholdPassed++;
					}
				} 
				// non-numeric value
				catch (RuntimeException e) {
					int distance = LevensteinDistance.levenshtein3(tuple1Field.getValue(), tuple2Field.getValue(), lhs.getThreshold());
					if (distance >= 0 && distance <= lhs.getThreshold()) {
						thresholdPassed++;
					}
				}
			}
			// LHS verified between the two tuples
			if (thresholdPassed == rfd.getLHS().size()) {
				Field tuple1Field = dataset.getTuple(i).getFields().get(rfd.getRHS().getIndex());
				Field tuple2Field = imputedTuple.getFields().get(rfd.getRHS().getIndex());

				// if the value imputed is a missing value, skips the computation
				if( (tuple1Field.getValue().equals("?")) || (tuple2Field.getValue().equals("?") ))
					continue;

				try {
					// if is not in the threshold is a violation
					if (Math.abs(Double.parseDouble(tuple1Field.getValue())
							- Double.parseDouble(tuple2Field.getValue())) <= rfd.getRHS().getThreshold()) {
						verifiedTuples++;
					}
				} 
				// non numeric values
				catch (RuntimeException e) {
					int distance = LevensteinDistance.levenshtein3(tuple1Field.getValue(), tuple2Field.getValue(), rfd.getRHS().getThreshold());
					if (distance >= 0 && distance <= rfd.getRHS().getThreshold()) {
						verifiedTuples++;
					}
				}
			}
	
			// as soon as one row verifies the RFD, it is not anymore a key, move it to the non key rfds
			if (verifiedTuples > 0) {
				dataset.getNonKeyRfds().add(rfd);		
				// If the column already has a threshold map, the RFD joins or opens its threshold
				// group there. Otherwise a new map is created for the column, even if none of its
				// cells was missing when createMapOnRHS ran.
				if(rfdForRHS.containsKey(rfd.getRHS().getName())) {
					Map<Double, ArrayList<RFD>> rfdMap = rfdForRHS.get(rfd.getRHS().getName());
					ArrayList<RFD> rfdCollection = rfdMap.get(rfd.getRHS().getThreshold());
					if(rfdCollection != null){
						rfdCollection.add(rfd);
					}
					else {
						rfdCollection = new ArrayList<RFD>();
						rfdCollection.add(rfd);
					}
					rfdMap.put(rfd.getRHS().getThreshold(), rfdCollection);
					rfdForRHS.put(rfd.getRHS().getName(), rfdMap);
				} 
				else {
					Map<Double, ArrayList<RFD>> rfdMap = new Object2ObjectLinkedOpenHashMap<Double, ArrayList<RFD>>();
					ArrayList<RFD> rfdCollection = new ArrayList<RFD>();
					rfdCollection.add(rfd);
					rfdMap.put(rfd.getRHS().getThreshold(), rfdCollection);
					rfdForRHS.put(rfd.getRHS().getName(), rfdMap);
				}				
				// remove the current RFD from the key list; one matching row is enough, the break
				// leaves the tuple loop
				iterator.remove();
				break;
			}
		}
		}
	}
	
	public int getMissingValues(){
		return missingValues;
	}

	public int getNotImputedMissingValues(){
		return notImputedMissingValues;
	}
	
	public Dataset getDataset(){
		return dataset;
	}
}
