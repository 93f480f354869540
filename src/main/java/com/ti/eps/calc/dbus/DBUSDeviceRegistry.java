/*
 * Byte-indexed table of device handlers for the Nspire devices, filled once when the class
 * initialises. Handlers can be looked up by device byte or by file header.
 */
package com.ti.eps.calc.dbus;

import com.ti.eps.calc.nspire.TiNspireCasDeviceHandler;
import com.ti.eps.calc.nspire.TiNspireDeviceHandler;
import com.ti.eps.calc.nspire.TiNspireSEHandler;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class DBUSDeviceRegistry
{
  private static final Logger LOGGER = Logger.getLogger("DBUSDeviceRegistry");
  private static final DBUSDeviceHandler[] handlers = new DBUSDeviceHandler[256];
  
  static
  {
    // The two CAS codes share one handler class and the two plain Nspire codes share another, but
    // each slot gets its own instance.
    handlers[(DBUSDeviceCode.UNIT_NSPIRE_CAS.getValue() & 0xFF)] = new TiNspireCasDeviceHandler();
    handlers[(DBUSDeviceCode.UNIT_NSPIRE.getValue() & 0xFF)] = new TiNspireDeviceHandler();
    handlers[(DBUSDeviceCode.UNIT_NSPIRE_CAS_COLOR.getValue() & 0xFF)] = new TiNspireCasDeviceHandler();
    handlers[(DBUSDeviceCode.UNIT_NSPIRE_COLOR.getValue() & 0xFF)] = new TiNspireDeviceHandler();
    handlers[(DBUSDeviceCode.UNIT_NSPIRE_SE.getValue() & 0xFF)] = new TiNspireSEHandler();
  }
  
  /**
   * Calling this forces the class, and so the table above, to initialise; apart from that it only
   * logs.
   */
  public static void init()
  {
    LOGGER.info("Initialized");
  }
  
  public static DBUSDeviceHandler getDeviceHandler(byte deviceCode)
  {
    return handlers[(deviceCode & 0xFF)];
  }
  
  public static DBUSDeviceHandler findDeviceFileHandler(ByteBuffer header)
  {
    // Scans the slots in index order, so if several handlers accept a header, the one with the
    // lowest device byte wins, starting with the Student Edition at 1.
    for (DBUSDeviceHandler deviceHandler : handlers)
    {
      if ((deviceHandler != null) && (deviceHandler.isValidHeader(header)))
      {
        return deviceHandler;
      }
    }
    
    return null;
  }
}
