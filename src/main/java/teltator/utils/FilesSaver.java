/*
 * Writes the program's output files into fixed subfolders of the working directory: RFD threshold
 * tables, imputation results, timing logs and candidate JSON files. Each method builds its path
 * from System.getProperty("user.dir"), a folder name and the given file name, then opens, fills
 * and closes its own writer. saveImputation also reads an input CSV and pairs each line with the
 * value now held in the Dataset. The methods share no state and can be called in any order.
 */
package teltator.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

import teltator.dataset.CandidateTuple;
import teltator.dataset.Column;
import teltator.dataset.Dataset;
import teltator.dataset.Field;
import teltator.dataset.RFD;
import teltator.dataset.Tuple;
import teltator.dataset.ViolatedCandidateTuple;

/**
 * The FilesSaver class contains a list of functions for writing on files the useful output information.
 *
 */
public class FilesSaver {
    /**
     * Writes one table with a header row and one row per RFD. Each row has the RHS name, then one
     * cell per attribute from the second header entry on, so it has as many cells as the header. A
     * type other than "KeyRFDs" or "NonKeyRFDs" writes only the header.
     */
    public static void saveRFDsFileByType(String type, Dataset dataset, String rfdsFileName) throws FileNotFoundException{
        PrintWriter writer;
        String path = System.getProperty("user.dir") + File.separator + type + File.separator + rfdsFileName;
        writer = new PrintWriter(path);
        System.out.println("Creating the "+ type +" file into: " + path);
        for(int i=0; i<dataset.getAttributesRFDs().size();i++) {
            writer.print(dataset.getAttributesRFDs().get(i));
            if (i < dataset.getAttributesRFDs().size() - 1)
                writer.print(";");
        }
        writer.print("\n");

        // Data cell j refers to attribute index j-1. For example, with four header entries, an LHS
        // on index 0 with threshold 2 and an RHS on index 2 with threshold 1, the row is
        // "rhsName;2;?;1".
        if(type.equals("KeyRFDs")){
            for(RFD r : dataset.getKeyRfds()){
                writer.print(r.getRHS().getName() + ";");
                for(int j=1; j<dataset.getAttributesRFDs().size(); j++){
                    boolean lhsFound = false;
                    for(Column lhs : r.getLHS()){
                        // The LHS is checked first, so an index in both the LHS and the RHS prints
                        // the LHS threshold.
                        if(j-1 == lhs.getIndex()){
                            writer.print(lhs.getThreshold());
                            lhsFound = true;
                            break;
                        }
                    }
                    if(!lhsFound && r.getRHS().getIndex() == j-1){
                        writer.print(r.getRHS().getThreshold());
                    } else if (!lhsFound) {
                        writer.print("?");
                    }
                    if(j < dataset.getAttributesRFDs().size() - 1)
                        writer.print(";");
                }
                writer.print("\n");
            }
        } else if (type.equals("NonKeyRFDs")){
            // Same cell layout as the key branch, applied to the non-key RFDs.
            for(RFD r : dataset.getNonKeyRfds()){
                writer.print(r.getRHS().getName() + ";");
                for(int j=1; j<dataset.getAttributesRFDs().size(); j++){
                    boolean lhsFound = false;
                    for(Column lhs : r.getLHS()){
                        if(j-1 == lhs.getIndex()){
                            writer.print(lhs.getThreshold());
                            lhsFound = true;
                            break;
                        }
                    }
                    if(!lhsFound && r.getRHS().getIndex() == j-1){
                        writer.print(r.getRHS().getThreshold());
                    } else if (!lhsFound) {
                        writer.print("?");
                    }
                    if(j < dataset.getAttributesRFDs().size() - 1)
                        writer.print(";");
                }
                writer.print("\n");
            }
        }
        writer.close();
    }

    /*
        OrdinalIndexOf function used to retrieve the index of the ordinal occurrence of the specified string in the string source
     */
    private static int ordinalIndexOf(String text, String p, int ordinal) {
        // The ordinal is zero-based. For "a_b_c", "_" and 1: the first pass finds 1, the second
        // finds 3 and returns it. It returns -1 when there are fewer matches.
        int pos = -1;
        do {
            pos = text.indexOf(p, pos + 1);
        } while (ordinal-- > 0 && pos != -1);
        return pos;
    }

