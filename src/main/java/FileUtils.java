/*
 * Static helpers over java.io.File for chapter folders: they list the image files and the
 * subfolders directly inside a folder, copy a folder tree, zip a folder's files and delete a
 * folder tree. Each method reads one level with listFiles. Only copyDirectory and deleteDirectory
 * recurse into subfolders, so the listing and zipping methods ignore anything nested deeper.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
	
	//the image files directly in folder (unsorted)
	public static ArrayList<File> getImageFileList(File folder) {
		// The extension filter decides which plain files count as images; subfolders are dropped
		// by the isFile check whatever their names.
		ExtFilter image_ext_filter = new ExtFilter(ExtFilter.type_image);
		ArrayList<File> image_files = new ArrayList<File>();
		File[] files = folder.listFiles();
		
		for(int i=0; i<files.length; i++) {
			if(files[i].isFile() && image_ext_filter.isValid(files[i])) {
				image_files.add(files[i]);
			}
		}
		return image_files;
	}
	
	//the folders directly in folder (unsorted), one per chapter
	public static ArrayList<File> getFolderList(File folder) {
		ArrayList<File> folders = new ArrayList<File>();
		File[] files = folder.listFiles();
		
		for(int i=0; i<files.length; i++) {
			if(files[i].isDirectory()) {
				folders.add(files[i]);
			}
		}
		return folders;
	}
	
	//copy everything source holds, subfolders too, into destination
	public static void copyDirectory(File source, File destination) throws IOException {
		if(!destination.exists()) {
			destination.mkdirs();
		}
		
		File[] files = source.listFiles();
		for(int i=0; i<files.length; i++) {
			File dest_file = new File(destination, files[i].getName());
			
			if(files[i].isDirectory()) {
				copyDirectory(files[i], dest_file);
			} else {
				// Files.copy gets no copy options, so an existing file of the same name in
				// destination makes it throw FileAlreadyExistsException.
				Files.copy(files[i].toPath(), dest_file.toPath());
			}
		}
	}
	
	//zip every file in folder, each entry named <folder name>/<file name>
	public static void zipFolder(File folder, File zip_file) {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip_file))) {
			File[] files = folder.listFiles();
			
			for(int i=0; i<files.length; i++) {
				if(files[i].isFile()) {
					// The folder name as entry prefix makes unzipping recreate the chapter folder;
					// subfolders are skipped, not zipped.
					zos.putNextEntry(new ZipEntry(folder.getName() + "/" + files[i].getName()));
					Files.copy(files[i].toPath(), zos);
					zos.closeEntry();
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	//remove folder with all it holds
	public static void deleteDirectory(File folder) {
		File[] files = folder.listFiles();
		
		// Contents go first because File.delete removes a directory only when it is empty.
		for(int i=0; i<files.length; i++) {
			if(files[i].isDirectory()) {
				deleteDirectory(files[i]);
			} else {
				files[i].delete();
			}
		}
		folder.delete();
	}
}
