/*
 * Stores one dataset row as an ordered list of fields, plus values set later: the missing fields,
 * their count and a count of LHS involvements. Equality looks only at field values in order, and
 * clone copies the field and missing lists but not the LHS count.
 */
package teltator.dataset;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

/**
 * Class representing a tuple.
 * 
 *
 */
public class Tuple implements Cloneable {

    /**
     * Dataset.getTupleByRow reads list position row-1, so rows there count from 1.
     */
    private int row;

    private int index;

    private ObjectArrayList<Field> fields;
    
    private ObjectArrayList<Field> nullFields;

    private int nullFieldsCount;
    
    private int involvedInLHSCount;

    public Tuple(ObjectArrayList<Field> fields, final int row, final int index) {

        this.fields = fields;
        this.row = row;
        this.index = index;

    }

    /**
     * Without an explicit index, the row number serves as the index too.
     */
    public Tuple(final ObjectArrayList<Field> fields, final int row) {

        this.fields = fields;
        this.row = row;
        this.index = row;
    }

    public int getIndex() {
        return index;
    }

    public int getRow() {
        return row;
    }

    public ObjectArrayList<Field> getFields(){
        return this.fields;
    }

    public void setFields(ObjectArrayList<Field> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return fields.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        // Keys, row and index are ignored: equal values at each position make two tuples equal.
        if (!(obj instanceof Tuple))return false;

        Tuple t = (Tuple) obj;

        for (int i=0; i < fields.size(); i++ ){
            if (!this.fields.get(i).getValue().equals(t.getFields().get(i).getValue()))return false;
        }
        return true;
    }
    
    public int getMissingFieldsCount() {
		return nullFieldsCount;
	}

	public void setMissingFieldsCount(int nullFieldsCount) {
		this.nullFieldsCount = nullFieldsCount;
	}

	public ObjectArrayList<Field> getMissingFields() {
		return nullFields;
	}

	public void setMissingFields(ObjectArrayList<Field> nullFields) {
		this.nullFields = nullFields;
	}

	public int getInvolvedInLHSCount() {
		return involvedInLHSCount;
	}

	public void setInvolvedInLHSCount(int involvedInLHSCount) {
		this.involvedInLHSCount = involvedInLHSCount;
	}

	@Override
	public Tuple clone() throws CloneNotSupportedException {
		// The cloned lists still hold the same Field objects, and setMissingFields must have run
		// first because nullFields is cloned here.
		Tuple t = new Tuple(this.fields.clone(), this.row, this.index);
		t.setMissingFields(this.nullFields.clone());
		t.setMissingFieldsCount(this.nullFieldsCount);
		return t;
	}
}
