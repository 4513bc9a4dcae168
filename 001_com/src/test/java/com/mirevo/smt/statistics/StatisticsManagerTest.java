/*
 * Checks that results written by one StatisticsManager come back from a new one on the same
 * folder, grouped and ordered by asset. It also checks the accuracy, speed and score a Results
 * derives from its counts.
 */
package com.mirevo.smt.statistics;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatisticsManagerTest {
	@Test
	void resultsComeBackGroupedByAssetAfterRestart(@TempDir File pDir) throws Exception {
		StatisticsManager wManager = new StatisticsManager(new File(pDir, "statistics"));
		wManager.addResult(new Results("Scales", 1000L, 30000L, true, 40, 40, 20, 8));
		wManager.addResult(new Results("Chords", 1500L, 20000L, false, 10, 5, 5, 1));
		wManager.addResult(new Results("Scales", 2000L, 25000L, true, 40, 40, 36, 8));
		wManager.addResult(new Results("Scales", 3000L, 25000L, true, 40, 40, 30, 8));

		// A second manager on the same folder sees all four results, so they were stored and not
		// only held in memory.
		List<ResultsByAsset> wAssets = new ArrayList<>(new StatisticsManager(new File(pDir, "statistics")).getResultsByAsset());
		assertEquals("[Chords, Scales]", wAssets.toString());
		Results wChords = wAssets.get(0).getResults().get(0);
		assertEquals(1, wAssets.get(0).getResults().size());
		assertEquals(20000L, wChords.getPlayDuration());
		assertFalse(wChords.getCompleted());
		assertEquals(10, wChords.getOriginalNotes());
		assertEquals(5, wChords.getNotesPlayed());
		assertEquals(5, wChords.getNotesPlayedCorrectly());
		// Accuracy is 5 / max(10, 5) = 0.5 and log2 1 is 0, so the score is 125 × 8 × 0.5 = 500.
		assertEquals(500, wChords.getScore(), 1e-9);

		List<Results> wScales = wAssets.get(1).getResults();
		assertEquals(3, wScales.size());
		assertEquals(3000L, wScales.get(0).getTimestamp()); // newest first
		assertEquals(1000L, wScales.get(2).getTimestamp());
		// The run at 2000 scores highest: 36 of 40 gives 125 × 5 × 0.9 = 562.5, against 312.5 for
		// 20 and 468.75 for 30.
		assertSame(wScales.get(1), wAssets.get(1).getBestResults());
	}

	@Test
	void accuracySpeedAndScoreOfAKnownRun() {
		Results wResults = new Results("Scales", 0L, 30000L, true, 40, 50, 40, 8);
		assertEquals(0.8, wResults.getAccuracy(), 1e-9); // 40 / max(40, 50)
		assertEquals(100, wResults.getSpeed(), 1e-9); // 50 notes in half a minute
		assertEquals(500, wResults.getScore(), 1e-9); // 125 x (8 - log2 8) x 0.8
		// With a last argument of 1, log2 is 0, so 125 × 8 × 1 = 1000; with 128, log2 is 7 and the
		// score falls to 125 × 1 × 1.
		assertEquals(1000, new Results("Scales", 0L, 30000L, true, 40, 40, 40, 1).getScore(), 1e-9);
		assertEquals(125, new Results("Scales", 0L, 30000L, true, 40, 40, 40, 128).getScore(), 1e-9);
	}
}
