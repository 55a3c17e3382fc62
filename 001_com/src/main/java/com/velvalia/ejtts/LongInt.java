package com.velvalia.ejtts;

/**
 * A long passed by reference to and from the engine: a handle, a size or a parameter value. The
 * native code reads and writes the field by its name.
 */
public class LongInt {
	public long nValue;
}
