/*
 * Pairs a candidate tuple with the RFD that imputing from it would violate, building a fresh
 * CandidateTuple from the candidate's fields, similarity, field index, row, base RFD and index.
 */
package teltator.dataset;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

/**
 * A class that represents a tuple t' that violates a
 * particular rfd when an imputation is performed t' -> t
 */
public class ViolatedCandidateTuple extends CandidateTuple {

    private RFD violatingRFD;

    public ViolatedCandidateTuple(final ObjectArrayList<Field> fields, final double similarityIndex, final int fieldIndex, final int row, final RFD based, final int rowIndex) {
        super(fields, similarityIndex, fieldIndex, row, based, rowIndex);
    }

    /**
     * The super constructor resets weighted similarity to the similarity index and careAbout to
     * true, so weights added to t are not carried over; the field list itself is shared with t.
     */
    public ViolatedCandidateTuple(final CandidateTuple t, final RFD violatingRFD) {
        super(t.getFields(), t.getSimilarityIndex(), t.getFieldIndex(), t.getRow(), t.getBased(), t.getIndex());
        this.violatingRFD = violatingRFD;
    }

    public RFD getViolatingRFD() {
        return this.violatingRFD;
    }

    public void setViolatingRFD(final RFD violatingRFD) {
        this.violatingRFD = violatingRFD;
    }

    @Override
    public String toString() {
        JsonObject json = new JsonObject();
        json.add("violatingRFD", new Gson().toJsonTree(violatingRFD));
        json.add("Tuple", new Gson().toJsonTree(this.getFields()));
        return json.toString();
    }
}
