package com.garvetro.D14;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background thread that runs one HTTP request as a polled state machine: native code reads one
 * response chunk at a time and must call GetMoreData() to fetch the next chunk, then Close() to
 * end the thread.
 */
class HttpRequest extends Thread
{
	private enum State
	{
		reqSTARTUP,
		reqOPENING,
		reqREADING,
		reqAVAILABLE,
		reqFINISHED,
		reqFAILED,
		reqCLOSED
	}

	/* called by Native code */
	@SuppressWarnings("unused")
	public enum RequestType
	{
		GET,
		POST,
		PUT
	}
	
	private volatile State 	m_state;

	private RequestType	m_requestType;
	private String 	m_requestUrl;
	private String[] m_requestHeaderKeys;
	private String[] m_requestHeaderValues;
	private byte[] 	m_requestBody;
	private int 	m_responseCode;
	private String 	m_responseMessage;
	private int 	m_responseBufferSize;
	private volatile int 	m_responseDataSize;
	private byte[] 	m_responseDataBuffer;

	private String 	m_errorType;
	private String 	m_errorInfo;
	private String 	m_errorStack;
	
	private void RecordException(Exception e, String errorType)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		m_errorType = errorType;
		m_errorInfo = e.getMessage();
		m_errorStack = sw.toString();
	}

	/** Moves the worker to the given state, unless Close() has ended the request: the thread then ends. */
	private synchronized void SetState(State state)
	{
		if (m_state != State.reqCLOSED) m_state = state;
	}

	/* independent communication members */
	private InputStream m_inputStream;
	private HttpURLConnection m_urlConnection;
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public boolean IsOpened()
	{
		// True once opening has ended, whether it succeeded or failed; callers should check
		// IsFailed() as well.
		return (m_state != State.reqSTARTUP && m_state != State.reqOPENING);
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public boolean IsFailed()
	{
		return (m_state == State.reqFAILED);
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public int GetAvailableDataSize()
	{
		return m_responseDataSize;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public byte[] GetAvailableData()
	{
		return m_responseDataBuffer;
	}

	/* called by Native code */
	@SuppressWarnings("unused")
	public void GetMoreData()
	{
		// Asking for more data only works while a chunk is waiting; in any other state the call
		// does nothing. The size is cleared first, as the worker may read the next chunk at once.
		if (m_state == State.reqAVAILABLE)
		{
			m_responseDataSize = 0;
			m_state = State.reqREADING;
		}
	}

	/* called by Native code */
	@SuppressWarnings("unused")
	public synchronized void Close()
	{
		try
		{
			// Streams exist only after opening succeeded; once reading has finished they are
			// already closed.
			if (m_state == State.reqREADING || m_state == State.reqAVAILABLE)
			{
				m_inputStream.close();
				m_urlConnection.disconnect();
			}
			m_state = State.reqCLOSED;
		}
		catch (Exception e)
		{
			RecordException(e,"reqERROR_CLOSING");
			m_state = State.reqFAILED;
		}
	}

	/* called by Native code */
	@SuppressWarnings("unused")	
	public int GetResponseCode()
	{
		return m_responseCode;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public String GetResponseMessage()
	{
		return m_responseMessage;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public String GetErrorType()
	{
		return m_errorType;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public String GetErrorInfo()
	{
		return m_errorInfo;
	}
	
	/* called by Native code */
	@SuppressWarnings("unused")
	public String GetErrorStack()
	{
		return m_errorStack;
	}
	
	/**
	 * Header keys and values are paired by index, so the values array needs at least as many
	 * entries as the keys array; body must not be null, because run() logs its length.
	 */
	public HttpRequest(RequestType requestType, String url, String[] headerKeys, String[] headerValues, byte[] body, int responseBufferSize)
	{
		m_state = State.reqSTARTUP;
		m_requestType = requestType;
		m_requestUrl = url;
		m_requestHeaderKeys = headerKeys;
		m_requestHeaderValues = headerValues;
		m_requestBody = body;
		m_responseCode = 0;
		m_responseMessage = "";
		m_responseBufferSize = responseBufferSize;
		m_responseDataSize = 0;
		m_responseDataBuffer =  new byte[m_responseBufferSize];
		m_errorType = "reqERROR_NONE";
		m_errorInfo = "";
		m_errorStack = "";
	}

	public void run()
	{
		System.out.println("NetLog: JAVA::HttpRequest{"+m_requestUrl+"} - Start "+m_requestType+" for body of "+m_requestBody.length+" bytes");
		SetState(State.reqOPENING);
		while (m_state != State.reqCLOSED)
		{
			switch (m_state)
			{
				case reqOPENING:
					try
					{
						// build connection
						URL urlObj = new URL(m_requestUrl);
						m_urlConnection = (HttpURLConnection)urlObj.openConnection();
						// Connect and read timeouts are 10 seconds each; a timeout becomes
						// reqERROR_OPENING or reqERROR_READING.
						m_urlConnection.setConnectTimeout(10000);
						m_urlConnection.setReadTimeout(10000);
						for (int i=0; i<m_requestHeaderKeys.length; i++)
						{
							m_urlConnection.setRequestProperty(m_requestHeaderKeys[i], m_requestHeaderValues[i]);
						}
						
						// set request type and write body (if present)
						if (m_requestType == RequestType.GET)
						{
							m_urlConnection.setRequestMethod("GET");
						}
						else
						{
							m_urlConnection.setRequestMethod(m_requestType.name());
							m_urlConnection.setDoOutput(true);
							// The body length is fixed in advance, so the body is streamed rather
							// than buffered by the connection; GET sends no body.
							m_urlConnection.setFixedLengthStreamingMode(m_requestBody.length);
							OutputStream os = new BufferedOutputStream(m_urlConnection.getOutputStream());
							os.write(m_requestBody);
							os.close();
						}
						
						// get response, kept as well when the status is an error and no stream opens
						m_responseCode = m_urlConnection.getResponseCode();
						m_responseMessage = m_urlConnection.getResponseMessage();

						// open inputstream
						m_inputStream = new BufferedInputStream(m_urlConnection.getInputStream(), m_responseBufferSize);
						
						SetState(State.reqREADING);
					}
					catch (Exception e)
					{
						RecordException(e,"reqERROR_OPENING");
						SetState(State.reqFAILED);
					}
					break;
				case reqREADING:
					try
					{
						// Reads up to one buffer of data; the chunk stays in the buffer until
						// GetMoreData() clears the size. A result of -1 means end of stream.
						m_responseDataSize = m_inputStream.read(m_responseDataBuffer, 0, m_responseBufferSize);
						if (m_responseDataSize == -1)
						{
							m_inputStream.close();
							m_urlConnection.disconnect();
							SetState(State.reqFINISHED);
						}
						else
						{
							SetState(State.reqAVAILABLE);
						}
					}
					catch (Exception e)
					{
						RecordException(e,"reqERROR_READING");
						SetState(State.reqFAILED);
					}
					break;
				case reqAVAILABLE:
				case reqFINISHED:
				case reqFAILED:
					try
					{
						// Idle states wait here for the native side; a finished or failed request
						// keeps this thread alive until Close() sets reqCLOSED.
						Thread.sleep((m_state == State.reqAVAILABLE) ? 100 : 1000);
					}
					catch (Exception e)
					{
						RecordException(e,m_state.name());
						SetState(State.reqFAILED);
					}
					break;
			}
		}
		// Close() releases nothing while opening or after a failure, so the connection goes here.
		if (m_urlConnection != null) m_urlConnection.disconnect();
		System.out.println("NetLog: JAVA::HttpRequest{"+m_requestUrl+"} - Finished "+m_state.name());
	}
}
