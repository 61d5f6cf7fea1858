package com.brilabex.common.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * ISO 8601 text forms of joda DateTime values.
 */
public final class DateUtilities {
	private static final DateTimeFormatter FORMATTER = ISODateTimeFormat.dateTime();
	private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withOffsetParsed();

	private DateUtilities() {
	}

	/** Formats as yyyy-MM-ddTHH:mm:ss.SSSZZ in the value's own zone; null gives null. */
	public static String formatDateTime(DateTime value) {
		return value == null ? null : FORMATTER.print(value);
	}

	/** Parses ISO 8601 text; a bare number is refused, as callers read it as milliseconds. */
	public static DateTime parseDateTime(String value) {
		if (value == null || value.trim().matches("-?\\d+"))
			throw new IllegalArgumentException("Invalid date time [" + value + "]");
		return PARSER.parseDateTime(value.trim());
	}
}
