package teltator.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * The LevensteinDistance class wraps the Apache Commons Lang edit distance computation and
 * contains the implementation of the distance function for string values.
 *
 */

public class LevensteinDistance {
    /**
     * LevensteinDistance3
     * @param o1 : left element
     * @param o2 : right element
     * @param max_treshold : maximum threshold for Distance Function calculation
     * @return the distance also considering a max_threshold, to avoid to compute all distance matrix
     */
    public static int levenshtein3(Object o1, Object o2, double max_treshold) {
        CharSequence lhs = (CharSequence) o1;
        CharSequence rhs = (CharSequence) o2;

        // The threshold is truncated, so 2.9 allows a distance of 2.
        int max_dist = (int) max_treshold;
        // A null operand returns MAX_VALUE so that it exceeds any threshold.
        if (o1 == null || o2 == null){
            return Integer.MAX_VALUE;
        }
        else {
            // The distance is at least the length gap, so the full matrix is skipped. For example,
            // "ab" and "abcde" with threshold 2 give 7.
            if (Math.abs(lhs.length() - rhs.length()) > max_dist) {
                return lhs.length() + rhs.length();
            }
            return StringUtils.getLevenshteinDistance(lhs, rhs);
        }
    }
}
