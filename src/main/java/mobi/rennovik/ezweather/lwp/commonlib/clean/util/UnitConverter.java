/*
 * Converts byte counts between B, KB, MB and GB using powers of 1024 and formats the results with
 * one decimal place. Every conversion goes through getUnit. getUnit multiplies by the size of the
 * source unit and divides by the size of the target unit, giving one factor to apply to the size.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;

public class UnitConverter {
    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeType {

        /**
         * These constants are both the unit codes passed to the methods and the byte counts used
         * in arithmetic. GB is 1073741824, which still fits in an int.
         */
        int B = 1;
        int KB = 1024;
        int MB = 1024 * 1024;
        int GB = 1024 * 1024 * 1024;
    }

    /**
     * Non-positive sizes return 0, and other results are truncated toward zero, so 1536 B in KB
     * gives 1.
     */
    public static long unitConverter(long size, @SizeType int originalType, @SizeType int targetType) {
        long target = 0;
        if (size > 0) {
            double unit = getUnit(originalType, targetType);
            target = (long) (unit * size);
        }
        return target;
    }

    public static String unitFormat(long size, @SizeType int originalType, @SizeType int targetType) {
        String formatted = "0";
        // Unlike unitConverter, negative sizes are formatted. The "#.0" pattern omits a leading
        // zero, so 512 B shown in KB prints ".5".
        if (size != 0) {
            DecimalFormat df = new DecimalFormat("#.0");
            double unit = getUnit(originalType, targetType);
            double doubleValue = unit * size;
            formatted = df.format(doubleValue);
        }
        return formatted;
    }

    /**
     * The size is first converted to bytes and then shown in the largest unit it reaches. For
     * example, 2048 KB is 2097152 B, which is not below MB but is below GB, so it prints "2.0Mb".
     */
    public static String unitAutoFormat(long size, @SizeType int originalType) {
        String formatted = "0B";
        if (size != 0) {
            DecimalFormat df = new DecimalFormat("#.0");
            double unit = getUnit(originalType, SizeType.B);
            double doubleValue = unit * size;

            if (doubleValue < SizeType.KB) {
                formatted = df.format(doubleValue) + "B";
            } else if (doubleValue < SizeType.MB) {
                formatted = df.format(doubleValue / SizeType.KB) + "Kb";
            } else if (doubleValue < SizeType.GB) {
                formatted = df.format(doubleValue / SizeType.MB) + "Mb";
            } else {
                formatted = df.format(doubleValue / SizeType.GB) + "Gb";
            }
        }
        return formatted;
    }


    /**
     * A unit code outside KB, MB and GB leaves the factor unchanged. KB to MB, for example, gives
     * 1024 / 1048576 = 1/1024.
     */
    private static final double getUnit(@SizeType int originalType, @SizeType int targetType) {
        double factor = 1d;
        switch (originalType) {
            case SizeType.KB:
                factor *= SizeType.KB;
                break;
            case SizeType.MB:
                factor *= SizeType.MB;
                break;
            case SizeType.GB:
                factor *= SizeType.GB;
                break;
        }

        switch (targetType) {
            case SizeType.KB:
                factor /= SizeType.KB;
                break;
            case SizeType.MB:
                factor /= SizeType.MB;
                break;
            case SizeType.GB:
                factor /= SizeType.GB;
                break;

        }
        return factor;
    }
}
