/*
 * Static entry points that native code calls to start background work and get back a handle to
 * poll. Each method builds a worker thread, starts it and returns it at once without waiting. The
 * caller then reads the handle's status methods and, for file loaders and savers, must call
 * Close() so the thread can end. File paths are taken relative to the directory that
 * SHAEntry.GetBaseDir() returns.
 */
package com.garvetro.D14;

import java.io.File;

public class MetricsClient
{
	/* called by Native code */
	@SuppressWarnings("unused")
	static HttpRequest DoHttpPOST(String url, String[] headerKeys, String[] headerValues, byte[] body, int responseBufferSize)
	{
		System.out.println("NetLog: JAVA.MetricsClient.DoHttpPOST: url = "+url+", "+headerKeys.length+" headers, "+body.length+" bytes in body");
		HttpRequest request =  new HttpRequest(HttpRequest.RequestType.POST, url, headerKeys, headerValues, body, responseBufferSize);
		request.start();
		return request;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	static HttpRequest DoHttpPUT(String url, String[] headerKeys, String[] headerValues, byte[] body, int responseBufferSize)
	{
		System.out.println("NetLog: JAVA.MetricsClient.DoHttpPUT: url = "+url+", "+headerKeys.length+" headers, "+body.length+" bytes in body");
		HttpRequest request =  new HttpRequest(HttpRequest.RequestType.PUT, url, headerKeys, headerValues, body, responseBufferSize);
		request.start();
		return request;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	static HttpRequest DoHttpGET(String url, String[] headerKeys, String[] headerValues, int responseBufferSize)
	{
		// HttpRequest reads the body's length when it starts, so a GET still has to pass a
		// non-null array. The body itself is written only for POST and PUT.
		byte[] body = new byte[1];
		System.out.println("NetLog: JAVA.MetricsClient.DoHttpGET: url = "+url+", "+headerKeys.length+" headers");
		HttpRequest request =  new HttpRequest(HttpRequest.RequestType.GET, url, headerKeys, headerValues, body, responseBufferSize);
		request.start();
		return request;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	static void OpenBrowser(String url)
	{
		// Forwarded to the DuelsLoader singleton; no thread or handle is created here.
		DuelsLoader.getInstance().OpenBrowser(url);
	}

	/* called by Native code */
	@SuppressWarnings("unused")
	static SHALister GetSHALister()
	{
		System.out.println("NetLog: JAVA.MetricsClient.GetSHALister()");
		SHALister lister = new SHALister();
		lister.start();
		return lister;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	static FileLoader GetFileLoader(String filePath)
	{
		System.out.println("NetLog: JAVA.MetricsClient.GetFileLoader() for "+filePath);
		// The path is joined under the same base directory as in GetFileSaver, so the same
		// relative path reads back what was saved.
		File file = new File(SHAEntry.GetBaseDir(), filePath);
		FileLoader loader = new FileLoader(file);
		loader.start();
		return loader;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	static FileSaver GetFileSaver(String filePath, byte[] dataToStore)
	{
		System.out.println("NetLog: JAVA.MetricsClient.GetFileSaver() for "+filePath+" with "+dataToStore.length+" bytes");
		File file = new File(SHAEntry.GetBaseDir(), filePath);
		FileSaver saver = new FileSaver(file, dataToStore);
		saver.start();
		return saver;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	static FileDeleter GetFileDeleter(String[] filesToDelete)
	{
		System.out.println("NetLog: JAVA.MetricsClient.GetFileDeleter()");
		FileDeleter deleter = new FileDeleter(filesToDelete);
		deleter.start();
		return deleter;
	}
}
