package teltator.utils;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

import teltator.dataset.Column;
import teltator.dataset.Dataset;
import teltator.dataset.Field;
import teltator.dataset.RFD;
import teltator.dataset.Tuple;

/**
 * Reads datasets and RFD files from fixed folders under the working directory (user.dir).
 */
public class FileParsers {

	/** This function return the dataset with the tuples inserted in the dataset and the RFD read from the file.
	 * 
	 * @param filename name of the file in which the dataset is stored.
	 * 			It is the base path of the project + /Dataset/ + filename + .csv
	 * @param split delimiter of the CSV file containing the dataset
	 * @param rfdFilename name of the CSV file containing the RFD. It contains all the RFD with their thresholds
	 * @param columnTypes column type of the dataset. 
	 * @param rfdMaxThreshold max value of the RFD threshold
	 * @return Return the dataset with the RFD
	 * @throws FileNotFoundException 
	 */	
	public static Dataset loadDatasetWRfds(String filename, String split, String rfdFilename, String[] columnTypes, double rfdMaxThreshold) throws FileNotFoundException {
		// For example, filename "adult" resolves to <user.dir>/Dataset/adult.csv.
		String path = System.getProperty("user.dir") + File.separator + "Dataset" + File.separator + filename + ".csv";
		File f= new File(path);
		System.out.println("Searching for dataset into: "+path);
		Scanner in = new Scanner(f);
		ObjectArrayList<Tuple> tuples= new ObjectArrayList<Tuple>();
		boolean firstLine=true;
		String[] fieldsName = null;
		int row = 1;
		/** Index of the tuple in the dataset */
		int index=0;
		while(in.hasNextLine()) {
			String line= in.nextLine();
			if(firstLine) {
				// split is a regular expression, so characters such as "|" or "." must be escaped.
				fieldsName = line.split(split);
				firstLine=false;
				continue;
			}
			String [] fields = line.split(split);
			ObjectArrayList<Field> tupleFields = new ObjectArrayList<Field>();
			// Field names are taken from the header by position. A row with more values than the
			// header throws ArrayIndexOutOfBoundsException. String.split drops trailing empty
			// values, so such a row gives a shorter tuple.
			for(int i=0; i<fields.length;i++) {
				tupleFields.add(new Field(fieldsName[i], fields[i], i));
			}
			// The header is not counted: the first data line gets row 1 and index 0.
			tuples.add(new Tuple(tupleFields, row++, index++));			
		}
		in.close();


		Dataset dataset = null;
		// The header names always come from the file in the RFD folder, even when the dependencies
		// are read from NonKeyRFDs and KeyRFDs. The same file name must exist there.
		ObjectArrayList<String> rfdFieldsName = getRFDsColumnNamesFromFile(rfdFilename);
		System.out.println("Searching if nonKeyRFDs exists into: "+System.getProperty("user.dir")+File.separator+"NonKeyRFDs"+File.separator+rfdFilename);
		ObjectArrayList<RFD> nonKeyRFDs = getRFDsByType("NonKeyRFDs", rfdFilename, columnTypes, rfdFieldsName); 
		// If a NonKeyRFDs file exists, key and non-key dependencies are loaded separately. keyRFDs
		// is null when KeyRFDs lacks the file.
		if(nonKeyRFDs != null) {
			System.out.println("EXISTS");
			ObjectArrayList<RFD> keyRFDs = getRFDsByType("KeyRFDs", rfdFilename, columnTypes, rfdFieldsName);
			dataset = new Dataset(filename, tuples, nonKeyRFDs, columnTypes, keyRFDs, rfdFieldsName, rfdMaxThreshold);
		} 
		else {  
			// Otherwise every dependency is read from the RFD folder, and no key RFDs are passed.
			ObjectArrayList<RFD> allRFD = getRFDsByType("RFD", rfdFilename, columnTypes, rfdFieldsName);
			dataset = new Dataset(filename, tuples, allRFD, columnTypes, rfdFieldsName, rfdMaxThreshold);
		}

		return dataset; 
	}

	/**
	 * Reads the column names from the header line of the RFD file.
	 * 
	 * @param filename name of the file in the RFD directory
	 * @return the column names, or null if the file does not exist
	 */
	private static ObjectArrayList<String> getRFDsColumnNamesFromFile(String filename) {
		String rfdCandidatePath = System.getProperty("user.dir") + File.separator + "RFD" + File.separator + filename;
		File f = new File(rfdCandidatePath);
		ObjectArrayList<String> rfdFieldsName = new ObjectArrayList<String>();
		Scanner in = null;
		try {
			in = new Scanner(f);
			String line = in.nextLine();
			// RFD files always use ";" as the separator, whatever the dataset's split character.
			String[] fields = line.split(";");
			for(String fieldName : fields) {
				rfdFieldsName.add(fieldName);
			}
		} catch (FileNotFoundException e) {
			System.out.println("File does not exists in "+rfdCandidatePath);
			return null;
		} finally {
			if(in != null)
				in.close();
		}

		return rfdFieldsName;
	}

