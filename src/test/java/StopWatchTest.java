/*
 * Tests StopWatch writing its watch file, where the stored millisecond total plus this run's
 * elapsed time is written back, and formatTime, which turns seconds into days, hours, minutes and
 * seconds, leaving out leading zero units.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StopWatchTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void watchFileAddsThisRunToTheStoredTotal() throws Exception {
		File watch_file = tmp.newFile("watch.txt");
		Files.writeString(watch_file.toPath(), "5000");
		StopWatch sw = new StopWatch(watch_file);
		sw.start();
		Thread.sleep(30);
		sw.stop();
		sw.updateWatchFile();
		sw.updateWatchFile(); //the stored total is read once, so a second write gives the same sum
		assertTrue(sw.getElapsedTimeMillis() >= 30);
		assertEquals(Long.toString(5000 + sw.getElapsedTimeMillis()), Files.readString(watch_file.toPath()));
	}
	
	@Test
	public void formatTimeForms() {
		// 90061 seconds = 86400 + 3600 + 60 + 1, one of each unit.
		assertEquals("1 days 1 hrs 1 mins 1 secs", StopWatch.formatTime(90061));
		assertEquals("1 hrs 1 mins 1 secs", StopWatch.formatTime(3661));
		assertEquals("1 mins 1 secs", StopWatch.formatTime(61));
		assertEquals("59 secs", StopWatch.formatTime(59));
	}
}
