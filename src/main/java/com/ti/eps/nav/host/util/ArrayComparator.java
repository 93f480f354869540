package com.ti.eps.nav.host.util;

import java.util.Comparator;

/**
 * A comparator for a String [].
 *
 */
public class ArrayComparator implements Comparator {

  /**
   * Not used, always returns false.
   * @param obj comparison object
   * @return always returns false
   */
  public boolean equals(Object obj) {
    return false;
  }

  /**
   * Compares the first argument to the second argument.
   * Ok to compare if either object is null.
   * Shorter arrays sort first; arrays of equal length are compared
   * element by element, with null elements sorting first.
   * @param first first object <b>String []</b>
   * @param second second object <b>String []</b>
   * @return a negative value, zero or a positive value as the first
   *   argument is less than, equal to or greater than the second.
   * @throws ClassCastException if either argument is not <b>String []</b>
   */
  public int compare(Object first, Object second) {
    String [] array1 = (String []) first;
    String [] array2 = (String []) second;

    // Order matters!
    if (array1 == array2) return 0;
    // Runs only after the identity check, so two nulls compare equal and a single null sorts
    // first.
    if (array1 == null) return -1;
    if (array2 == null) return 1;
    // Length decides before content, so {"b"} sorts before {"a", "a"}.
    if (array1.length < array2.length) return -1;
    if (array1.length > array2.length) return 1;

    for (int i = 0; i < array1.length; i++) {
      // Reference inequality skips equal slots only when both hold the same String instance or
      // both are null; otherwise compareTo decides.
      if (array1 [i] != array2 [i]) {
        if (array1 [i] == null) return -1;
        if (array2 [i] == null) return 1;
        int diff = array1 [i].compareTo(array2 [i]);
        if (diff != 0) return diff;
      }
    }

    return 0;
  }
}
