/*
 * Tests the whole conversion end to end with ImageMagick in /usr/bin. A class-level setup builds
 * two chapters of generated pages in a temporary folder and converts them once through
 * ConvertManga.main. Several tests then inspect that shared output: page names, size, colour and
 * density, the progress file, the Kindle bookmark files and the zip. Argument handling and
 * property-driven runs go through runChild, which starts the program in a fresh JVM inside a
 * chosen directory so it reads that directory's ConvertManga.properties.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertMangaTest {
	
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	
	static File output_folder;
	static String[] args;
	
	//makes a page: a coloured block of w x h inside a white margin that autotrim removes
	static void makePage(File file, int w, int h, String color, String density) throws Exception {
		new ExternalCommand().runCommand("/usr/bin/convert", "-size " + w + "x" + h + " xc:" + color
				+ " -bordercolor white -border 20 " + density, file.getAbsolutePath());
	}
	
	//two chapters, each with a cover, a 300 dpi landscape page, a portrait page and a credit page, in folders whose paths hold spaces
	@BeforeClass
	public static void convertTwoChapters() throws Exception {
		// The parent path holds a space, and cover and credit names sort last and first
		// alphabetically, so the order checked later cannot come from plain name sorting.
		File parent = tmp.newFolder("manga parent");
		for(String chapter : new String[] {"chapter_001", "chapter_002"}) {
			File folder = new File(parent, chapter);
			folder.mkdir();
			makePage(new File(folder, "z_cover.png"), 360, 480, "red", "");
			makePage(new File(folder, "p1.jpg"), 480, 360, "blue", "-density 300 -units PixelsPerInch");
			makePage(new File(folder, "p2.png"), 360, 480, "green", "");
			makePage(new File(folder, "a_credits.jpg"), 360, 480, "yellow", "");
		}
		output_folder = new File(tmp.getRoot(), "out folder");
		// Prefix "My Manga - Ch." plus the last 3 characters of each folder name gives output
		// folders such as My_Manga_-_Ch.001, spaces turned to underscores.
		args = new String[] {"-parent_folder", parent.getPath(), "-prefix", "My Manga - Ch.",
				"-num_chars_keep_suffix", "3", "-output_folder", output_folder.getPath()};
		ConvertManga.main(args);
	}
	
	//runs the program in its own JVM, in folder dir, where it reads ConvertManga.properties
	static String runChild(File dir, String... arguments) throws Exception {
		// The child loads target/classes, so the main sources must be built first; stderr is
		// merged into the returned text, and exit code 0 is required even for argument errors.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", new File("target/classes").getAbsolutePath(), "ConvertManga"));
		command.addAll(Arrays.asList(arguments));
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor());
		return output;
	}
	
	@Test
	public void usageAndArgumentErrors() throws Exception {
		assertTrue(runChild(new File(".")).contains("Usage: ConvertManga"));
		String[][] cases = {
				{"ERROR: Invalid number of arguments.", "-parent_folder"},
				{"ERROR: Invalid option \"-size\"", "-size", "3"},
				{"ERROR: Not all mandatory arguments were specified.", "-prefix", "Ch."}};
		for(String[] c : cases) {
			String output = runChild(new File("."), Arrays.copyOfRange(c, 1, c.length));
			// Each error must end its own line and be printed before the usage text.
			assertTrue(output, output.contains(c[0] + "\n"));
			assertTrue(output, output.indexOf("Usage: ConvertManga") > output.indexOf(c[0]));
		}
	}
	
	@Test
	public void convertsChaptersAndSkipsThemOnRerun() throws Exception {
		ImageMagick im = new ImageMagick();
		for(String chapter : new String[] {"My_Manga_-_Ch.001", "My_Manga_-_Ch.002"}) {
			File folder = new File(output_folder, chapter);
			ArrayList<File> pages = FileUtils.getImageFileList(folder);
			Collections.sort(pages);
			//cover (png) first, credit (jpg) last
			assertEquals("[000.png, 001.jpg, 002.png, 003.jpg]", pages.stream().map(File::getName).toList().toString());
			for(File page : pages) {
				im.ec.runCommand("/usr/bin/identify", "-format %[colorspace]x%wx%h", page.getAbsolutePath());
				// An exact 600x800 is reached only once the white border is trimmed, since 400x520
				// is not 3:4 and would fit as 600x780; the landscape p1 must also be rotated.
				assertEquals(page.getName(), "Grayx600x800", im.ec.getInput());
				// The 300 dpi page checks the density cap of 167.
				assertTrue(page.getName(), im.getImageData(page).dpi <= 167);
			}
		}
		File progress = new File(output_folder, "progress.txt");
		List<String> done = Files.readAllLines(progress.toPath());
		assertEquals(2, done.size());
		assertTrue(done.get(0).endsWith("/My_Manga_-_Ch.001"));
		
		File page = new File(output_folder, "My_Manga_-_Ch.001/001.jpg");
		byte[] before = Files.readAllBytes(page.toPath());
		// A second run must leave a converted page byte for byte unchanged and add no progress
		// lines, so chapters listed in progress.txt are skipped.
		ConvertManga.main(args);
		assertArrayEquals(before, Files.readAllBytes(page.toPath()));
		assertEquals(done, Files.readAllLines(progress.toPath()));
	}
	
	@Test
	public void writesKindleBookmark() throws Exception {
		File folder = new File(output_folder, "My_Manga_-_Ch.002");
		// The .manga file is a single zero byte; .manga_save points LAST at the chapter's first
		// page under /mnt/us/pictures.
		assertArrayEquals(new byte[] {0}, Files.readAllBytes(new File(folder, "My_Manga_-_Ch.002.manga").toPath()));
		assertEquals("LAST=/mnt/us/pictures/My_Manga_-_Ch.002/000.png",
				Files.readString(new File(folder, "My_Manga_-_Ch.002.manga_save").toPath()));
	}
	
	@Test
	public void zipsChapterUnderItsFolderName() throws Exception {
		ZipFile zip = new ZipFile(new File(output_folder, "My_Manga_-_Ch.001.zip"));
		List<String> names = zip.stream().map(ZipEntry::getName).sorted().toList();
		zip.close();
		// Bookmark files are zipped with the pages, all under the chapter folder name.
		assertEquals(Arrays.asList("My_Manga_-_Ch.001/000.png", "My_Manga_-_Ch.001/001.jpg", "My_Manga_-_Ch.001/002.png",
				"My_Manga_-_Ch.001/003.jpg", "My_Manga_-_Ch.001/My_Manga_-_Ch.001.manga",
				"My_Manga_-_Ch.001/My_Manga_-_Ch.001.manga_save"), names);
	}
	
	@Test
	public void renamesCoverFirstWithoutOverwritingNumberedPages() throws Exception {
		File folder = tmp.newFolder();
		// Each file holds its own name as contents, so after renaming cover.png is 000.png and the
		// old 000 and 001 moved up to 001 and 002 without being overwritten.
		for(String name : new String[] {"000.png", "001.png", "cover.png"}) {
			Files.writeString(new File(folder, name).toPath(), name);
		}
		ConvertManga.renamePages(folder, 3);
		for(String[] page : new String[][] {{"000.png", "cover.png"}, {"001.png", "000.png"}, {"002.png", "001.png"}}) {
			assertEquals(page[1], Files.readString(new File(folder, page[0]).toPath()));
		}
	}
	
	//runs the program on a chapter with one jpg page, with image_format=.png and ImageMagick's programs in image_magick_dir
	static File convertToPng(String image_magick_dir) throws Exception {
		File dir = tmp.newFolder();
		// The replacements take effect only if the shipped file holds exactly these two lines;
		// otherwise the copy keeps the shipped values.
		Files.writeString(new File(dir, "ConvertManga.properties").toPath(), Files.readString(new File("ConvertManga.properties").toPath())
				.replace("image_format=original", "image_format=.png").replace("image_magick_dir=/usr/bin", "image_magick_dir=" + image_magick_dir));
		File chapter = new File(dir, "in/chapter_001");
		chapter.mkdirs();
		makePage(new File(chapter, "p1.jpg"), 360, 480, "blue", "");
		// Relative paths resolve against dir, the child's working directory; prefix Ch with suffix
		// 001 gives the Ch001 folder returned.
		runChild(dir, "-parent_folder", "in", "-prefix", "Ch", "-num_chars_keep_suffix", "3", "-output_folder", "out");
		return new File(dir, "out/Ch001");
	}
	
	@Test
	public void convertsPagesToImageFormatAndBookmarksTheNewName() throws Exception {
		File folder = convertToPng("/usr/bin");
		assertEquals("[000.png]", FileUtils.getImageFileList(folder).toString().replace(folder.getPath() + "/", ""));
		assertEquals("LAST=/mnt/us/pictures/Ch001/000.png", Files.readString(new File(folder, "Ch001.manga_save").toPath()));
	}
	
	@Test
	public void keepsPageWhenItCannotBeConverted() throws Exception {
		File bin = tmp.newFolder();
		// Without convert the format change cannot run; the jpg must survive under its new number,
		// and runChild still requires exit code 0.
		for(String program : new String[] {"identify", "mogrify"}) { //no convert
			Files.createSymbolicLink(new File(bin, program).toPath(), new File("/usr/bin", program).toPath());
		}
		assertTrue(new File(convertToPng(bin.getPath()), "000.jpg").isFile());
	}
}
