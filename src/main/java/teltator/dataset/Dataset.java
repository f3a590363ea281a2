package teltator.dataset;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

/**
 * Class representing a dataset.
 * Once created, it will be available for reading
 *
 */
public class Dataset {
    // dataset name
    private String name;
    /**
     * The list passed in is stored as given, so the caller and this dataset share the same tuples.
     */
    private ObjectArrayList<Tuple> tuples;
    // used to found matching attributes between
    // RFD and dataset
    private ObjectArrayList<String> attributesDs;
    // used to found matching attributes between
    // RFD and dataset
    private ObjectArrayList<String> attributesRFDs;
    // non-key rfds
    private ObjectArrayList<RFD> nonKeyRfds;
    // key rfds
    private ObjectArrayList<RFD> keyRfds;
    // the type of each column
    private String[] columnTypes;
    private double rfdMaxThreshold;

    public Dataset(final String name, final ObjectArrayList<Tuple> tuples, final ObjectArrayList<RFD> nonKeyRfds, final ObjectArrayList<String> attributesRFDs, final double rfdMaxThreshold) {
        this.name = name;
        this.tuples = tuples;
        this.nonKeyRfds = nonKeyRfds;
        // Attribute names are read from the first tuple, so an empty tuple list throws here.
        this.attributesDs = this.isolateAttributes();
        this.columnTypes = null;
        // Key rfds stay null until setKeyRfds is called, and Main checks for this null.
        this.keyRfds = null;
        this.attributesRFDs = attributesRFDs;
        this.rfdMaxThreshold = rfdMaxThreshold;
    }

    public Dataset(final String name, final ObjectArrayList<Tuple> tuples, final ObjectArrayList<RFD> nonKeyRfds, final String[] columnTypes, final ObjectArrayList<String> attributesRFDs, final double rfdMaxThreshold) {
        this.name = name;
        this.tuples = tuples;
        this.nonKeyRfds = nonKeyRfds;
        this.columnTypes = columnTypes;
        this.attributesDs = this.isolateAttributes();
        this.keyRfds = null;
        this.attributesRFDs = attributesRFDs;
        this.rfdMaxThreshold = rfdMaxThreshold;
    }

    public Dataset(final String name, final ObjectArrayList<Tuple> tuples, final ObjectArrayList<RFD> nonKeyRfds, final String[] columnTypes, final ObjectArrayList<RFD> keyRfds,
            final ObjectArrayList<String> attributesRFDs, final double rfdMaxThreshold) {
        this.name = name;
        this.tuples = tuples;
        this.nonKeyRfds = nonKeyRfds;
        this.keyRfds = keyRfds;
        this.columnTypes = columnTypes;
        this.attributesDs = this.isolateAttributes();
        this.keyRfds = keyRfds;
        this.attributesRFDs = attributesRFDs;
        this.rfdMaxThreshold = rfdMaxThreshold;
    }

    public double getRfdMaxThreshold() {
        return rfdMaxThreshold;
    }

    public String getName() {
        return name;
    }

    public ObjectArrayList<String> getAttributesRFDs() {
        return attributesRFDs;
    }

    /**
     * This index is 0-based, unlike getTupleByRow.
     */
    public Tuple getTuple(final int i){
        return this.tuples.get(i);
    }

    /**
     * Rows are 1-based, so row 1 maps to list index 0 and row 0 throws.
     */
    public Tuple getTupleByRow(final int i){ return this.tuples.get(i-1);}

    public String[] getColumnTypes() {
        return columnTypes;
    }

    public ObjectArrayList<RFD> getNonKeyRfds() {
        return nonKeyRfds;
    }

    public ObjectArrayList<String> getAttributes() {
        return attributesDs;
    }

    public ObjectArrayList<Tuple> getTuples() {
        return tuples;
    }

    public ObjectArrayList<RFD> getKeyRfds() {
        return keyRfds;
    }

    public int getDatasetSize(){
        return this.tuples.size();
    }

    /**
     * Update the key rfd list
     *
     * @param keyRfds new key rfd list
     */
    public void setKeyRfds(final ObjectArrayList<RFD> keyRfds) {
        this.keyRfds = keyRfds;
    }

    /**
     * Collects the attribute names from the fields of the first tuple
     *
     * @return the list of attribute names of the dataset
     */
    private ObjectArrayList<String> isolateAttributes(){
        ObjectArrayList<String> attributesDs = new ObjectArrayList<>();
        
        // The attribute order follows the first tuple's field order, and every other tuple is
        // expected to share that layout.
        for (Field field : this.tuples.get(0).getFields()){
            attributesDs.add(field.getKey());
        }
        return attributesDs;
    }

}
