/*
 * Saves search keys through the static SearKeyDB calls and checks the prefix lookup, its
 * newest-first order, a re-saved key and removal.
 */
package com.jaldevex.wanjuzonghui.database;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search history as SearchActivity uses it (the application opens the database at start).
 */
@RunWith(RobolectricTestRunner.class)
public class SearKeyDBTest
{
	@Test
	public void savedKeysAreSuggestedByPrefixNewestFirstAndCanBeRemoved()
	{
		SearKeyDB.saveKey("apple");
		SearKeyDB.saveKey("apricot");
		SearKeyDB.saveKey("banana");
		// Saving apple again moves it to the front without a second entry, as the three-item list
		// for the empty prefix shows.
		SearKeyDB.saveKey("apple");
		assertEquals(Arrays.asList("apple", "apricot"), SearKeyDB.getLikeKey("ap"));
		assertEquals(Arrays.asList("apple", "banana", "apricot"), SearKeyDB.getLikeKey(""));
		SearKeyDB.removeKey("apple");
		// The prefix "a" still matches only apricot, so removal dropped apple entirely.
		assertEquals(Arrays.asList("apricot"), SearKeyDB.getLikeKey("a"));
	}
}
