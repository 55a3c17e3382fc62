package com.velvalia.ejtts;

/**
 * A byte array passed by reference to and from the engine: input text or output voice. The native
 * code reads and writes the field by its name.
 */
public class ByteBuffer {
	public byte[] arrBytes;
}
