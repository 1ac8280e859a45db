/*
 * Runs ImageMagick command-line tools through ExternalCommand to read a page's size and dpi,
 * optionally trim it, and resize, rotate, recolor or reformat it to the screen size and limits in
 * the properties file; it also joins a folder's pages into one pdf. processImage is the per-page
 * entry point: trim, then getImageData, then generateImageConvertOptions, then either mogrify in
 * place or convert to a new file. Every command path is image_magick_dir followed by the tool
 * name, and the constructor makes that directory end with a separator.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ImageMagick {
	
	private static String command_identify = "identify";
	private static String command_convert = "convert";
	private static String command_mogrify = "mogrify";
	
	//options for identify
	private static String options_identify_height = "-format %h";
	private static String options_identify_width = "-format %w";
	private static String options_identify_dpi = "-format %x";
	
	//values from the properties file
	private int width;
	private int height;
	private int max_dpi;
	private int fuzz;
	private String color_mode;
	private int num_colors;
	private boolean use_autotrim;
	private String image_format;
	private String image_magick_dir;

	public ExternalCommand ec;
	public ExtFilter image_ext_filter;
	
	public ImageMagick() {
		PropertiesLoader pl = new PropertiesLoader();
		
		ec = new ExternalCommand();
		
		image_ext_filter = new ExtFilter(ExtFilter.type_image); //Image extensions
		
		
		/* Get values from the properties file */
		width = pl.getWidth();
		height = pl.getHeight();
		max_dpi = pl.getMaxDPI();
		fuzz = pl.getTrimFuzz();
		color_mode = pl.getColorMode();
		num_colors = pl.getNumColors();
		use_autotrim = pl.getAutotrim();
		image_format = pl.getImageFormat();
		image_magick_dir = pl.getImageMagickDir();
		
		// A format must include its leading period, e.g. ".png", because it is checked against
		// ExtFilter's image list and later appended directly to the base name; "png" falls back to
		// original.
		if(!image_format.equals("original")) { //check image format
			if(!image_ext_filter.isValid(image_format)) {
				System.out.println("Invalid image format: " + image_format + "... Defaulting to original image format.");
				image_format = "original";
			}
		}
		
		
		// Any accepted spelling of gray becomes the canonical "grayscale", which
		// generateImageConvertOptions tests with equals.
		if(color_mode.equalsIgnoreCase("grayscale") || color_mode.equalsIgnoreCase("greyscale") ||
				color_mode.equalsIgnoreCase("gray") || color_mode.equalsIgnoreCase("grey")) {
			color_mode = "grayscale";
		} else if(color_mode.equalsIgnoreCase("full")) {
			color_mode = "full";
		} else {
			System.out.println("Invalid color mode: " + color_mode + "... Default to grayscale color mode.");
			color_mode = "grayscale";
		}
		
		//fix directory if needed
		if(image_magick_dir.charAt(image_magick_dir.length()-1) != File.separatorChar) {
			image_magick_dir += File.separatorChar;
		}
	}
	
	public void processImage(File image_file) {
		
		// Trimming runs first, so the size read next describes the trimmed page.
		if(use_autotrim) {
			trimImage(image_file);
		}
		
		ImageData image_data = getImageData(image_file);
			
		String options = generateImageConvertOptions(image_data);
					
		if(image_format.equalsIgnoreCase("original")) { //keep original image format
			mogrifyImage(image_file, options);
		} else { //convert to new image format
			String image_file_extension = ExtFilter.getExtension(image_file);
					
			// The comparison ignores case, so a .PNG page already counts as .png and is changed in
			// place.
			if(image_file_extension.equalsIgnoreCase(image_format)) { //image is already in the right format
				mogrifyImage(image_file, options);
			} else {
				String new_name = image_file.getName();
				int last_period_index = new_name.lastIndexOf('.');
						
				if(last_period_index != -1) { //if the image doesn't have an extension then simply add the new extension
					new_name = new_name.substring(0, last_period_index);
				}
				// Example: 005.jpg with format .png becomes 005.png in the same folder.
				new_name += image_format;
						
				File new_image_file = new File(image_file.getParent() + File.separatorChar + new_name);
				convertImage(image_file, new_image_file, options);
						
				if(new_image_file.exists()) { //keep the original image when it could not be converted
					image_file.delete();
				}
			}
		}
	}
	
	/**
	 * Calls identify three times and parses each printed value as a double; an IOException is
	 * printed and leaves the result null.
	 */
	public ImageData getImageData(File image_file) {
		ImageData img_data = null;
		
		try {
			ec.runCommand(image_magick_dir + command_identify, options_identify_width, image_file.getAbsolutePath());			
			double width = Double.parseDouble(ec.getInput().trim());
				
			ec.runCommand(image_magick_dir + command_identify, options_identify_height, image_file.getAbsolutePath());
			double height = Double.parseDouble(ec.getInput().trim());
			
			ec.runCommand(image_magick_dir + command_identify, options_identify_dpi, image_file.getAbsolutePath());
			double dpi = Double.parseDouble(ec.getInput().trim().split(" ")[0]); //keep only the number before the first space
			
			img_data = new ImageData(width, height, dpi);
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return img_data;
	}
	
	public void trimImage(File img_file) {
		// fuzz is passed as a percentage tolerance for the trim, with white set as the border
		// color.
		String options = "-fuzz " + fuzz + "% -bordercolor white -trim";
		
		mogrifyImage(img_file, options);
	}
	
	/**
	 * -border 0xN or Nx0 pads both ends of one axis by border_size; the crop then asks for the
	 * original size plus one border_size on that axis, with gravity toward border_side. img_data
	 * then grows by border_size, e.g. a height of 1000 with a top border of 20 is recorded as
	 * 1020. An unrecognised side adds neither border nor crop and leaves img_data unchanged.
	 */
	public void addBorderEdge(ImageData img_data, File img_file, int border_size, String border_side, String border_color) {
		String options = "";
		
		if(border_side.equalsIgnoreCase("top") || border_side.equalsIgnoreCase("bottom")) {
			options += "-border 0x" + border_size;
		} else if(border_side.equalsIgnoreCase("left") || border_side.equalsIgnoreCase("right")) {
			options += "-border " + border_size + "x0";
		}
		options += " -bordercolor " + border_color; //change border color
		
		if(border_side.equalsIgnoreCase("top")) { //top
			options += " -crop 0x" + (img_data.height + border_size) + "+0+0 -gravity North";
		} else if(border_side.equalsIgnoreCase("bottom")) { //bottom
			options += " -crop 0x" + (img_data.height + border_size) + "+0+0 -gravity South";
		} else if(border_side.equalsIgnoreCase("left")) { //left
			options += " -crop " + (img_data.width + border_size) + "x0+0+0 -gravity West";
		} else if(border_side.equalsIgnoreCase("right")) { //right
			options += " -crop " + (img_data.width + border_size) + "x0+0+0 -gravity East";
		}
		
		mogrifyImage(img_file, options);
		
		if(border_side.equalsIgnoreCase("top") || border_side.equalsIgnoreCase("bottom")) {
			img_data.height += border_size;			//update the height of the image
		} else if(border_side.equalsIgnoreCase("left") || border_side.equalsIgnoreCase("right")) {
			img_data.width += border_size;			//update the width of the image
		}
	}
	
	/**
	 * Builds the option string for mogrify or convert. Landscape pages (wider than tall) get the
	 * target box swapped and then -rotate -90: with a 600x800 target, a 1200x900 page gets -resize
	 * 800.0x600.0, becoming 800x600, and after the rotation ends up 600 wide by 800 tall.
	 */
	public String generateImageConvertOptions(ImageData img_data) {
		double destH=height, destW=width; // destination height(H) & width(W)
		boolean rotate=false;
		// Determine if we want to rotate the image (landscape images get rotated)
		if (img_data.width > img_data.height) rotate=true;
		// Determine if we want to resize dpi
		boolean change_dpi=false;
		// A dpi above max_dpi is lowered to max_dpi; otherwise the page's own dpi is written back
		// unchanged.
		if (img_data.dpi > max_dpi) change_dpi=true;
		
		String options = "";
		if(color_mode.equals("grayscale")) {options += " -type Grayscale";} //change to grayscale mode
		// A num_colors of -1 leaves the color count alone.
		if(num_colors != -1) {options += " -colors " + num_colors;} //change number of colors (shades of gray)
		if (rotate) options += " -resize "+destH+"x"+destW;
		else options += " -resize "+destW+"x"+destH;
		// Resize dpi
		if (change_dpi) options += " -density "+max_dpi;
		else options += " -density "+img_data.dpi;
		// Rotate 90 counterclockwise
		if (rotate)options += " -rotate -90";
		
		return options;
	}
	
	/**
	 * Writes the result to out_img_file and leaves in_img_file as it was; the caller decides
	 * whether to delete it.
	 */
	public void convertImage(File in_img_file, File out_img_file, String options) {
		try {
			ec.runCommand(image_magick_dir + command_convert, options, in_img_file.getAbsolutePath(), out_img_file.getAbsolutePath());
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public void pdfImageFolder(File folder, File out_pdf_file) {
		ArrayList<File> image_files = FileUtils.getImageFileList(folder);
		Collections.sort(image_files);
		
		//nothing to put in a pdf
		if(image_files.isEmpty()) {
			// Returning here creates no pdf, so main tries to build this folder's pdf again on the
			// next run.
			return;
		}
		
		try {
			String[] img_file_strings = new String[image_files.size()+1];
			
			//all image files, then the pdf
			for(int i=0; i<image_files.size(); i++) {
				img_file_strings[i] = image_files.get(i).getAbsolutePath();
			}
			img_file_strings[image_files.size()] = out_pdf_file.getAbsolutePath();
			
			//build the pdf
			ec.runCommand(image_magick_dir + command_convert, "", img_file_strings);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mogrify overwrites image_file in place with the given options.
	 */
	public void mogrifyImage(File image_file, String options) {
		try {
			ec.runCommand(image_magick_dir + command_mogrify, options, image_file.getAbsolutePath());
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
}
