/*
 * Named integer error codes for flash operations, plus an IOException subtype with a memory-full
 * subtype of it. Neither exception carries one of the codes.
 */
package com.ti.eps.calc.dbus;

import java.io.IOException;

public class TIFlash
{
  public static final int MEMORY_FULL = 1;
  public static final int DUPLICATE_NAME = 2;
  public static final int INVALID_CERTIFICATE = 6;
  public static final int MISSING_CERTIFICATE = 7;
  public static final int BAD_CERTIFICATE = 8;
  public static final int EXPIRED_CERTIFICATE = 9;
  public static final int CANNOT_REPLACE_CERTIFICATE = 10;
  public static final int BAD_LOAD_ADDRESS = 11;
  public static final int LOW_BATTERIES = 12;
  public static final int FRAME_TOO_LARGE = 20;
  public static final int FLASH_ERASURE_ERROR = 21;
  public static final int FLASH_WRITE_ERROR = 22;
  
  /**
   * Extending IOException lets these pass through any method that already declares IOException, so
   * callers may catch MemoryFullException, TIFlashException or IOException.
   */
  public static class TIFlashException
    extends IOException
  {
    private static final long serialVersionUID = 1L;
  }
  
  public static class MemoryFullException
    extends TIFlash.TIFlashException
  {
    private static final long serialVersionUID = 1L;
  }
}
