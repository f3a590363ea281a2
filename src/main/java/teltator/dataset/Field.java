package teltator.dataset;

/**
 * Class representing a Field.
 * Field represents an element of dataset's tuple. 
 * Its representation can be less verbose in Tuple, instead of its original.
 *
 */
public class Field implements Cloneable {

    // used to pick candidates in non-key
    // fields that appear in best candidate
    private int timesInvolved;
    private int fieldIndex;
    // attribute's name
    private String key;
    private String value;


    public Field(final String key, final String value, final int fieldIndex) {
        this.key = key;
        this.value = value;
        this.fieldIndex = fieldIndex;
        // The involvement counter always starts at zero.
        this.timesInvolved = 0;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public void setFieldIndex(final int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + ":" + value+" ";
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public int getTimesInvolved() {
        return timesInvolved;
    }

    public void setTimesInvolved(final int timesInvolved) {
        this.timesInvolved = timesInvolved;
    }

    /**
     * Equality is by attribute name only, so two fields of one column with different values are
     * equal.
     */
    @Override
    public boolean equals(final Object obj) {
        // There is no type check, so a non-Field argument throws ClassCastException and null
        // throws NullPointerException.
        Field r = (Field) obj;
        return r.getKey().equals(this.key);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the key and value strings are shared with the original.
        return super.clone();
    }
}