	/**
	 * Search for file in the directory corresponding to type. If the file exists it parses the file and return the ObjectArrayList 
	 * of discovered RFD. If the file does not exists it returns null.
	 *  
	 * @param type type of the discovered RFD (NonKeyRFDs, KeyRFDs or RFD) to be searched. Based on this value, 
	 * 							the directory of reference for searching for the files is different
	 * @param filename name of the file containing the discovered RFDs
	 * @param columnTypes column type of the dataset
	 * @param rfdFieldsName column names of the RFD file
	 * @return ObjectArrayList containing all RFDs taken from file
	 *  							
	 */
	private static ObjectArrayList<RFD> getRFDsByType(String type, String filename, String[] columnTypes, ObjectArrayList<String> rfdFieldsName) {
		ObjectArrayList<RFD> rfdsDiscovered = new ObjectArrayList<RFD>();
		String rfdCandidatePath = System.getProperty("user.dir") + File.separator + type + File.separator + filename;
		System.out.println(rfdCandidatePath);
		File f = new File(rfdCandidatePath);
		Scanner in = null;
		try {
			in = new Scanner(f);
			boolean firstLine = true;
			while(in.hasNextLine()) {
				String line = in.nextLine();
				String[] fields = line.split(";");
				double rhsThreshold=0;
				ArrayList<Column> lhsList = new ArrayList<Column>();
				if(firstLine) {
					firstLine = false;
					continue; //discard the fields name
				}

				// Field 0 holds the RHS name. Field i holds the threshold for dataset column i-1.
				// With header "RHS;A;B;C", line "B;2;0;?" gives LHS A with threshold 2 and RHS B
				// with threshold 0 and index 1. "?" columns are skipped.
				String rhsName = fields[0];
				int rhsIndex = 0;
				for(int i=1; i<fields.length; i++) {
					if(rfdFieldsName.get(i).equals(fields[0])) { //parsing rhs
						// Any value other than "?" must parse as a double, or a
						// NumberFormatException is thrown.
						rhsThreshold = Double.parseDouble(fields[i]);
						rhsIndex = i - 1;
					} else if(!fields[i].equals("?"))
						lhsList.add(new Column(rfdFieldsName.get(i), Double.parseDouble(fields[i]), i-1, columnTypes[i-1]));
				}

				// If the RHS name matches no header column, the RHS keeps threshold 0 and index 0
				// and takes the first column's type.
				Column rhsEl = new Column(rhsName, rhsThreshold, rhsIndex, columnTypes[rhsIndex]);
				rfdsDiscovered.add(new RFD(lhsList, rhsEl));
			}

		} catch (FileNotFoundException e) {
			System.out.println("File does not exists in "+rfdCandidatePath);
			return null;
		} finally {		
			if(in != null)
				in.close();
		}

		return rfdsDiscovered;
	}

