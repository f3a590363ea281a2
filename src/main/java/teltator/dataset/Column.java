package teltator.dataset;

/**
 * Class representing an attribute on a side of a {@link RFD},
 * with the threshold the RFD allows on it.
 *
 */
public class Column {
	// attribute's name
	private String name;
	private double threshold;
	// the order index of the attribute in the dataset
	private int index;
	// the type of the column (see the column types of the dataset)
	private String type;

	public Column(final String name, final double threshold, final int index, final String type) {
		this.name = name;
		this.threshold = threshold;
		this.index = index;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public double getThreshold() {
		return threshold;
	}

	public int getIndex() {
		return index;
	}

	public String getType() {
		return type;
	}

	/**
	 * Equality is by attribute name only, so a probe Column built from the name
	 * finds the attribute in an RFD side.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Column)) return false;
		return ((Column) obj).getName().equals(this.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + "(" + threshold + ")";
	}
}
