/*
 * Writes a byte array to a file on its own thread for native code that polls it. The constructor
 * copies the data, so the caller may reuse its array at once. run() then creates the parent
 * directories, writes and flushes the bytes, and marks the job done. The caller polls Completed(),
 * checks Failed() to learn whether the write worked, and must then call Close(), because the
 * thread sleeps in 100 ms steps until it does.
 */
package com.garvetro.D14;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

class FileSaver extends Thread
{
	File m_file;
	byte[] m_dataToStore;
	volatile boolean m_completed;
	volatile boolean m_failed;
	volatile boolean m_close;
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public boolean Completed()
	{
		return m_completed;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public boolean Failed()
	{
		return m_failed;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public void Close()
	{
		System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - Close");
		m_close = true;
	}
	
	public FileSaver(File file, byte[] dataToStore)
	{
		System.out.println("NetLog: JAVA::FileSaver["+file.getPath()+"] - Created: "+dataToStore.length+" bytes to store");
		m_file = file;
		m_dataToStore = new byte[dataToStore.length];
		System.arraycopy(dataToStore, 0, m_dataToStore, 0, dataToStore.length);
		m_completed = false;
		m_failed = false;
		m_close = false;
	}

	public void run()
	{
		System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - Started: "+m_dataToStore.length+" bytes to store");
		BufferedOutputStream out = null;
		
		try
		{
			// try to create parent directory
			int dirPos = m_file.getPath().lastIndexOf("/");
			if (dirPos != -1)
			{
				File dir = new File(m_file.getPath().substring(0, dirPos));
				System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - MkDirs: "+dir.getPath());
				dir.mkdirs();
			}

			// open file
			out = new BufferedOutputStream(new FileOutputStream(m_file));
			
			// write whole file
			System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - write "+m_dataToStore.length+" bytes");
			out.write(m_dataToStore, 0, m_dataToStore.length);
			// flushed here, so the file is whole and a failure is known before Completed() is true
			out.flush();
		}
		catch (Exception e)
		{
			m_failed = true;
			System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - Failed: could not write file");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - EXCEPTION - "+e.getMessage() + sw.toString());
		}
		finally
		{
			System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - competed");
			// This is set on success and on failure alike, and after any m_failed write, so
			// Completed() means the attempt is over, not that it worked.
			m_completed = true;
			try
			{
				if (out != null) out.close();
				// stay alive until the owner closes us
				while (!m_close)
				{
					Thread.sleep(100);
				}
			}
			catch (Exception e)
			{
				m_failed = true;
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - Failed: EXCEPTION - "+e.getMessage()+"\n"+sw.toString());
			}
		}
		System.out.println("NetLog: JAVA::FileSaver["+m_file.getPath()+"] - Finished: "+m_file.length()+" bytes stored");
	}
}
