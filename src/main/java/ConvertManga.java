/*
 * Command-line tool that copies each chapter subfolder of a parent folder into a renamed output
 * folder, renumbers its pages and converts every page with ImageMagick to fit a target screen. For
 * each chapter it can also write a bookmark, a zip and a pdf. main parses the arguments, copies
 * the folders, then loops over the copies calling renamePages, ImageMagick.processImage,
 * writeBookmark and addProcessedFolder in that order. A progress.txt file in the output folder,
 * holding one absolute folder path per line, is shared by isFolderProcessed and
 * addProcessedFolder, so a rerun skips folders already converted; existing destination folders,
 * zips and pdfs are not redone either.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ConvertManga {
	
	public static File default_bookmark = new File("./default.manga");

	/**
	 * Renumbers every image in folder to a zero-padded index plus its own extension, with cover
	 * pages first and credit pages last. Example with length 3: sorted 01.jpg, 02.jpg, cover.jpg,
	 * credits.png become 000.jpg (the cover), 001.jpg, 002.jpg and 003.png.
	 */
	public static void renamePages(File folder, int page_filename_length) {
		ArrayList<File> image_files = FileUtils.getImageFileList(folder);
		Collections.sort(image_files);
		
		
		ArrayList<File> cover_image_files = new ArrayList<File>(); //the cover of the work
		ArrayList<File> credit_image_files = new ArrayList<File>(); //the credits ending page of the work
		
		// Matching ignores case; a name containing both words counts as a cover because that test
		// comes first. After remove(i) the next file slides into index i, so i-- keeps it from
		// being skipped.
		for (int i=0; i<image_files.size(); i++) {
			File cur_image = image_files.get(i);
			
			if(cur_image.getName().toLowerCase().contains("cover")) {
				image_files.remove(i);
				cover_image_files.add(cur_image);
				i--;
				continue;
			}
			if(cur_image.getName().toLowerCase().contains("credit")) {
				image_files.remove(i);
				credit_image_files.add(cur_image);
				i--;
				continue;
			}
		}
		
		//insert the cover image(s) at the top (first index)
		for(int i=0; i<cover_image_files.size(); i++) {
			// Inserting from the last cover backwards at index 0 keeps the covers in sorted order:
			// for covers a, b, b goes in first and then a ahead of it.
			image_files.add(0, cover_image_files.get(cover_image_files.size()-i-1));
		}
		
		//insert the credit image(s) at the bottom
		for(int i=0; i<credit_image_files.size(); i++) {
			image_files.add(credit_image_files.get(i));
		}
		
		//give every page a temporary name first, so that no new name still belongs to a page not yet renamed
		for (int i=0; i<image_files.size(); i++) {
			File temp_image = new File(image_files.get(i).getParent() + File.separatorChar + "renaming_" + image_files.get(i).getName());
			image_files.get(i).renameTo(temp_image);
			image_files.set(i, temp_image);
		}
		
		// Each file's position in the reordered list becomes its number; this relies on
		// image_files now holding the temporary files.
		for (int i=0; i<image_files.size(); i++) {
			File cur_image = image_files.get(i);
			String extension = ExtFilter.getExtension(cur_image);
			
			String new_name = Integer.toString(i);
			
			// Padding only lengthens the name: an index with more digits than page_filename_length
			// is kept as is, e.g. 1234 with length 3 stays 1234.
			while(new_name.length() < page_filename_length) {
				new_name = "0" + new_name;
			}
			
			File new_image = new File(cur_image.getParent() + File.separatorChar
						+ new_name + extension);
			
			cur_image.renameTo(new_image);
		}
	}

	/**
	 * Writes a one-byte file holding a zero byte to bookmark_file, and a single LAST= line built
	 * from a fixed device path, the folder name and first_file's name to bookmark_save_file. Both
	 * writers are closed by try-with-resources; an IOException is printed and not rethrown.
	 */
	public static void writeBookmark(File cur_dir, File bookmark_file,
			File bookmark_save_file, File first_file) {
		try (OutputStream out = new FileOutputStream(bookmark_file);
				BufferedWriter bw = new BufferedWriter(new FileWriter(bookmark_save_file))) {
			byte[] b = new byte[1];
			b[0] = 0;
			out.write(b);
			
			bw.write("LAST=/mnt/us/pictures/" + cur_dir.getName() + "/" + first_file.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Prints the help text and ends the process with status 0, so code after a call in main never
	 * runs; this is also how invalid or missing arguments stop the run.
	 */
	public static void outputUsage() {
		System.out.println("");
		System.out.println("Purpose: Convert a collection of manga scans into ereader devices such as the Kindle DX, Kindle 2, and iPad.");
		System.out.println("Usage: ConvertManga [mandatory_arguments] [other_options]");
		System.out.println("");
		System.out.println("Mandatory Arguments: (these arguments MUST be specified)");
		System.out.println("-parent_folder /path/to/parent_folder/");
		System.out.println("  The parent folder containing subfolders representing chapters.");
		System.out.println("  If the path contains spaces, then put double-quotes around the path (for example, \"C:\\\\Program Files\\\\manga parent folder\\\"");
		System.out.println("  Windows users: Use double back-spaces \\\\ instead of single back-spaces \\ in the path.");
		System.out.println("-prefix \"Manga Title - Ch.\"");
		System.out.println("  The naming convention used for each new subfolder title.");
		System.out.println("-num_chars_keep_suffix [integer]");
		System.out.println("  Number of characters to keep from original subfolder suffix.");
		System.out.println("");
		System.out.println("Other Options: (these are all optional)");
		System.out.println("-output_folder /path/to/output_folder/");
		System.out.println("  The output parent folder. Default is to use the -parent_folder.");
		System.out.println("  If the path contains spaces, then put double-quotes around the path (for example, \"C:\\\\Program Files\\\\manga parent folder\\\\\"");
		System.out.println("  Windows users: Use double back-spaces \\\\ instead of single back-spaces \\ in the path.");
		System.out.println("");
		System.out.println("See ConvertManga.properties for conversion settings.");
		System.out.println("");
		System.out.println("See readme.txt for manga organization requirements and other tips.");
		System.out.println("");
		System.exit(0);
	}
	
	/**
	 * Scans progress_file line by line for an exact match of folder's absolute path and stops at
	 * the first hit. A read failure is printed and the method returns what was found up to then,
	 * so an unreadable file yields false.
	 */
	public static boolean isFolderProcessed(File progress_file, File folder) {
		boolean found=false;
		
		String folder_path = folder.getAbsolutePath();
		
		try (BufferedReader br = new BufferedReader(new FileReader(progress_file))) {
			String line = "";
			
			while(!found && (line = br.readLine()) != null) {
				if(line.equals(folder_path)) {		
					found = true;
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return found;
	}
	
	/**
	 * Appends (FileWriter in append mode) the absolute path and a newline, the same form that
	 * isFolderProcessed compares against.
	 */
	public static void addProcessedFolder(File progress_file, File folder) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(progress_file, true))) {
			bw.write(folder.getAbsolutePath() + "\n");
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Order matters: arguments first, then properties, then copying, then the per-folder loop;
	 * outputUsage exits on any argument error before the properties are read.
	 */
	public static void main(String[] args) throws IOException {
		//command line arguments
		String parent_folder_filename = null;
		String output_folder_filename = null;
		String prefix = null;
		File progress_file = null;
		// The default of 3 still has to be given explicitly, because the mandatory-argument check
		// below requires the option.
		int num_chars_keep_suffix = 3;
		
		// An even count lets the loop read each option and its value by pre-incrementing i; an odd
		// count would leave one option without a value.
		if(args.length == 0) {
			outputUsage();
		} else if(args.length % 2 == 0) {
			
			//get command line arguments
			boolean parsed_parent_folder = false;
			boolean parsed_prefix = false;
			boolean parsed_num_chars_keep_suffix = false;
			for(int i=0; i<args.length; i++) {
				String option = args[i];
				String option_value = args[++i];
				
				if(option.equalsIgnoreCase("-parent_folder")) {
					parent_folder_filename = option_value;
					// A trailing separator is added so later paths can be built by plain
					// concatenation, e.g. output folder + name + .zip.
					if(parent_folder_filename.charAt(parent_folder_filename.length()-1) != File.separatorChar) {
						parent_folder_filename += File.separatorChar;
					}
					parsed_parent_folder = true;
				} else if(option.equalsIgnoreCase("-prefix")) {
					prefix = option_value;
					// Spaces become underscores, e.g. "Manga Title - Ch." gives Manga_Title_-_Ch.
					// as the folder prefix.
					prefix = prefix.replaceAll(" " , "_");
					parsed_prefix = true;
				} else if(option.equalsIgnoreCase("-num_chars_keep_suffix")) {
					num_chars_keep_suffix = Integer.parseInt(option_value);
					parsed_num_chars_keep_suffix = true;
				} else if(option.equalsIgnoreCase("-output_folder")) {
					output_folder_filename = option_value;
					if(output_folder_filename.charAt(output_folder_filename.length()-1) != File.separatorChar) {
						output_folder_filename += File.separatorChar;
					}
				} else {
					System.out.println("ERROR: Invalid option \"" + option + "\"");
					outputUsage();
				}
			}
			
			if(!parsed_parent_folder || !parsed_prefix || !parsed_num_chars_keep_suffix) {
				System.out.println("ERROR: Not all mandatory arguments were specified.");
				outputUsage();
			}
			
			// Without -output_folder, all copies, zips, pdfs and progress.txt are placed inside
			// the parent folder itself.
			if(output_folder_filename == null) { //set the output folder to be the parent folder
				output_folder_filename = parent_folder_filename;
			} else { //create the output folder, if it doesn't already exist
				File output_folder_file = new File(output_folder_filename);
				if(!output_folder_file.exists()) {
					output_folder_file.mkdir();
				}
			}
			
			// The file is created empty up front so that isFolderProcessed can open it on the
			// first run.
			progress_file = new File(output_folder_filename + File.separatorChar + "progress.txt");
			if(!progress_file.exists()) {progress_file.createNewFile();} //if the progress file doesn't exist then create it
			
		} else {
			System.out.println("ERROR: Invalid number of arguments.");
			outputUsage();
		}
		
		
		//get values from properties file
		PropertiesLoader pl = new PropertiesLoader();
		// These flags choose the per-folder steps below; the conversion settings are read again
		// separately by the ImageMagick constructor.
		boolean use_zip = pl.getZip();
		boolean use_pdf = pl.getPdf();
		boolean use_kindle_bookmark = pl.getKindleBookmark();
		int page_filename_length = pl.getPageFilenameLength();
		pl.printProperties();
		
		ImageMagick im = new ImageMagick();
		
		StopWatch sw = new StopWatch();
		sw.start();
		
		File parentFolder = new File(parent_folder_filename);
		
		ArrayList<File> folderList = FileUtils.getFolderList(parentFolder); //get the manga folders to read (in sorted order)
		Collections.sort(folderList);
		
		ArrayList<File> newFolderList = new ArrayList<File>(); //the new (destination) manga folders to write to
		

		//copy the folders/files from the original locations to the new (destination locations)
		System.out.println("Copying files to new folders...");
		for(int i=0; i<folderList.size(); i++) {			
			File source = folderList.get(i);
			String sourceFilename = source.getName();
			String dest;
			
			 if (!source.exists()) {
				 System.out.println("File or directory does not exist.");
				 System.exit(0);
			 }
			 
			 // The destination name is the prefix plus the last num_chars_keep_suffix characters
			 // of the source name, e.g. prefix Manga_Title_-_Ch. and source Chapter 012 with 3
			 // give Manga_Title_-_Ch.012.
			 dest = output_folder_filename + File.separatorChar + prefix + sourceFilename.substring(Math.max(0, sourceFilename.length()-num_chars_keep_suffix)); //a shorter name is kept whole
			 File destination = new File(dest);
			 // An existing destination is not copied again, so a rerun keeps the pages already
			 // renamed and converted there.
			 if (!destination.exists()) {
				 destination.mkdir();
				 FileUtils.copyDirectory(source, destination);
			 }
			 newFolderList.add(destination);
		}
		
		
		int num_folders_processed = 0;
		
		// The time spent copying is recorded here so the remaining-time estimate below covers only
		// the conversion loop.
		long time_before_processing = sw.getElapsedTimeSecs();

		System.out.println("Converting all manga scans using ImageMagick...");
		
		
		//loop through all folders
		for(int i=0; i<newFolderList.size(); i++) {
			boolean delete_directory =false;
			boolean already_zipped = false;
			boolean already_pdfed = false;
			
			File cur_folder = newFolderList.get(i);
			
			if(num_folders_processed != 0) {
				// Estimate = folders left × average seconds per converted folder. Example: 10
				// folders, at i=4 with 4 converted in 200 s, gives 6 × 200 / 4 = 300 s. Folders
				// skipped through progress.txt do not raise num_folders_processed, yet their zip
				// and pdf time counts in the elapsed time.
				String approx_time_remaining = StopWatch.formatTime((newFolderList.size()-i)*(sw.getElapsedTimeSecs()-time_before_processing)/num_folders_processed);
				System.out.println("  Processing folder: " + cur_folder.getName() + "... (approx " + approx_time_remaining + " remaining)");
			} else {
				System.out.println("  Processing folder: " + cur_folder.getName() + "...");
			}
			
			
			File bookmark_file = new File(cur_folder.getAbsolutePath() + File.separatorChar + cur_folder.getName() + ".manga");
			File bookmark_save_file = new File(cur_folder.getAbsolutePath() + File.separatorChar + cur_folder.getName() + ".manga_save");
			
			File zip_file = new File(output_folder_filename + cur_folder.getName() + ".zip");
			
			File pdf_file = new File(output_folder_filename + cur_folder.getName() + ".pdf");
			
			// Each step is skipped on its own: conversion by progress.txt, zipping and pdf making
			// by the existence of their output file, so an interrupted run resumes where it
			// stopped.
			boolean processed = isFolderProcessed(progress_file, cur_folder);
			
			if(zip_file.exists()){already_zipped = true;}
			
			if(pdf_file.exists()){already_pdfed = true;}
			
			if(!processed) {
				//rename files
				renamePages(cur_folder, page_filename_length);
				
				ArrayList<File> image_files = FileUtils.getImageFileList(cur_folder);
				Collections.sort(image_files);
				
				for (int j=0; j<image_files.size(); j++) {
					File cur_image = image_files.get(j);	
			
					im.processImage(cur_image);
			
				}
			
				image_files = FileUtils.getImageFileList(cur_folder); //pages converted to a new image format have new names
				Collections.sort(image_files);
				
				// After renamePages, the first sorted image is the first cover if there is one,
				// otherwise page 0.
				if(image_files.size() > 0 && use_kindle_bookmark) { //write bookmark, which will point to the first image of this manga
					writeBookmark(cur_folder, bookmark_file, bookmark_save_file, image_files.get(0));
				}
			
				// The folder is recorded only after all its pages are processed, so a run stopped
				// mid-folder renames and converts that folder again next time.
				addProcessedFolder(progress_file, cur_folder);

				num_folders_processed++;
			}
			
			// Zip and pdf are built from the converted pages, and also for folders skipped as
			// already processed.
			if(use_zip && !already_zipped) { //zip file
				FileUtils.zipFolder(cur_folder, zip_file);
			}
			
			if(use_pdf && !already_pdfed) { //pdf file
				im.pdfImageFolder(cur_folder, pdf_file);
			}
			
			if(delete_directory) {
				//delete the working folder
				FileUtils.deleteDirectory(cur_folder);
			}
		}
		
		
		sw.stop();
		
		System.out.println("\nFinished.");
		System.out.println("Total time: " + StopWatch.formatTime(sw.getElapsedTimeSecs()));
		System.out.println("Check folder " + output_folder_filename + " for output.");
	}
}
