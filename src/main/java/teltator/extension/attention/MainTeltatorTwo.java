package teltator.extension.attention;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.FileNotFoundException;

import teltator.dataset.Dataset;
import teltator.dataset.Tuple;
import teltator.utils.FileParsers;
import teltator.utils.FilesSaver;

/**
 * Loads a dataset with its RFDs, runs the attention-matrix preprocessing, imputes every tuple with
 * missing values and saves the imputed dataset and the timings.
 */
public class MainTeltatorTwo {
	
	public static long overallExecution;
	
	/**
	 * 2 days × 24 h × 3,600,000 ms = 172,800,000 ms, measured from overallExecution.
	 */
	public static final long TWO_DAYS_IN_MILLIS = 172_800_000;

	public static void main(String[] args) throws NumberFormatException, FileNotFoundException {
		
		overallExecution = System.currentTimeMillis();
			
		if (args.length != 5) {
			// The args are: column type of the dataset separated by comma - name of the
			// dataset file - char for spliting - name of the RFD file - RFDmaxthreshold
			System.out.println("USAGE:\nColumn type comma separated - Dataset filename - split char of dataset's file - RFDs filename.csv - maximum rfd threshold\n(All parameter should be separated by a space");
			System.exit(0);
		}
		// args[0] must give one type per dataset column, separated by commas.
		String[] columnTypes = args[0].split(",");

		// Load the dataset.
		Dataset dataset = FileParsers.loadDatasetWRfds(args[1], args[2], args[3], columnTypes, Double.parseDouble(args[4]));
		
		TeltatorAttentionMatrix matrix = new TeltatorAttentionMatrix(dataset);
		
		long preprocessingstart=System.currentTimeMillis();
		
		//if the dataset has been loaded without KEY RFDs remove all key rfd
		if(dataset.getKeyRfds() == null)
			matrix.removeKeyRfds(args[3]);
		
		// The time limit is checked only between phases, so a running phase is never cut short.
		if(System.currentTimeMillis() - overallExecution > MainTeltatorTwo.TWO_DAYS_IN_MILLIS) {
			System.err.println("TIMELIMIT REACHED");
        	System.exit(0);
		}
		
		matrix.computeAllPatterns();
		
		matrix.createAttributeDistancePatterns();
		
		matrix.createMapOnRHS();
		
		matrix.createRFDsMatrices(28_000);
		
		if(System.currentTimeMillis() - overallExecution > MainTeltatorTwo.TWO_DAYS_IN_MILLIS) {
			System.err.println("TIMELIMIT REACHED");
        	System.exit(0);
		}
		
		long preprocessingend=System.currentTimeMillis();
		
		// Imputation time excludes preprocessing, which is timed separately and saved alongside
		// it.
		long startTime = System.currentTimeMillis();	

		//Look for all the tuples with missing values.
		ObjectArrayList<Tuple> tuplesWithMissingValue = matrix.seekMissingValues();

		//Imputing the dataset.
		matrix.imputeDataset(tuplesWithMissingValue);

		long endTime = System.currentTimeMillis();

		System.out.println("That took " + (endTime - startTime) + " milliseconds");	

		FilesSaver.saveImputation(dataset, args[1]);
		FilesSaver.saveExecutionTimes(startTime, endTime, preprocessingstart,preprocessingend,args[1], dataset);
	}

}
