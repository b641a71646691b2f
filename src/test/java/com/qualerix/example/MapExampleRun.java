package com.qualerix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the library's example on Robolectric: mvn -B test -Dtest=MapExampleRun */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapExampleRun {
	@Test
	public void run() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MapExampleActivity> c = Robolectric.buildActivity(MapExampleActivity.class).setup();
		for (long end = System.currentTimeMillis() + 20000; !c.get().done && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		c.destroy();
		if (!c.get().done) throw new AssertionError("the example did not finish");
	}
}
