/*
 * Stand-in for the outside SDK com.ti.education.nspirejdk: the checked exception its math engine throws.
 */
package com.ti.education.nspirejdk.math;

public class TIMathException extends Exception {
    private static final long serialVersionUID = 1L;

    public TIMathException(String message) {
        super(message);
    }
}
