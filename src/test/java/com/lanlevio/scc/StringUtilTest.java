/*
 * Plain JUnit checks of StringUtil's text and date helpers; no Robolectric runner or app is
 * needed. They cover null and empty input, malformed dates, and each date style that
 * getTimeByStyle accepts.
 */
package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlevio.scc.util.StringUtil;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** StringUtil's rules. */
public class StringUtilTest {

	@Test
	public void replaceToBrFormatDateAndIsEmpty() {
		assertEquals("", StringUtil.replaceToBr(null));
		// Both a real CR LF pair and the literal two-character \r and \n become <br/>; the CR LF
		// pair between a and b gives one break, not two.
		assertEquals("a<br/>b<br/>c<br/>d", StringUtil.replaceToBr("a\r\nb\\rc\\nd"));
		assertEquals("2014-01-01 01:01", StringUtil.formatDate("2014-01-01 01:01:01"));
		// formatDate cuts off the seconds; a string too short to hold them comes back unchanged.
		assertEquals("2014", StringUtil.formatDate("2014"));
		assertEquals("", StringUtil.formatDate(null));
		assertTrue(StringUtil.isEmpty(null) && StringUtil.isEmpty(""));
		assertFalse(StringUtil.isEmpty(" "));
	}

	@Test
	public void strToDateLongParsesDays() {
		assertEquals("2015-04-01", new SimpleDateFormat("yyyy-MM-dd").format(StringUtil.strToDateLong("2015-04-01")));
		assertNull(StringUtil.strToDateLong(""));
		assertNull(StringUtil.strToDateLong("April"));
	}

	@Test
	public void getTimeByStyleReadsEachStyle() {
		assertEquals("2015-04-01", StringUtil.getTimeByStyle("2015-4-1 10:00:00"));
		// Text after the day, as in "31x", still gives the date.
		assertEquals("2015-12-31", StringUtil.getTimeByStyle("2015/12/31x 10:00"));
		assertEquals("2014-08-06", StringUtil.getTimeByStyle("2014年8月6日 10:00"));
		assertEquals("2014-08-06", StringUtil.getTimeByStyle("2014年8月6日"));
		// A two-digit year or text with no date gives null.
		assertNull(StringUtil.getTimeByStyle("15-4-1"));
		assertNull(StringUtil.getTimeByStyle("today"));
	}

	@Test
	public void numMouth2ChineseNamesMonths() {
		assertEquals("一月", StringUtil.numMouth2Chinese("01"));
		assertEquals("九月", StringUtil.numMouth2Chinese("9"));
		assertEquals("十二月", StringUtil.numMouth2Chinese("12"));
		// A month outside 1 to 12, or null, gives an empty string.
		assertEquals("", StringUtil.numMouth2Chinese("13"));
		assertEquals("", StringUtil.numMouth2Chinese(null));
	}
}