	/**
	 * Loads every file in CandidateDatasets but ColumnTypes.csv and RFD_Thresholds.csv as a
	 * comma-separated dataset. Each is paired with the RFD file of the same name in
	 * CandidateDatasetsRFDs.
	 */
	public static ObjectArrayList<Dataset> loadCandidateDatasets() throws FileNotFoundException {
		ObjectArrayList<Dataset> datasets = new ObjectArrayList<Dataset>();
		String folderPath =System.getProperty("user.dir") + File.separator + "CandidateDatasets";
		File dir = new File(folderPath);
		File[] directoryListing = dir.listFiles();
		// listFiles returns null when the folder is missing or is not a directory. In that case an
		// empty list is returned.
		if (directoryListing != null) {
			for (File child : directoryListing) {
				// the column types and the thresholds of the datasets are not datasets
				if (child.getName().equals("ColumnTypes.csv") || child.getName().equals("RFD_Thresholds.csv"))
					continue;
				Scanner in = new Scanner(child);
				ObjectArrayList<Tuple> tuples= new ObjectArrayList<Tuple>();
				boolean firstLine=true;
				String[] fieldsName = null;
				int row = 1;
				/** Index of the tuple in the dataset */
				int index=0;
				while(in.hasNextLine()) {
					String line= in.nextLine();
					if(firstLine) {
						fieldsName = line.split(",");
						firstLine=false;
						continue;
					}
					String [] fields = line.split(",");
					ObjectArrayList<Field> tupleFields = new ObjectArrayList<Field>();
					for(int i=0; i<fields.length;i++) {
						tupleFields.add(new Field(fieldsName[i], fields[i], i));
					}
					tuples.add(new Tuple(tupleFields, row++, index++));			
				}
				in.close();
				ObjectArrayList<RFD> rfdsDiscovered = new ObjectArrayList<RFD>();
				String rfdCandidatePath = System.getProperty("user.dir") + File.separator + "CandidateDatasetsRFDs" + File.separator + child.getName();
				File f = new File(rfdCandidatePath);
				// columnTypes is null if the dataset is not listed in ColumnTypes.csv.
				// rfdMaxThreshold is -1 if the dataset is not listed in RFD_Thresholds.csv.
				String[] columnTypes = getColumnTypeFromFile(child.getName());
				int rfdMaxThreshold = getRFDMaxThreshold(child.getName());
				ObjectArrayList<String> rfdFieldsName = new ObjectArrayList<String>();
				in = new Scanner(f);
				firstLine = true;
				
				while(in.hasNextLine()) {
					String line = in.nextLine();
					String[] fields = line.split(";");
					double rhsThreshold=0;
					ArrayList<Column> lhsList = new ArrayList<Column>();
					// Unlike getRFDsByType, the header names are read from this same RFD file.
					if(firstLine) {
						for(String fieldName : fields) {
							rfdFieldsName.add(fieldName);
						}
						firstLine = false;
						continue; //go to next line
					}
					String rhsName = fields[0];
					int rhsIndex = 0;
					for(int i=1; i<fields.length; i++) {
						if(rfdFieldsName.get(i).equals(fields[0])) { //parsing rhs
							rhsThreshold = Double.parseDouble(fields[i]);
							rhsIndex = i - 1;
						} else if(!fields[i].equals("?"))
							lhsList.add(new Column(rfdFieldsName.get(i), Double.parseDouble(fields[i]), i-1, columnTypes[i-1]));
					}

					Column rhsEl = new Column(rhsName, rhsThreshold, rhsIndex, columnTypes[rhsIndex]);
					rfdsDiscovered.add(new RFD(lhsList, rhsEl));
				}
				Dataset candidateDataset = new Dataset(child.getName(),tuples,rfdsDiscovered,columnTypes, rfdFieldsName, rfdMaxThreshold);
				datasets.add(candidateDataset);
				in.close();
			}

		} else {
			// dir is not a directory or could not be read
			System.err.println("NO DIRECTORY FOUND IN " + folderPath);
		}
		return datasets;
	}

	/**
	 * Looks for a line "name;type1,type2,..." in ColumnTypes.csv. Names match case-insensitively
	 * and the first match wins. Returns null when there is no match or no file.
	 */
	public static String[] getColumnTypeFromFile(String datasetName) {
		String path = System.getProperty("user.dir") + File.separator + "CandidateDatasets" + File.separator + "ColumnTypes.csv";
		File f= new File(path);
		System.out.println("Searching for column type into: "+path+" for the "+datasetName+" dataset");
		Scanner in = null;
		try {
			in = new Scanner(f);
			while(in.hasNextLine()) {
				String[] line= in.nextLine().split(";");
				if(line[0].equalsIgnoreCase(datasetName))
					return line[1].split(",");
			}
		} catch (FileNotFoundException e) {
			System.out.println("File not present within the path: "+path);
		}finally {
			if(in != null)
				in.close();
		}
		return null;
	}

	/**
	 * Same lookup in RFD_Thresholds.csv. The value must be an integer for Integer.parseInt.
	 * Returns -1 when there is no match or no file.
	 */
	public static int getRFDMaxThreshold(String datasetName) {
		String path = System.getProperty("user.dir") + File.separator + "CandidateDatasets" + File.separator + "RFD_Thresholds.csv";
		File f= new File(path);
		System.out.println("Searching for RFD thresholds into: "+path+" for the "+datasetName+" dataset");
		Scanner in = null;
		try {
			in = new Scanner(f);
			while(in.hasNextLine()) {
				String[] line= in.nextLine().split(";");
				if(line[0].equalsIgnoreCase(datasetName))
					return Integer.parseInt(line[1]);
			}
		} catch (FileNotFoundException e) {
			System.out.println("File not present within the path: "+path);
		}finally {
			if(in != null)
				in.close();
		}
		return -1;
	}
}
