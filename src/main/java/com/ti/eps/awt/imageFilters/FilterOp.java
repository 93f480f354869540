package com.ti.eps.awt.imageFilters;

import java.awt.image.BufferedImage;

/**
 * One step of an image filter chain (see {@link FilterUtilities#applyFilter}).
 */
public interface FilterOp {
    /**
     * @param source the image to filter; it is left unchanged
     * @return a new image holding the result
     */
    BufferedImage filter(BufferedImage source);
}
