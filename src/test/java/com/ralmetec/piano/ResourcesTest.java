/*
 * Looks up every generated R field by name, type and package, and compares the resource id found
 * with the field's value. The fixed count of 286 catches resources added or removed without this
 * test being updated.
 */
package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyFieldOfRMatchesThePackagedResource() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int count = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null),
						resources.getIdentifier(field.getName(), type.getSimpleName(), "com.ralmetec.piano"));
				count++;
			}
		}
		assertEquals(286, count);
	}
}
