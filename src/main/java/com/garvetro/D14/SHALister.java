/*
 * Runs on its own thread to scan the app's files directory and all its subdirectories for files
 * ending in ".SHA", keeping each one's relative path and first 32 bytes. Callers start the thread,
 * poll IsComplete or Failed, read results by index below GetNumResults, then call Close. The
 * thread stays alive after the scan, checking m_close every 100 ms, until Close is called.
 */
package com.garvetro.D14;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

class SHALister extends Thread
{
	/**
	 * These flags are volatile because run writes them on the scan thread while callers read or
	 * set them from another thread.
	 */
	volatile boolean m_failed;
	volatile boolean m_complete;
	volatile boolean m_close;
	List<SHAEntry> m_results;

	public boolean Failed()
	{
		return m_failed;
	}
	public boolean IsComplete()
	{
		return m_complete;
	}
	public int GetNumResults()
	{
		if(m_results == null)
		{
			return 0;
		}
		else
		{
			return m_results.size();
		}
	}
  public String GetResultPath(int a_index)
  {
    System.out.println("NetLog: JAVA::SHALister - GetResultPath("+a_index+")");
    if(m_results == null)
    {
      return "";
    }
    else
    {
      return m_results.get(a_index).filePath;
    }
  }
	public byte[] GetResultData(int a_index)
	{
    System.out.println("NetLog: JAVA::SHALister - GetResultData("+a_index+")");
		if(m_results == null)
		{
			return null;
		}
		else
		{
			return m_results.get(a_index).shaData;
		}
	}

  public void Close()
  {
    System.out.println("NetLog: JAVA::SHALister - Close");
    m_close = true;
  }

	public SHALister()
	{
    System.out.println("NetLog: JAVA::SHALister - Created");
		m_complete = false;
		m_failed = false;
    m_close = false;
		m_results = new ArrayList<SHAEntry>();
	}

	public void run()
	{
    System.out.println("NetLog: JAVA::SHALister - Started");
		InputStream is = null;
		try
		{
			File base_dir = SHAEntry.GetBaseDir();
			
			List<File> dirs_to_search = new ArrayList<File>();
			dirs_to_search.add(base_dir);
			
		  while(!dirs_to_search.isEmpty())
		  {
		    // Taking from the front while appending subdirectories at the back makes the walk
		    // breadth-first.
		    File current_dir = dirs_to_search.remove(0);
			
			  File[] files = current_dir.listFiles();
			  // listFiles returns null when a directory cannot be listed, so that directory is
			  // skipped.
			  if(files != null)
			  {
			  	for(int i=0; i<files.length; ++i)
			  	{
				  	File file = files[i];
				
			  		if(file.isDirectory())
			  		{
			  			dirs_to_search.add(file.getAbsoluteFile());
			  		}
					else if(file.getName().endsWith(".SHA"))
					{
              System.out.println("NetLog: JAVA::SHALister - Found SHA file: " + file.getPath());

              is = new BufferedInputStream(new FileInputStream(file));
							
						// Cutting off the base path plus its separator makes it relative: base
						// /x/files and file /x/files/a/b.SHA give a/b.SHA.
						String         advert_path = file.getPath();
							
						// path relative to the base directory
						advert_path = advert_path.substring(base_dir.getPath().length()+1);

						SHAEntry new_advert  = new SHAEntry(advert_path);

						// One read may return fewer than 32 bytes, or -1 for an empty file; such
						// entries are dropped below, and bytes past 32 are ignored.
						int length_read = is.read(new_advert.shaData, 0, SHAEntry.DataSize);

						is.close();
							
						//if we've got the right amount of data
						if(length_read == SHAEntry.DataSize)
						{
                System.out.println("NetLog: JAVA::SHALister - Added advert data: " + advert_path);
							m_results.add(new_advert);
						}
						else
						{
                System.out.println("NetLog: JAVA::SHALister - Failed to get advert data: " + advert_path);
						}
              is = null;
					}
				}
			}
		}
			
			m_complete = true;
      System.out.println("NetLog: JAVA::SHALister - Completed: " + m_results.size() + " results found");
		}
		catch(Exception e)
		{
			// An exception from any file ends the whole scan here, so m_complete stays false and
			// results found so far remain.
			m_failed = true;
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			System.out.println("NetLog: JAVA::SHALister - Failed: EXCEPTION - " + e.getMessage() + "\n" + sw.toString());
		}
		finally
		{
      try
      {
        // is is non-null only if an exception came between opening a file and clearing is, so that
        // stream is closed here.
        if(is != null)
        {
          is.close();
        }

        //now wait for the close signal
        while(!m_close)
        {
          //sleep a bit
          Thread.sleep(100);
        }
      }
      catch(Exception e1)
      {
        m_failed = true;
        StringWriter sw1 = new StringWriter();
        PrintWriter pw1 = new PrintWriter(sw1);
        e1.printStackTrace(pw1);
        System.out.println("NetLog: JAVA::SHALister- Failed: EXCEPTION - " + e1.getMessage() + "\n" + sw1.toString());
      }
		}
    System.out.println("NetLog: JAVA::SHALister - Finished");

	}
}
