package com.mirevo.smt.util;

import org.junit.jupiter.api.Test;

class MetronomeTest {

	/** The tick SheetTracker loads plays on a line (the stand-in's here) without an exception. */
	@Test
	void defaultTickPlays() throws Exception {
		Metronome wMetronome = new Metronome(getClass().getClassLoader().getResource("sounds/metronome_default.wav"));
		wMetronome.start();
		// The sleeps let start and the tick run before the next call.
		Thread.sleep(50);
		wMetronome.trigger();
		Thread.sleep(50);
		wMetronome.stop();
	}
}
