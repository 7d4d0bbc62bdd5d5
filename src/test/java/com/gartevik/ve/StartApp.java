package com.gartevik.ve;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start command (README): starts the app from its launcher and prints each screen it shows. */
@RunWith(AppRunner.class)
public class StartApp {

	@Test
	public void start() {
		new Launcher(System.out).start();
	}
}
