package com.rallevik.idog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app from its launcher entry as a phone would,
 * against the stand-ins, and prints the screen it rests on. Surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() {
		AppHost.prepare();
		System.out.println(AppHost.screen(AppHost.launch()));
	}
}
