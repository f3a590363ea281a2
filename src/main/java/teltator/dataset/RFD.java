/*
 * Holds one dependency as a list of left-hand columns and one right-hand column, printed as LHS ->
 * RHS.
 */
package teltator.dataset;

import java.util.ArrayList;

/**
 * Class representing a Relaxed Functional Dependency.
 * 
 *
 */
public class RFD {
    private ArrayList<Column> LHS;
    private Column RHS;

    public RFD(final ArrayList<Column> lHS, final Column rHS) {		
		LHS = lHS;
		RHS = rHS;
	}

	public ArrayList<Column> getLHS() {
		return LHS;
	}

	public void setLHS(ArrayList<Column> lHS) {
		LHS = lHS;
	}

	public Column getRHS() {
		return RHS;
	}

	public void setRHS(Column rHS) {
		RHS = rHS;
	}

	public Column getLHSByAttribute(final String attribute){
		// Returns the first left-hand column with that name; Optional.get throws
		// NoSuchElementException if none matches.
		return LHS.stream().filter(c -> c.getName().equals(attribute)).findFirst().get();
	}

	@Override
	public String toString() {
		return LHS + " -> " + RHS;
	}

}
