package com.ti.eps.nav.host.model.roster;

/**
 * A class period of the roster. The roster belongs to the host program; this library only names
 * the type.
 */
public class ClassPeriod {
}
