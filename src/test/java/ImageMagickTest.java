/*
 * Unit tests of ImageMagick's helpers on small generated pages: building a PDF from a folder,
 * generating convert options from an ImageData, and adding a coloured edge to one side. Each test
 * gets a fresh temporary folder holding black PNGs written with ImageIO.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageMagickTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	ImageMagick im = new ImageMagick();
	
	File blackPage(String name, int w, int h) throws Exception {
		File file = tmp.newFile(name);
		// A new TYPE_INT_RGB image is all zeros, so the page is solid black.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
	
	@Test
	public void pdfHasAPagePerImageAndNoneForAnEmptyFolder() throws Exception {
		blackPage("000.png", 30, 40);
		blackPage("001.png", 40, 30);
		File pdf = new File(tmp.getRoot(), "chapter 1.pdf");
		im.pdfImageFolder(tmp.getRoot(), pdf);
		// ISO-8859-1 maps each byte to one char, so the binary PDF reads as text; the regex counts
		// page objects but not the /Type /Pages node.
		String text = Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1);
		assertEquals(2, Pattern.compile("/Type /Page\\b(?!s)").matcher(text).results().count());
		
		File empty = tmp.newFolder("empty");
		File none = new File(tmp.getRoot(), "none.pdf");
		im.pdfImageFolder(empty, none);
		assertFalse(none.exists());
	}
	
	@Test
	public void convertOptionsRotateLandscapeAndCapDensity() {
		String landscape = im.generateImageConvertOptions(new ImageData(1200, 900, 300));
		// 1200x900 at 300 dpi is landscape: fitted into 800x600, density capped at 167, then
		// rotated; the 72 dpi portrait keeps its density, unrotated.
		assertTrue(landscape, landscape.contains(" -resize 800.0x600.0 -density 167 -rotate -90"));
		String portrait = im.generateImageConvertOptions(new ImageData(900, 1200, 72));
		assertEquals(" -type Grayscale -colors 16 -resize 600.0x800.0 -density 72.0", portrait);
	}
	
	@Test
	public void borderEdgeGrowsTheSideAskedInItsColour() throws Exception {
		File page = blackPage("page.png", 40, 30);
		ImageData data = im.getImageData(page);
		// 40x30 plus 10 pixels at the bottom gives height 40, and data is updated too; row 38 lies
		// in the new red strip, row 2 in the old black.
		im.addBorderEdge(data, page, 10, "bottom", "red");
		BufferedImage img = ImageIO.read(page);
		assertEquals(40, img.getHeight());
		assertEquals(40.0, data.height, 0);
		assertEquals(0xff0000, img.getRGB(20, 38) & 0xffffff);
		assertEquals(0, img.getRGB(20, 2) & 0xffffff);
		
		im.addBorderEdge(data, page, 5, "left", "white");
		img = ImageIO.read(page);
		assertEquals(45, img.getWidth());
		assertEquals(45.0, data.width, 0);
		assertEquals(0xffffff, img.getRGB(1, 20) & 0xffffff);
		assertEquals(0, img.getRGB(44, 20) & 0xffffff);
	}
}
