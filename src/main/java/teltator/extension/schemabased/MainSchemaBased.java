package teltator.extension.schemabased;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;

import teltator.dataset.Dataset;
import teltator.dataset.Tuple;
import teltator.extension.attention.MainTeltatorTwo;
import teltator.utils.FileParsers;
import teltator.utils.FilesSaver;

/**
 * The main class of the schema-based implementation: the missing values that the dataset's own
 * RFDs cannot impute are taken from the candidate datasets.
 *
 */
public class MainSchemaBased {

	/**
	 * Main method of the schema-based implementation.
	 * 
	 * @param args -> command line arguments
	 * @throws IOException -> if RFDs file is not available or is not well formed.
	 */
	public static void main(String[] args) throws IOException
	{
		// imputeDataset measures its time limit from here
		MainTeltatorTwo.overallExecution = System.currentTimeMillis();

		if (args.length != 5)
		{
			System.out.println("USAGE:\nColumn type comma separated - Dataset filename - split char of dataset's file - "
								+"RFDs filename.csv - maximum rfd threshold\n"
								+ "(All parameter should be separated by a space");
			System.exit(0);
		}

		String[] columnTypes = args[0].split(",");

		//Creating dataset
		Dataset dataset = FileParsers.loadDatasetWRfds(args[1], args[2], args[3], columnTypes, Double.parseDouble(args[4]));

		//Initialize teltator with the candidate datasets
		TeltatorSchemaBased r = new TeltatorSchemaBased(dataset, FileParsers.loadCandidateDatasets());

		//if the dataset has been loaded without KEY RFDs remove all key rfd
		if (dataset.getKeyRfds() == null)
			r.removeKeyRfds(args[3]);

		//Map non key rfds on RHS
		r.createMapOnRHS();

		//Seek missing values
		ObjectArrayList<Tuple> tuplesWithMissingValue = r.seekMissingValues();

		r.imputeDataset(tuplesWithMissingValue);

		FilesSaver.saveImputation(dataset, args[1]);
	}
}
