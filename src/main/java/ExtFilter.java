/*
 * Holds fixed lists of video and image file extensions, each with its leading period, and tests a
 * file or extension string against the list chosen by the constructor. getExtension is static and
 * is also used by the other classes to split off a file's extension.
 */
import java.io.File;
import java.util.ArrayList;

public class ExtFilter {
	
	public static final String type_video = "video";
	public static final String type_image = "image";
	
	public static String[] video_filter_ext = {".3g2", ".3gp", ".3gp2", ".3gpp", ".3mm", ".amv", ".as", ".asx", ".avb", ".avi", ".avs", ".bin", ".bsf", ".dat", ".divx", ".dv", ".dvx", ".flv",
																".hkm", ".m1pg", ".m1v", ".m21", ".m21", ".m2", ".m2t", ".m2ts", ".m2v", ".m4e", ".m4u", ".m4v", ".mgv",
																".mj2", ".mjp", ".mjpg", ".mkv", ".mov", ".movie", ".mp21", ".mp21", ".mp2v", ".mp4", ".mp4v", ".mpe",
																".mpeg", ".mp", ".mpg2", ".mpv2", ".mqv", ".mts", ".ogm", ".ogv", ".pmf", ".qt", ".rec", ".rm", ".rmvb",
																".rts", ".rv", ".swf", ".tivo", ".vc1", ".vid", ".wmv", ".xvid"};
	
	
	public static String[] image_filter_ext = {".ai", ".dxf", ".emf", ".emz", ".eps", ".exif", ".fig", ".fxg", ".gif", ".icon",
													".j", ".j2c", ".j2k", ".jng", ".jp2", ".jpc", ".jpe", ".jpeg", ".jpf", ".jpg", ".jpw", ".jpx",
													".jtf", ".pbm", ".pct", ".pcx", ".pgm", ".pic", ".png", ".pnt", ".ppm", ".ps", ".psb",
													".psd", ".qif", ".qti", ".qtif", ".raw", ".rgb", ".rif", ".thm", ".thumb", ".tif", ".tiff"};
	
	ArrayList<String> filter = new ArrayList<String>();
	
	/**
	 * An unknown type leaves filter empty, so both isValid methods then return false.
	 */
	public ExtFilter(String type) {
		if(type.equals(type_video)) {
			for(int i=0; i<video_filter_ext.length; i++) {
				filter.add(video_filter_ext[i]);
			}
		} else if(type.equals(type_image)) {
			for(int i=0; i<image_filter_ext.length; i++) {
				filter.add(image_filter_ext[i]);
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match: ".jpg" passes, but ".JPG" and "jpg" do not; null also returns
	 * false.
	 */
	public boolean isValid(String extension) {
		return filter.contains(extension);
	}
	
	public boolean isValid(File fh) {
		String fh_ext = getExtension(fh);
		
		return isValid(fh_ext);
	}
	
	/**
	 * Returns the text from the last period on, e.g. "007.jpeg" gives ".jpeg"; a name with no
	 * period, or one ending in a period, gives null.
	 */
	public static String getExtension(File fh) {
		String fh_name = fh.getName();
		int last_period_index = fh_name.lastIndexOf('.');
		
		String extension = null;
		
		if(last_period_index != -1 && last_period_index != (fh_name.length() - 1)) {
			extension = fh_name.substring(last_period_index);
		}
		
		return extension;
	}
}
