/*
 * Known device codes, each a byte value with a display name, plus a static byte-keyed table. find
 * reads that table, and registerCode either extends it or renames an entry in place. Every access
 * to the table is guarded by synchronizing on the table itself.
 */
package com.ti.eps.calc.dbus;

import java.util.HashMap;
import java.util.Map;

/**
 * Device identity is the byte value: equals and hashCode use only that value.
 */
public class DBUSDeviceCode
{
  /**
   * NONE shares byte 0 with JAVA, so the two compare equal. Only JAVA is in the table, so
   * find((byte) 0) returns JAVA.
   */
  public static final DBUSDeviceCode NONE = new DBUSDeviceCode((byte) 0, "None");
  public static final DBUSDeviceCode JAVA = new DBUSDeviceCode((byte) 0, "Java");
  public static final DBUSDeviceCode UNIT_NSPIRE_SE = new DBUSDeviceCode((byte) 1, "TI-NSpire Student Edition");
  public static final DBUSDeviceCode UNIT_NSPIRE_CAS = new DBUSDeviceCode((byte) 14, "TI-NSpire CAS");
  public static final DBUSDeviceCode UNIT_NSPIRE = new DBUSDeviceCode((byte) 30, "TI-NSpire");
  public static final DBUSDeviceCode UNIT_NSPIRE_CAS_COLOR = new DBUSDeviceCode((byte) 15, "TI-NSpire CAS");
  public static final DBUSDeviceCode UNIT_NSPIRE_COLOR = new DBUSDeviceCode((byte) 31, "TI-NSpire");
  
  private byte value;
  private String name;
  /**
   * Declared after the constants, so it already exists when the static block below fills it; NONE
   * is never added.
   */
  private static final Map<Byte, DBUSDeviceCode> codes = new HashMap<Byte, DBUSDeviceCode>();
  
  static
  {
    registerCode(UNIT_NSPIRE_CAS);
    registerCode(UNIT_NSPIRE);
    registerCode(UNIT_NSPIRE_CAS_COLOR);
    registerCode(UNIT_NSPIRE_COLOR);
    registerCode(UNIT_NSPIRE_SE);
    registerCode(JAVA);
  }
  
  private DBUSDeviceCode(byte value, String name)
  {
    this.value = value;
    this.name = name;
  }
  
  public byte getValue()
  {
    return this.value;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  private void setName(String name)
  {
    this.name = name;
  }
  
  public String toString()
  {
    return this.name;
  }
  
  public int hashCode()
  {
    return this.value;
  }
  
  public boolean equals(Object o)
  {
    if ((o instanceof DBUSDeviceCode))
    {
      DBUSDeviceCode code = (DBUSDeviceCode)o;
      return code.value == this.value;
    }
    return false;
  }

  private static void registerCode(DBUSDeviceCode code)
  {
    synchronized (codes)
    {
      codes.put(new Byte(code.getValue()), code);
    }
  }

  /**
   * When the byte is already known, that instance is kept and renamed; renaming one of the
   * constants changes its name everywhere.
   */
  public static DBUSDeviceCode registerCode(byte value, String name)
  {
    DBUSDeviceCode code = find(value);
    if (code == null)
    {
      code = new DBUSDeviceCode(value, name);
      registerCode(code);
    }
    else if (!code.getName().equals(name))
    {
      code.setName(name);
    }
    return code;
  }

  public static DBUSDeviceCode find(byte value)
  {
    Object o = null;
    synchronized (codes)
    {
      // Gives null for a byte that was never registered.
      o = codes.get(new Byte(value));
    }
    
    if (o == null)
      return null;
    
    if (!(o instanceof DBUSDeviceCode))
    {
      return null;
    }
    
    return (DBUSDeviceCode)o;
  }
}
