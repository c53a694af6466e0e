/*
 * Compares every static int field in each nested class of com.seltara.map.R with the field of the
 * same name in the matching nested class of com.do1.thzhd.R, skipping classes and fields that the
 * latter lacks. The count makes the test fail if no pair was compared at all, so the test cannot
 * pass with nothing checked.
 */
package com.seltara.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each name that the fixed com.seltara.map.R shares with aapt's R has the same id. */
@RunWith(RobolectricTestRunner.class)
public class FixedIdsTest {

	@Test
	public void pinnedIdsAgreeWithAapt() throws Exception {
		int shared = 0;
		for (Class<?> fixed : R.class.getDeclaredClasses()) {
			Class<?> made;
			try {
				made = Class.forName("com.do1.thzhd.R$" + fixed.getSimpleName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : fixed.getDeclaredFields()) {
				// Fields of other types, such as int[], are not ids and are skipped.
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
				Field g;
				try {
					g = made.getField(f.getName());
				} catch (NoSuchFieldException e) {
					continue;
				}
				assertEquals(fixed.getSimpleName() + "." + f.getName(), f.getInt(null), g.getInt(null));
				shared++;
			}
		}
		assertTrue(shared > 0);
	}
}
