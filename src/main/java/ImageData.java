/**
 * Mutable holder of an image's width, height and dpi as read by identify; addBorderEdge updates it
 * in place.
 */
public class ImageData {

	public double width;
	public double height;
	public double dpi;
	
	public ImageData (double n_width, double n_height, double n_dpi) {
		width = n_width;
		height = n_height;
		dpi = n_dpi;
	}
	
	@Override
	public String toString() {
		return "width: " + width + "; height: " + height + "; dpi: " + dpi;
	}
	
}
