/*
 * Marks whether a dial prefix routes calls inside the system or outward.
 */
package com.elromex.starcommon.utils.dialplan;

public enum DialDirection {
	Internal,
	External
}
