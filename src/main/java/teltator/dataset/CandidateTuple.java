package teltator.dataset;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

/**
 * Class representing a Candidate tuple, implements a weighted similarity
 * allowing to calculate the approximate distance between RFDs
 */
public class CandidateTuple extends Tuple {

    // weighted similarity
    private double weightedSimilarity;
    // the order index of the attribute
    private int fieldIndex;
    // rfd on which the CT is based
    private RFD based;

    // default similarity index
    //
    // when dealing with ranking positions
    // the similarity index is 1 since the
    // position in the rating already represents a distance
    private double similarityIndex;

    // TELTATOR discards certain candidates
    // (violating rfds / incomplete) but needs to
    // keep them as a lookup for following iterations
    // for this reason these candidates are not "cared about"
    private boolean careAbout;


    /**
     * The weighted similarity starts equal to the similarity index, and every new candidate starts
     * out cared about.
     */
    public CandidateTuple(final ObjectArrayList<Field> fields, final double similarityIndex, final int fieldIndex, final int row, final RFD based, final int rowIndex) {
        super(fields, row, rowIndex);

        this.similarityIndex = similarityIndex;

        this.weightedSimilarity = similarityIndex;

        this.fieldIndex = fieldIndex;

        this.careAbout = true;

        this.based = based;
    }

    public double getWeightedSimilarity() {
        return weightedSimilarity;
    }

    public void setWeightedSimilarity(final double weightedSimilarity) {
        this.weightedSimilarity = weightedSimilarity;
    }

    public String getInvolvedAttributeName(){
        // fieldIndex indexes this tuple's own field list; an index out of range throws.
        return super.getFields().get(this.getFieldIndex()).getKey();
    }

    /**
     * Adds a new weight to the weighted similarity
     *
     * @param newWSim - the new similarity
     */
    public void addNewWeight(final double newWSim){
        // Weights only accumulate and are never normalised, so a start of 1.0 plus weights of 0.5
        // and 0.25 gives 1.75.
        this.weightedSimilarity += newWSim;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public void setFieldIndex(final int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public void setCareAbout(final boolean value){
        this.careAbout = value;
    }

    public boolean getCareAbout(){
        return this.careAbout;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        // A new Gson instance is built on each call; the output holds fields, weight, index and
        // the based rfd, but not careAbout.
        json.add("fields", new Gson().toJsonTree(super.getFields()));
        json.addProperty("weightedSimilarity", this.weightedSimilarity);
        json.addProperty("fieldIndex", this.fieldIndex);
        json.add("RFD", new Gson().toJsonTree(this.based));
        return json.toString();
    }

    public double getSimilarityIndex() {
        return similarityIndex;
    }

    public RFD getBased() {
        return based;
    }


    /**
     * Equality looks only at field values, position by position; similarity, row and rfd are
     * ignored.
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof CandidateTuple)) return false;

        CandidateTuple t = (CandidateTuple) obj;

        // The loop runs over this tuple's field count, so the other tuple needs at least as many
        // fields or the lookup throws.
        for( int i=0; i<this.getFields().size(); i++){
            if (!this.getFields().get(i).getValue().equals(t.getFields().get(i).getValue()))
                return false;
        }

        return true;
    }
}
