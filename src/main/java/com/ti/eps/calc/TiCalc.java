/*
 * Static facade that picks a device handler from a device code and forwards each request to it:
 * token and font strings, equation handlers, math numbers, data types and device files. The Java
 * code maps to one shared handler held here. Every other code goes through DBUSDeviceRegistry's
 * byte-indexed table. Device files are parsed in two steps: the first ten bytes are peeked so the
 * registry can choose a handler by header, then that handler parses the whole file or stream.
 * connect wraps the given streams in a packet stream and returns the controller from that stream's
 * connect call.
 */
package com.ti.eps.calc;

import com.ti.eps.calc.dbus.DBUSController;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSDeviceRegistry;
import com.ti.eps.calc.dbus.DBUSPacketIOStream;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.dbus.FontString;
import com.ti.eps.calc.dbus.TokenString;
import com.ti.eps.calc.java.JavaDeviceHandler;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.ByteBuffer;

public class TiCalc
{
  /**
   * Single handler instance shared by every caller that asks for the Java device code.
   */
  private static final DBUSDeviceHandler javaDeviceHandler = new JavaDeviceHandler();
  
  public static DBUSController connect(String controllerSubsystem, InputStream in, OutputStream out)
    throws IOException
  {
    DBUSPacketIOStream connection = new DBUSPacketIOStream(controllerSubsystem, in, out);
    
    return connection.connect();
  }
  
  public static DBUSDeviceHandler getDeviceHandler(DBUSDeviceCode deviceCode)
  {
    // DBUSDeviceCode equality compares only the byte, so NONE, which shares byte 0 with JAVA, also
    // gets the Java handler here.
    if (deviceCode.equals(DBUSDeviceCode.JAVA))
      return javaDeviceHandler;
    
    // Other codes fall back to the registry, which gives null for a byte with no registered
    // handler.
    return getDeviceHandler(deviceCode.getValue());
  }
  
  public static DBUSDeviceHandler getDeviceHandler(byte deviceCode)
  {
    return DBUSDeviceRegistry.getDeviceHandler(deviceCode);
  }
  
  public static DeviceFile newDeviceFile(DBUSDataType type)
  {
    // The handler is chosen from the device code the data type was registered with.
    return getDeviceHandler(type.getDeviceCode()).newDeviceFile(type);
  }

  public static DBUSDataType getNspireDataType4NspireDeviceCode(DBUSDeviceCode deviceCode)
  {
    // The Student Edition looks up the Any Document type, and every other device looks up the
    // Nspire Document type.
    String dataType = DBUSDataType.NSPIRE_DOCUMENT;
    if (deviceCode.equals(DBUSDeviceCode.UNIT_NSPIRE_SE))
      dataType = DBUSDataType.ANY_DOCUMENT;
    
    return getDeviceHandler(deviceCode).findDataType(dataType);
  }

  @Deprecated
  public static DBUSDataType findDataType(DBUSDeviceCode deviceCode, String name)
  {
    return getDeviceHandler(deviceCode).findDataType(name);
  }

  public static byte[] removeLeadingTrailingSpaceTokens(DBUSDeviceCode deviceCode, byte[] data)
  {
    return getDeviceHandler(deviceCode).removeLeadingTrailingSpaceTokens(data);
  }

  public static DeviceFile parseDeviceFile(File file)
    throws IOException
  {
    DeviceFile result = null;
    
    // The header is sniffed on a separate stream that is closed at once, even when reading it
    // fails; the handler then reopens the file by itself.
    InputStream input = new BufferedInputStream(new FileInputStream(file));
    DBUSDeviceHandler deviceHandler;
    try
    {
      deviceHandler = getDeviceFileHandler(input);
    }
    finally
    {
      input.close();
    }
    
    if (deviceHandler != null)
      result = deviceHandler.parseDeviceFile(file);
    
    return result;
  }

  public static DeviceFile parseDeviceFile(InputStream in)
    throws IOException
  {
    // Header sniffing needs mark and reset, so a stream without them is wrapped. The wrapped
    // stream is then the one handed to the handler, which therefore starts again at the first
    // byte.
    if (!in.markSupported())
    {
      in = new BufferedInputStream(in);
    }
    
    DeviceFile result = null;
    
    DBUSDeviceHandler deviceHandler = getDeviceFileHandler(in);
    // When no handler accepts the header, null is returned and the stream is left at its start.
    if (deviceHandler != null)
      result = deviceHandler.parseDeviceFile(in);
    
    return result;
  }
  
  /**
   * Peeks at the first ten bytes without consuming them, with mark, read and reset in that order,
   * then lets the registry test each handler against them.
   */
  private static final DBUSDeviceHandler getDeviceFileHandler(InputStream input)
    throws IOException
  {
    byte[] headerBuffer = new byte[10];
    
    if (!input.markSupported())
      throw new IllegalArgumentException("fileInput must support mark operation");
    
    // The read limit of 11 covers the 10 header bytes, so the reset below is still valid after the
    // read.
    input.mark(10 + 1);
    // A single read may return fewer than ten bytes, for example on a short file; the unread tail
    // of the buffer stays zero and is passed on as it is.
    input.read(headerBuffer);
    input.reset();
    
    return DBUSDeviceRegistry.findDeviceFileHandler(ByteBuffer.wrap(headerBuffer));
  }

  /**
   * The factory methods below differ only in which handler method they forward to, and each one
   * resolves the handler again on every call.
   */
  public static final TokenString newTokenString(DBUSDeviceCode deviceCode, byte[] buf)
  {
    return getDeviceHandler(deviceCode).newTokenString(buf);
  }
  
  public static final TokenString newTokenString(DBUSDeviceCode deviceCode, String latexOrLocalizedString)
  {
    return getDeviceHandler(deviceCode).newTokenString(latexOrLocalizedString);
  }
  
  public static final TokenString newTokenString(DBUSDeviceCode deviceCode, DBUSDataType dataType, String localizedString)
  {
    return getDeviceHandler(deviceCode).newTokenString(dataType, localizedString);
  }
  
  public static final FontString newFontString(DBUSDeviceCode deviceCode, String pLaTeXString)
  {
    return getDeviceHandler(deviceCode).newFontString(pLaTeXString);
  }
  
  public static final FontString newFontString(DBUSDeviceCode deviceCode, byte[] buf)
  {
    return getDeviceHandler(deviceCode).newFontString(buf);
  }
  
  public static final EquationHandler newEquationHandler(DBUSDeviceCode deviceCode, Reader in)
  {
    return getDeviceHandler(deviceCode).newEquationHandler(in);
  }
  
  public static final EquationHandler newEquationHandler(DBUSDeviceCode deviceCode, InputStream in)
  {
    return getDeviceHandler(deviceCode).newEquationHandler(in);
  }
  
  public static final MathNumber newMathNumber(DBUSDeviceCode deviceCode, double d)
  {
    return getDeviceHandler(deviceCode).newMathNumber(d);
  }
  
  public static final MathNumber newMathNumber(DBUSDeviceCode deviceCode, String s)
  {
    return getDeviceHandler(deviceCode).newMathNumber(s);
  }
  
  public static final MathContext getMathContext(DBUSDeviceCode deviceCode)
  {
    return getDeviceHandler(deviceCode).getMathContext();
  }
}
