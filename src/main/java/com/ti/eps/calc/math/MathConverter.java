package com.ti.eps.calc.math;

/**
 * Converts numbers to and from a device's 9-byte real.
 */
public interface MathConverter {

	/**
	 * @param number The number to send
	 * @return The number as the device's 9 bytes
	 */
	byte[] deviceFromMathNumber(MathNumber number);

	/**
	 * @param data The bytes read from the device
	 * @param offset Where the 9 bytes of the number start
	 * @return The number
	 */
	MathNumber mathNumberFromDevice(byte[] data, int offset);
}
