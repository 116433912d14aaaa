/*
 * Builds the crash description sent to Google Analytics: the thread name, then the exception's
 * full stack trace with a line break inserted after every " at ".
 */
package com.obrara.kiwicam;

import com.google.android.gms.analytics.ExceptionParser;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ThreadExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String thread_name, Throwable exception) {
		String description = "Thread: " + thread_name + ", Exception: "
				+ ExceptionUtils.getStackTrace(exception).replace(" at ", " at \n");
		return description;
	}
}
