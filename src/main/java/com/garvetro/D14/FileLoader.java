/*
 * Reads one file whole into memory on its own thread for native code that polls it. run() checks
 * that the file exists, sizes a buffer to the file's length, fills it with a single read and sets
 * m_complete, or else sets m_failed and logs why. The caller polls Completed() or Failed(), takes
 * GetFileData() once the load is complete, and must then call Close(). Until Close() is called,
 * the thread sleeps in 100 ms steps and keeps holding the data; only after it does the thread end.
 */
package com.garvetro.D14;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

class FileLoader extends Thread
{
	File m_file;
	byte[] m_fileData;
	/**
	 * The worker writes this only after m_fileData is filled, so a caller that sees Completed()
	 * return true also sees the whole buffer, through this volatile write.
	 */
	volatile boolean m_complete;
	volatile boolean m_close;
	volatile boolean m_failed;
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public boolean Completed()
	{
		return m_complete;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public boolean Failed()
	{
		return m_failed;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public long GetFileSize()
	{
		// Asks the disk on each call, so it is 0 for a missing file and can differ from the buffer
		// length if the file changes during the load.
		return m_file.length();
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public byte[] GetFileData()
	{
		return m_fileData;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public void Close()
	{
		System.out.println("NetLog: JAVA::FileLoader["+m_file.getPath()+"] - Close");
		m_close = true;
	}
	
	public FileLoader(File file)
	{
		System.out.println("NetLog: JAVA::FileLoader["+file.getPath()+"] - Created");
		m_file = file;
		m_fileData = null;
		m_complete = false;
		m_close = false;
		m_failed = false;
	}

	public void run()
	{
		System.out.println("NetLog: JAVA::FileLoader["+m_file.getPath()+"] - Started");
		BufferedInputStream in = null;
		int dataRead = 0;
		try
		{
			load:
			{
				// check if the file exists
				if (!m_file.exists())
				{
					m_failed = true;
					System.out.println("NetLog: JAVA::FileLoader["+m_file.getPath()+"] - Failed: does not exist");
					break load;
				}
				
				// allocate data buffer
				m_fileData = new byte[(int)m_file.length()];
				if (m_fileData == null)
				{
					m_failed = true;
					System.out.println("NetLog: JAVA::FileLoader["+m_file.getPath()+"] - Failed: could not allocate "+m_file.length()+"bytes for data buffer");
					break load;
				}
				
				// open file
				in = new BufferedInputStream(new FileInputStream(m_file));
				
				// read whole file
				dataRead = in.read(m_fileData, 0, m_fileData.length);
				if (dataRead != m_file.length())
				{
					m_failed = true;
					System.out.println("NetLog: JAVA::FileLoader["+m_file.getPath()+"] - Failed: only read "+dataRead+"/"+m_file.length()+"bytes");
					break load;
				}
		
				// everything done and set
				m_complete = true;
			}
		}
		catch (Exception e)
		{
			m_failed = true;
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			System.out.println("NetLog: JAVA::FileLoader["+m_file.getPath()+"] - Failed: EXCEPTION - "+e.getMessage()+"\n"+sw.toString());
		}
		finally
		{
			try
			{
				if (in != null) in.close();
				// keep the loaded data alive until the owner closes us
				while (!m_close)
				{
					Thread.sleep(100);
				}
			}
			catch (Exception e)
			{
				// An interrupt during the wait lands here and sets m_failed even after a
				// successful load, so both flags can then be true.
				m_failed = true;
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				System.out.println("NetLog: JAVA::FileLoader["+m_file.getPath()+"] - Failed: EXCEPTION - "+e.getMessage()+"\n"+sw.toString());
			}
		}
		System.out.println("NetLog: JAVA::FileLoader["+m_file.getPath()+"] - Finished: "+dataRead+" bytes read");
	}
}
