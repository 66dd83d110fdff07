/*
 * Rolls a log file as soon as its size on disk reaches the configured maximum, checked on every
 * event.
 */
package com.elromex.starcommon.utils.logback;

import ch.qos.logback.core.util.FileSize;

import java.io.File;

public class SizeBasedTriggeringPolicy<E> extends ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy<E> {
	@Override
	public boolean isTriggeringEvent(File activeFile, E event) {
		return activeFile.length() >= FileSize.valueOf(getMaxFileSize()).getSize();
	}
}
