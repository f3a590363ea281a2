package teltator.utils;

/**
 * The NumberUtils class contains a list of  functions used with numbers.
 *
 */
public class NumberUtils {

        /**
         * For example, 12.345 gives 3, 1.0 gives 1, and 1.5E-4 gives 4, read from the exponent
         * (1.0E7 gives 7).
         */
        public static int getDigits(final double value){
            String numValue = String.valueOf(value);
            int digits = 0;
            if(numValue.contains("E"))
                digits = Math.abs(Integer.parseInt(numValue.substring(numValue.indexOf("E") + 1)));
            else
                digits = numValue.substring(numValue.indexOf(".")).length() - 1;
            return digits;
        }
}
