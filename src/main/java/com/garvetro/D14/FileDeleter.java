/*
 * Runs on its own thread and deletes a list of files named relative to SHAEntry.GetBaseDir(),
 * storing each file's delete result at the same index as its name. The caller starts the thread,
 * polls IsComplete() or Failed(), reads GetResults(), and then must call Close(). Until then the
 * thread stays alive, waking every 100 ms. The flags are volatile so that these cross-thread polls
 * see the latest values.
 */
package com.garvetro.D14;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

class FileDeleter extends Thread 
{
    /**
     * Not volatile, but it is filled before the volatile m_complete is written, so a caller who
     * first reads IsComplete() as true sees every entry.
     */
    boolean[] m_deleteResults;
    String[] m_filesToDelete;
    volatile boolean m_failed;
    volatile boolean m_complete;
    volatile boolean m_close;
   
    public boolean Failed() { return m_failed; }
    public boolean IsComplete() { return m_complete; }

    public void Close() {
    m_close = true;
}

    public boolean[] GetResults()
    {
        return m_deleteResults;
    }

    public FileDeleter(String[] filesToDelete)
    {
        System.out.println("NetLog: JAVA::FileDeleter.FileDeleter()");
        m_complete = false;
        m_failed = false;
        m_close = false;
        m_filesToDelete = filesToDelete;
        // One slot per name, each false until its delete runs.
        m_deleteResults = new boolean[filesToDelete.length];
    }

    public void run() 
    {
        System.out.println("NetLog: JAVA::FileDeleter - Started");      
        try 
        {
            if (m_filesToDelete != null) 
            {  
                File  baseDir =  SHAEntry.GetBaseDir();

                for (int i = 0; i < m_filesToDelete.length; i++)
                {       
                    File file = new File(baseDir, m_filesToDelete[i]); 

                    System.out.println("NetLog: JAVA::FileDeleter - Deleting:  " + file.getPath());      

                    boolean result = file.delete(); 
                    // False when the delete does not succeed, for example when the file is
                    // missing; an exception is not thrown for that.
                    m_deleteResults[i] = result;
                }

                // Set only after the whole loop finishes. If an exception stops the loop, this
                // stays false and m_failed becomes true.
                m_complete = true;
                System.out.println("NetLog: JAVA::FileDeleter - Completed ");
            }             
        } 
        catch (Exception e) 
        {
            m_failed = true;
            
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            System.out.println("NetLog: JAVA::FileDeleter.EXCEPTION - " + e.getMessage() +"\n" + stringWriter.toString()); 
        }
        finally 
        {
            try 
            {
                // Keep the thread alive until Close() is called
                while (m_close == false)
                {
                    // Polling every 100 ms means Close() can take up to about that long to let the
                    // thread exit.
                    sleep(100);
                }
            } 
            catch (Exception e) 
            {
                // Set when the wait is interrupted, even if the deletes had already finished.
                m_failed = true;
                
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                System.out.println("NetLog: JAVA::FileDeleter.EXCEPTION - " + e.getMessage() +"\n" + stringWriter.toString());
            }           
        }
        System.out.println("NetLog: JAVA::FileDeleter - Finished");
    }
}
