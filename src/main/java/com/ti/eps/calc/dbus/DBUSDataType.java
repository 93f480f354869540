/*
 * Registry of data types per device. Each type ties a device code and a one-byte type value to a
 * lower-cased file extension, a display name and an optional count of built-in variables. Types
 * are created only through the static registerType factories, which normalise the extension and
 * add the instance to three static indexes: by device and byte, by extension, and by name and
 * device. The find methods and findByExtension read those indexes, and getDeviceString uses the
 * extension index to pick a device for a token string. The indexes are plain HashMaps with no
 * locking.
 */
package com.ti.eps.calc.dbus;

import com.ti.eps.calc.TiCalc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUSDataType
{
  public static final String REAL_NUMBER = "Real Number";
  public static final String REAL_LIST = "Real List";
  public static final String REAL_MATRIX = "Real Matrix";
  public static final String EQUATION = "Equation";
  public static final String CONSTANT = "Constant";
  public static final String STRING = "String";
  public static final String PROGRAM = "Program";
  public static final String PROTECT_PROGRAM = "Protect Program";
  public static final String PICTURE = "Picture";
  public static final String GRAPH_DATABASE = "Graph Database";
  public static final String SMART_GRAPH_EQUATION = "Smart Graph Equation";
  public static final String COMPLEX_NUMBER = "Complex Number";
  public static final String COMPLEX_LIST = "Complex List";
  public static final String WINDOW_RANGE = "Window Range";
  public static final String USER_ZOOM_WINDOW = "User Zoom Window";
  public static final String TABLE_SETUP = "Table Setup";
  public static final String BACKUP_IMAGE = "Backup Image";
  public static final String APPLICATION_VARIABLE = "Application Variable";
  public static final String TEMPORARY_PROGRAM = "Temporary Program";
  public static final String GROUP_OBJECT = "Group Object";
  public static final String DIRECTORY_LISTING = "Directory Listing";
  public static final String SEND_ID = "Send ID";
  public static final String BASE_CODE = "Base Code";
  public static final String FLASH_APPLICATION = "Flash Application";
  public static final String FLASH_APPLICATION_INTERNAL = "AppObject";
  public static final String CERTIFICATE = "Certificate";
  public static final String GET_ID = "Get ID";
  public static final String CERTIFICATES_MEMORY = "Certificates Memory";
  public static final String UNIT_CERTIFICATES = "Unit Certificates";
  public static final String STRING_LIST = "Categorical List";
  public static final String REDUCED_SIMPLE_FRACTION = "Reduced Simple Fraction";
  public static final String REDUCED_MIXED_FRACTION = "Reduced Mixed Fraction";
  public static final String UNREDUCED_SIMPLE_FRACTION = "Unreduced Simple Fraction";
  public static final String UNREDUCED_MIXED_FRACTION = "Unreduced Mixed Fraction";
  public static final String NSPIRE_DOCUMENT = "Nspire Document";
  public static final String ANY_DOCUMENT = "Any Document";
  
  /**
   * Maps each device to a 256-slot array indexed by the unsigned type byte. The first type
   * registered for a slot keeps that slot.
   */
  private static final HashMap<DBUSDeviceCode, DBUSDataType[]> codes = new HashMap<DBUSDeviceCode, DBUSDataType[]>();
  /**
   * Maps an extension to every type registered with it, across all devices, in registration order;
   * repeats are kept.
   */
  private static final HashMap<String, List<DBUSDataType>> exts = new HashMap<String, List<DBUSDataType>>();
  
  /**
   * Maps a name, then a device code, to a type. A later registration with the same name and device
   * replaces the earlier one.
   */
  private static final HashMap<String, Map<DBUSDeviceCode, DBUSDataType>> names = new HashMap<String, Map<DBUSDeviceCode, DBUSDataType>>();

  private final DBUSDeviceCode deviceCode;
  private final byte value;
  private final String ext;
  /**
   * setName changes the name that is shown, hashed and compared, but the names index still holds
   * the type under the name it was registered with.
   */
  private String name;
  /**
   * Stays -1 when a type is registered without a count.
   */
  private int numberBuiltInVariables = -1;
 
  private DBUSDataType(DBUSDeviceCode deviceCode, byte value, String ext, String name)
  {
    this.deviceCode = deviceCode;
    this.value = value;
    this.ext = ext;
    this.name = name;
  }
  
  private DBUSDataType(DBUSDeviceCode deviceCode, byte value, String ext, String name, int numberBuiltInVariables)
  {
    this(deviceCode, value, ext, name);
    this.numberBuiltInVariables = numberBuiltInVariables;
  }
  
  public DBUSDeviceCode getDeviceCode()
  {
    return this.deviceCode;
  }
  
  public byte getValue()
  {
    return this.value;
  }
  
  public String getExtension()
  {
    return this.ext;
  }
  
  public int getNumberBuiltinVariables()
  {
    return this.numberBuiltInVariables;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String toString()
  {
    return this.name;
  }
  
  public static void registerType(DBUSDataType dataType)
  {
    DBUSDataType[] dbtypes = codes.get(dataType.getDeviceCode());
    if (dbtypes == null)
    {
      // Created on the first registration for a device.
      dbtypes = new DBUSDataType[256];
      codes.put(dataType.getDeviceCode(), dbtypes);
    }
    // The mask turns a negative byte into slots 128 to 255, e.g. (byte) 0x90 is -112 and maps to
    // slot 144.
    if (dbtypes[(dataType.getValue() & 0xFF)] == null)
      dbtypes[(dataType.getValue() & 0xFF)] = dataType;
    
    String ext = dataType.getExtension();
    if (ext != null)
    {
      List<DBUSDataType> dbextTypes = exts.get(ext);
      if (dbextTypes == null) 
      {
        dbextTypes = new ArrayList<DBUSDataType>(1);
        exts.put(ext, dbextTypes);
      }
      dbextTypes.add(dataType);
    }
    
    String name = dataType.getName();
    if (name != null)
    {
      Map<DBUSDeviceCode, DBUSDataType> dbtypeName = names.get(name);
      if (dbtypeName == null) 
      {
        dbtypeName = new HashMap<DBUSDeviceCode, DBUSDataType>();
        names.put(name, dbtypeName);
      }
      dbtypeName.put(dataType.getDeviceCode(), dataType);
    }
  }
  
  public static DBUSDataType registerType(DBUSDeviceCode deviceCode, byte value, String ext, String name)
  {
    if (ext != null)
    {
      // Lower-cased here so findByExtension, which lower-cases its argument, matches in any case,
      // e.g. "ABC" and "abc" find the same types.
      ext = ext.toLowerCase();
    }
    DBUSDataType dataType = new DBUSDataType(deviceCode, value, ext, name);
    
    registerType(dataType);
    
    return dataType;
  }
  
  public static DBUSDataType registerType(DBUSDeviceCode deviceCode, byte value, String ext, String name, int numberBuiltinVariables)
  {
    if (ext != null)
    {
      ext = ext.toLowerCase();
    }
    DBUSDataType dataType = new DBUSDataType(deviceCode, value, ext, name, numberBuiltinVariables);
    
    registerType(dataType);
    
    return dataType;
  }
  
  public static DBUSDataType find(DBUSDeviceCode deviceCode, String name)
  {
    // Returns null when the name is unknown or when no type of that name is registered for this
    // device.
    Map<DBUSDeviceCode, DBUSDataType> dataTypes = names.get(name);
    DBUSDataType dataType = null;
    if (dataTypes != null)
    {
      dataType = dataTypes.get(deviceCode);
    }
    
    return dataType;
  }
  
  public static DBUSDataType find(DBUSDeviceCode deviceCode, byte value)
  {
    DBUSDataType[] dbtypes = codes.get(deviceCode);
    if (dbtypes == null)
    {
      // An unknown device gets an empty array, so the lookup returns null instead of failing.
      dbtypes = new DBUSDataType[256];
    }
    
    return dbtypes[(value & 0xFF)];
  }
  
  public static DBUSDataType[] findByExtension(String ext)
  {
    List<DBUSDataType> dataTypes = exts.get(ext.toLowerCase());
    // Stays null, not an empty array, when no type has the extension.
    DBUSDataType[] res = null;
    if (dataTypes != null)
    {
      res = dataTypes.toArray(new DBUSDataType[dataTypes.size()]);
    }
    
    return res;
  }
  
  public static TokenString getDeviceString(String s, String extension)
  {
    // Only the part after the last dot is used, e.g. "notes.abc" gives "abc". Without a dot the
    // whole string is used, because lastIndexOf returns -1.
    String ext = extension.substring(extension.lastIndexOf(".") + 1);
    DBUSDataType[] dataTypes = findByExtension(ext);
    // The device of the first type registered under that extension decides which handler builds
    // the token string.
    return TiCalc.newTokenString(dataTypes[0].getDeviceCode(), s);
  }

  /**
   * The name's hash, so equal instances (same device and name) share it.
   */
  public int hashCode()
  {
    return this.name.hashCode();
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof DBUSDataType))
    {
      return false;
    }
    
    DBUSDataType other = (DBUSDataType)o;
    
    // Two types are equal when they hold the same device code instance and the same name; the type
    // byte and the extension are not compared.
    return this.deviceCode == other.deviceCode ? this.name.equals(other.name) : false;
  }
}
