/*
 * Loads ConvertManga.properties, resolved against the working directory, once at construction and
 * exposes each setting through a typed getter. Each getter looks up the raw string on every call
 * and converts it with intKeyValue or booleanKeyValue, so parsing happens at read time, not at
 * load time. printProperties calls the getters in turn to echo the settings to standard output.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader
{
  /**
   * Filled once by the constructor; the getters only read it and never change it.
   */
  private Properties props = new Properties();
  private static String key_width = "width";
  private static String key_height = "height";
  private static String key_max_dpi = "max_dpi";
  private static String key_autotrim = "autotrim";
  private static String key_trim_fuzz = "trim_fuzz";
  private static String key_color_mode = "color_mode";
  private static String key_num_colors = "num_colors";
  private static String key_page_filename_length = "page_filename_length";
  
  private static String key_pdf = "pdf";
  private static String key_zip = "zip";  
  private static String key_image_format = "image_format";
  private static String key_image_magick_dir = "image_magick_dir";
  private static String key_kindle_bookmark = "kindle_bookmark";
  
  // The name of the properties file to load.
  private static String properties_filename = "ConvertManga.properties";
  
  public PropertiesLoader()
  {
    // If the file is missing or unreadable, the stack trace is printed and props stays empty, so
    // later int getters throw NumberFormatException and boolean getters throw
    // NullPointerException.
    try(FileInputStream fis = new FileInputStream(properties_filename))
    {
      props.load(fis);
    } 
    catch(IOException e) 
    {
      e.printStackTrace();
    }
  }
  
  public int getWidth()
  {
    return intKeyValue(props.getProperty(key_width));
  }
  
  public int getHeight()
  {
    return intKeyValue(props.getProperty(key_height));
  }
  
  public int getMaxDPI()
  {
    return intKeyValue(props.getProperty(key_max_dpi));
  }
  
  public int getPageFilenameLength()
  {
    return intKeyValue(props.getProperty(key_page_filename_length));
  }
  
  public boolean getAutotrim()
  {
    return booleanKeyValue(props.getProperty(key_autotrim));
  }
  
  public int getTrimFuzz()
  {
    return intKeyValue(props.getProperty(key_trim_fuzz));
  }
  
  public String getColorMode()
  {
    return props.getProperty(key_color_mode);
  }
  
  public int getNumColors()
  {
    return intKeyValue(props.getProperty(key_num_colors));
  }
  
  public boolean getPdf()
  {
    return booleanKeyValue(props.getProperty(key_pdf));
  }
  
  public boolean getZip()
  {
    return booleanKeyValue(props.getProperty(key_zip));
  }
  
  public String getImageFormat()
  {
    return props.getProperty(key_image_format);
  }
  
  public String getImageMagickDir()
  {
    return props.getProperty(key_image_magick_dir);
  }
  
  public boolean getKindleBookmark()
  {
    return booleanKeyValue(props.getProperty(key_kindle_bookmark));
  }
  
  /**
   * Integer.parseInt allows an optional sign but no surrounding spaces, so "800" gives 800 while
   * "800 " or null throws NumberFormatException.
   */
  public int intKeyValue(String value)
  {
    return Integer.parseInt(value);
  }
  
  /**
   * The match ignores case, so "TRUE" gives true; any other text, such as "yes", also gives false,
   * and a null value throws NullPointerException.
   */
  public boolean booleanKeyValue(String value)
  {
    if(value.equalsIgnoreCase("true"))
      return true;
    else if(value.equalsIgnoreCase("false"))
      return false;
    else
      return false;
  }
  
  public void printProperties()
  {
    System.out.println("\nUsing these settings stored in "+properties_filename+":");
    System.out.println("  width (in pixels):  " + getWidth());
    System.out.println("  height (in pixels): " + getHeight());
    System.out.println("  maximum dpi: " + getMaxDPI());
    boolean use_autotrim = getAutotrim();
    System.out.println("  autotrim pages: " + use_autotrim);
    // Trim fuzz is read only when autotrim is on, so a missing or non-numeric trim_fuzz does not
    // break the listing otherwise.
    if(use_autotrim)
      System.out.println("    trim fuzz: " + getTrimFuzz() + "%");
    System.out.println("  color mode: " + getColorMode());
    int num_colors = getNumColors();
    // A value of -1 prints "num colors: full", while 16 prints "num colors: 16".
    if(num_colors != -1)
      System.out.println("  num colors: " + num_colors);
    else
      System.out.println("  num colors: full");
    
    System.out.println("  pdf chapters: " + getPdf());
    System.out.println("  zip chapters: " + getZip());
    System.out.println("  image format: " + getImageFormat());
    System.out.println("  kindle bookmark: " + getKindleBookmark());
    System.out.println("  ImageMagick home directory: " + getImageMagickDir());
    System.out.println();
  }
}
