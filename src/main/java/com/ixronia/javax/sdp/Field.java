/*
 * Common base of session-description fields: serializable, cloneable, identified by one type
 * character.
 */
package com.ixronia.javax.sdp;

import java.io.Serializable;

public interface Field extends 	Serializable,java.lang.Cloneable
{
	public char getTypeChar();
	public Object clone();
}
