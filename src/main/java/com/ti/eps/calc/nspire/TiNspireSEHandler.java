/*
 * Declares the handler for the TI-Nspire SE unit. It overrides only the reported device code, and
 * it registers one app-variable data type for that unit when the class is initialised.
 */
package com.ti.eps.calc.nspire;

import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;

/**
 * The TiNspireSEHandler class.
 * 
 */
public class TiNspireSEHandler extends TiNspireCasDeviceHandler {

    public static final String DOCUMENT_EXTENSION = "";

    public static final byte DATA_TYPE_CODE_APPVAR = (byte) 0x1a;

    public static final DBUSDataType DATA_TYPE_APPVAR =
            DBUSDataType.registerType(DBUSDeviceCode.UNIT_NSPIRE_SE,
            DATA_TYPE_CODE_APPVAR, DOCUMENT_EXTENSION, DBUSDataType.ANY_DOCUMENT);

    /**
     * @return the device code of the Ti Nspire SE Unit.
     * 
     */
    @Override
    public DBUSDeviceCode getDeviceCode() {
        return DBUSDeviceCode.UNIT_NSPIRE_SE;
    }
}
