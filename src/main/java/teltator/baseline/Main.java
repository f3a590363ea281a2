package teltator.baseline;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;

import teltator.dataset.Dataset;
import teltator.dataset.Tuple;
import teltator.extension.attention.MainTeltatorTwo;
import teltator.utils.FileParsers;
import teltator.utils.FilesSaver;

/**
 * The main class of the baseline implementation.
 *
 */
public class Main {

	/**
	 * Main method of the baseline implementation.
	 * 
	 * @param args -> command line arguments
	 * @throws IOException -> if RFDs file is not available or is not well formed.
	 */
	public static void main(String[] args) throws IOException
    {
		/* Used for memory consumption */
		List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
		// The start time is kept in a static field of MainTeltatorTwo, so it is shared with that
		// class rather than local to this run.
		MainTeltatorTwo.overallExecution = System.currentTimeMillis();

        // Exactly five arguments are required; any other count prints the usage text and exits
        // with status 0.
        if (args.length != 5)
        {
            System.out.println("USAGE:\nColumn type comma separated - Dataset filename - split char of dataset's file - "
                                +"RFDs filename.csv - maximum rfd threshold\n"
                                + "(All parameter should be separated by a space");
            System.exit(0);
        }

        // One type per dataset column, in column order, for example "int,string,double".
        String[] columnTypes = args[0].split(",");

        //Creating dataset
        Dataset dataset = FileParsers.loadDatasetWRfds(args[1], args[2], args[3], columnTypes, Double.parseDouble(args[4]));

        //Initialize teltator
        Teltator r = new Teltator(dataset);

        //Remove key from rfds
        if (dataset.getKeyRfds() == null || dataset.getKeyRfds().size() == 0 && dataset.getNonKeyRfds().size() == 0) {
        	// Since && binds before ||, this runs when the key rfds were never set, or when both
        	// the key and non-key lists are empty.
        	r.removeKeyRfds(args[3]);
        }
        
        //Map non key rfds on RHS
        r.createMapOnRHS();

        //Seek missing values
        ObjectArrayList<Tuple> tuplesWithMissingValue = r.seekMissingValues();

        // This must run before saving, because the output file is written from the same dataset
        // object.
        r.imputeDataset(tuplesWithMissingValue);

        FilesSaver.saveImputation(dataset, args[1]);

        /* Memory consumption */
        long memoryConsumption = 0;
        // This sums each pool's own peak, and the peaks may come from different moments.
        for (MemoryPoolMXBean pool : pools)
        {
        	MemoryUsage peak = pool.getPeakUsage();
        	memoryConsumption += peak.getUsed();
        }
        // Bytes become MiB by integer division, so 5,000,000 bytes gives 4.
        memoryConsumption /= (1024*1024);
    }
}
