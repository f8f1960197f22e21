/*
 * Tests of StringUtils.pack and unpack, which join a tag list into one comma-separated column
 * value and split it back.
 */
package com.draravel.shortcuts;

import static org.junit.Assert.assertEquals;

import com.draravel.shortcuts.core.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The tag lists that the tables keep packed in one column. */
public class StringUtilsTest {

	@Test
	public void commasInATagAndEmptyTagsSurviveThePacking() {
		List<String> tags = Arrays.asList("Work", "a,b,c", "", "Games");
		String packed = StringUtils.pack(tags);
		// Commas inside a tag become "&comma;", and an empty tag is written as one space so it
		// keeps its place. Unpack reverses both.
		assertEquals("Work,a&comma;b&comma;c, ,Games", packed);
		assertEquals(tags, StringUtils.unpack(packed));
	}

	@Test
	public void nothingPackedGivesNoTags() {
		// Both null and an empty string unpack to no tags.
		assertEquals(Collections.emptyList(), StringUtils.unpack(null));
		assertEquals(Collections.emptyList(), StringUtils.unpack(""));
		assertEquals("", StringUtils.pack(Collections.<String> emptyList()));
	}
}
