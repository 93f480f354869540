package com.ti.eps.nav.host.gui.activities;

import java.util.List;

/**
 * Interface to hide functionality that might differ depending on the ownership of
 * equations.
 */
interface UserEquationStrategy
{
 /**
  * Determine whether two equations can be merged.
  */
 boolean
 canMerge( UserEquation oldEquation, UserEquation newEquation );

 // ..........................................................................

 /**
  * Add an equation to the graph space.
  */
 void
 addEquation( GraphSpace graphSpace, List allEquations, UserEquation equation );


}