    public static void saveImputation(Dataset dataset, String filename) throws FileNotFoundException{
        String inPath = System.getProperty("user.dir") + File.separator + "InitialTuples" + File.separator + filename + ".csv";
        File inputFile = new File(inPath);
        Scanner scanner = new Scanner(inputFile);
        // The truncated max threshold goes after the second underscore. For example, "data_10_x"
        // with 3.0 gives "data_10_3_x.csv". The name needs at least two underscores, because a -1
        // index makes substring throw.
        String newFileName = filename.substring(0, ordinalIndexOf(filename, "_", 1)) + "_" + (int)dataset.getRfdMaxThreshold() + "_" + filename.substring(ordinalIndexOf(filename,"_",1) + 1) + ".csv";
        String outPath = System.getProperty("user.dir") + File.separator + "ImputationResults" + File.separator + newFileName;
        File outputFile = new File(outPath);
        PrintWriter writer = new PrintWriter(outputFile);
        String toAdd;
        writer.println("riga;nome attributo;valore da imputare;valore imputato");
        // Each input line starts with a 1-based row number and an attribute name. The line is
        // copied unchanged, with the imputed value added as a last column.
        while(scanner.hasNext()){
            toAdd = scanner.nextLine();
            final int row = Integer.parseInt(toAdd.split(";")[0]);
            final String attributeName = toAdd.split(";")[1];
            // Finds the tuple's field whose key equals the attribute name. It reads the value as
            // the Dataset holds it at the time of the call.
            Field fieldImputed = dataset.getTuple(row-1).getFields().stream().filter(e -> e.getKey().equals(attributeName)).findAny().orElse(null);
            writer.println(toAdd + ";" + fieldImputed.getValue() );
        }
        writer.close();
        scanner.close();
    }

    public static void saveExecutionTimes(long start, long end, long startprep, long endprep, String filename, Dataset dataset) throws FileNotFoundException {
        // The threshold is appended as a double here, unlike the int cast in saveImputation, so
        // 3.0 gives "_3.0.csv".
        String outPath = System.getProperty("user.dir") + File.separator + "Logs" + File.separator + filename + "_" + dataset.getRfdMaxThreshold()  + ".csv";
        File outputFile = new File(outPath);
        PrintWriter writer = new PrintWriter(outputFile);
        writer.println("Start pre-processing:" + startprep);
        writer.println("End pre-processing:" + endprep);
        writer.println("Total pre-processing time: " + (endprep-startprep) + "ms");
        writer.println("Start:" + start);
        writer.println("End:" + end);
        writer.println("Total imputation time: " + (end-start) + "ms");
        writer.close();
    }


    /**
     * Each candidate's toString must be valid JSON, since it is parsed back into an element of one
     * JSON array. Gson then writes that array to a file named after the tuple index and the
     * attribute.
     */
    public static void exportCandidatesSet(Tuple nullTuple, ObjectArrayList<ViolatedCandidateTuple> candidates, String filename, String involvedAttributeName) throws FileNotFoundException {

        String outPath = "";
        outPath = System.getProperty("user.dir") + File.separator + "Candidates" + File.separator + filename + "_not_imputed_" + nullTuple.getIndex() + "_" + involvedAttributeName + ".json";

        JsonArray jsonArray = new JsonArray();

        for(ViolatedCandidateTuple tuple : candidates) {
            JsonElement jsonElement = JsonParser.parseString(tuple.toString());
            jsonArray.add(jsonElement);
        }

        // An IOException while opening or writing the file is printed and not rethrown.
        try (FileWriter file = new FileWriter(outPath)) {
            Gson gson = new Gson();

            gson.toJson(jsonArray, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void exportCandidateSelected(Tuple nullTuple, CandidateTuple candidate, String filename) throws FileNotFoundException{
        String outPath = "";
        // Runs of whitespace in the attribute name collapse to one space before it becomes part of
        // the file name.
        outPath = System.getProperty("user.dir") + File.separator + "Candidates" + File.separator + filename + "_imputed_" + nullTuple.getIndex() + "_" + candidate.getInvolvedAttributeName().replaceAll("\\s+", " ") +".json";

        File outputFile = new File(outPath);
        PrintWriter writer = new PrintWriter(outputFile);
        writer.println(candidate);
        writer.close();

    }
}
