package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.fixedPoint.math.FixedPointMathContext;
import com.ti.eps.calc.fixedPoint.math.FixedPointMathEngine;
import com.ti.eps.calc.fixedPoint.math.FixedPointNumber;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumber;

/**
 * Render Mode enumeration
 */
public enum RenderMode
{

    /**
     * Fraction render mode
     */
    FRACTION("viewFraction",
             new MathNumberConverter() {
                 @Override
                 public MathNumber getMathNumber(MathNumber mathNumber) {
                     if (!mathNumber.isFraction())
                     {
                         // Non-fraction values become hundredths: 2.37 gives whole part 2 and 37,
                         // so the result is 237 over 100.
                         int wholePart = (int) Math.floor(mathNumber.doubleValue());
                         int fractionPart = RenderMode.getPercentage(mathNumber.doubleValue() - wholePart);
                         // A negative value floors toward minus infinity, so -0.25 gives whole
                         // part -1 and 75, which is -25 over 100.
                         return new FixedPointNumber(0, wholePart * 100 + fractionPart, 100);
                     }
                     return mathNumber;
                 }
             })
    ,
    
    /**
     * Percentage render mode
     */
    PERCENTAGE("viewPercentage",
             new MathNumberConverter() {
                 @Override
                 public MathNumber getMathNumber(MathNumber mathNumber) {
                     // The numeric value is unchanged; only toString is replaced to show a rounded
                     // percent.
                     return new DoubleMathNumber(mathNumber.doubleValue()) {
                        @Override
                        public String toString()
                        {
                            int percent = RenderMode.getPercentage(mathNumber.doubleValue());
                            return percent + "%";
                        }
                    };
                 }
             })
    ,
    
    /**
     * Decimal render mode
     */
    DECIMAL("viewDecimal",
             new MathNumberConverter() {
                 @Override
                 public MathNumber getMathNumber(MathNumber mathNumber) {
                     int percent = RenderMode.getPercentage(mathNumber.doubleValue());
                     FixedPointNumber fpn = new FixedPointNumber(percent);
                     // Rounds to two decimals by way of a whole percent: 0.456 becomes 46, then 46
                     // divided by 100.
                     return (MathNumber) FixedPointMathEngine.getInstance().divide(fpn, 100, FixedPointMathContext.getInstance());
                 }
             })
;
    
    final MathNumberConverter mathNumberConverter;
    final String label;

    private static int getPercentage(double v)
    {
        // Adding 0.5 before floor rounds halves upward, so 0.125 gives 13.
        double percentage = v * 100 + 0.5;
        // Values from .999 through 1.0 are pinned to 100 percent.
        if (v >= .999 && v <= 1.0) // avoid rounding errors
        {
            percentage = 100;
        }
        else if (v >= .99 && v < .999) // keep values below .999 from rounding up to 100
        {
            percentage = 99;
        }
        return (int) Math.floor(percentage);
    }

    RenderMode(String rmlabel, MathNumberConverter converter)
    {
        // The stored label is a resource key, and toString returns it.
        this.label = "activities.estimation.toolbar." + rmlabel + ".label";
        this.mathNumberConverter = converter;
    }
    
    /**
     * Returns the label key of this render mode
     * @return String label key
     */
    @Override
    public String toString()
    {
        return label;
    }
    
    /**
     * Gets the MathNumberConverter for this Render Mode
     * @return MathNumberConverter
     */
    public MathNumberConverter getMathNumberConverter()
    {
        return mathNumberConverter;
    }

    /**
     * Interface to convert from any number to specific one in current render mode
     */
    public static interface MathNumberConverter
    {

        /**
         * Converts given number to specific one in current render mode
         * @param mathNumber number to convert
         * @return converted MathNumber
         */
        public MathNumber getMathNumber(MathNumber mathNumber);
    }
}
