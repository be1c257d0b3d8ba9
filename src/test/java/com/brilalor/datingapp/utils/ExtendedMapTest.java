/*
 * Checks that inserting by a path ending in LAST_PATH_SEGMENT_SPECIAL appends to an existing array
 * rather than replacing its value.
 */
package com.brilalor.datingapp.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendedMapTest {

	@Test
	public void appendToAnArrayKeepsTheValue() {
		ExtendedMap map = new ExtendedMap() {};
		map.insert("tags", new Object[] {"music"});

		// The special last segment addresses the end of the tags array.
		map.insertByPath("tags/" + ExtendedMap.LAST_PATH_SEGMENT_SPECIAL, "film");

		assertArrayEquals(new Object[] {"music", "film"}, (Object[]) map.getValue("tags"));
	}
}
