package com.ti.eps.nav.host.model.roster;

/**
 * A person on the class roster. The roster belongs to the host program; this library only names
 * the type.
 */
public class Person {
}
