/*
 * Checks that printProperties of a default PropertiesLoader prints each setting of the shipped
 * properties file on its own line, indented two spaces, by capturing System.out.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PropertiesLoaderTest {
	
	@Test
	public void printsEverySettingOfTheShippedFile() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is restored in finally, so a failure cannot leave later tests printing into
		// the buffer.
		System.setOut(new PrintStream(printed));
		try {
			new PropertiesLoader().printProperties();
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		for(String line : new String[] {"width (in pixels):  600", "height (in pixels): 800", "maximum dpi: 167",
				"autotrim pages: true", "trim fuzz: 10%", "color mode: grayscale", "num colors: 16",
				"pdf chapters: false", "zip chapters: true", "image format: original", "kindle bookmark: true",
				"ImageMagick home directory: /usr/bin"}) {
			assertTrue(line, text.contains("  " + line + "\n"));
		}
	}
}
