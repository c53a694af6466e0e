/*
 * Checks the launcher screen on its own: once three seconds of main-looper time have passed, it
 * has asked for the index screen and is finishing.
 */
package com.do1.thzhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void splashAnimationEndsOnTheIndex() {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		// Moving the main looper's clock lets posts delayed by up to three seconds come due, so
		// the splash's timed work runs here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes as it starts the index, so Back would not lead to it.
		assertTrue(c.get().isFinishing());
	}
}
