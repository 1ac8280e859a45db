import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Measures wall-clock time in milliseconds and can add it to a total kept in a file across runs.
 */
public class StopWatch
{ 
  private long start_time = 0;
  private long end_time = 0;
  private boolean running = false;
  private long prev_elapsed_time;
  File watch_file;
  
  /**
   * Without a file, updateWatchFile and readWatchFile cannot be used.
   */
  public StopWatch()
  {
    watch_file = null;
  }
  
  public StopWatch(File out_file)
  {
    watch_file = out_file;
    // -1 marks that the file total has not been read yet; the other constructor leaves it 0, so no
    // read happens there.
    prev_elapsed_time = -1;
  }
  
  public void reset()
  {
    start_time = 0;
    end_time = 0;
    running = false;
  }
  
  public void start()
  {
    // Starting clears the previous run, so elapsed time never accumulates across start calls.
    reset();
    start_time = System.currentTimeMillis();
    running = true;
  }
  
  public void stop()
  {
    end_time = System.currentTimeMillis();
    running = false;
  }

  public long getElapsedTimeMillis() 
  {
    // While running, the time is measured up to now instead of the stored end time.
    if(running)
      return System.currentTimeMillis() - start_time;
    else
      return end_time - start_time;
  }
  
  public long getElapsedTimeSecs() 
  {
    return getElapsedTimeMillis() / 1000;
  }
  
  public String getElapsedTimeFormatted() 
  {
    return formatTime(getElapsedTimeSecs());
  }
  
  // Writes the current elapsed time to file watch_file.
  // Will read the current contents of watch_file if 
  // prev_elapsed_time is -1, indicating that the file was
  // not originally read.
  public void updateWatchFile() 
  {
    // The file is read once and cached, so each write stores that first total plus the current
    // elapsed time, not a growing sum.
    long elapsed_time = getElapsedTimeMillis();
    
    // The watch_file hasn't been read yet.
    if(prev_elapsed_time == -1)
      prev_elapsed_time = readWatchFile();
    
    // Overwrite contents of watch_file with updated time.
    try(BufferedWriter bw = new BufferedWriter(new FileWriter(watch_file, false)))
    {
      bw.write(Long.toString(elapsed_time + prev_elapsed_time));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  // Reads the last elapsed time stored in watch_file.
  public long readWatchFile()
  {
    long previous_elapsed_time = 0;
    
    if(watch_file.exists())
    {
      try(BufferedReader br = new BufferedReader(new FileReader(watch_file)))
      {
        previous_elapsed_time = Long.parseLong(br.readLine());
      }
      catch(NumberFormatException e) // an empty file or a first line that is not a number counts as 0
      {
        e.printStackTrace();
      }
      catch(FileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
    
    return previous_elapsed_time;
  }
  
  public static String formatTime(long secs) 
  {
    long days = secs / 86400;
    // Hours and minutes are totals; the leftovers below give the remainder within the larger unit,
    // e.g. 90061 secs gives 1 days 1 hrs 1 mins 1 secs.
    long hrs  = secs / 3600;
    long mins = secs / 60;
    
    // Values to print out leftover
    // times.
    long leftover_hrs = hrs % 24;
    long leftover_mins = mins % 60;
    long leftover_secs = secs % 60;
    
    if(days > 0)
      return days+" days "+leftover_hrs+" hrs "+leftover_mins+" mins "+leftover_secs+" secs";
    else if(hrs > 0)
      return hrs+" hrs "+leftover_mins+" mins "+leftover_secs+" secs";
    else if(mins > 0)
      return mins+" mins "+leftover_secs+" secs";
    else
      return secs+" secs";
  }
}
