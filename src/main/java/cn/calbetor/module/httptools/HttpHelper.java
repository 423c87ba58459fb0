/*
 * Wraps one Apache DefaultHttpClient for blocking GET and POST calls. Both calls build a request
 * from a URL with its spaces escaped, then executeRequest runs it. It collects the status, the
 * body stream and any caught exception, passes them to a ResponseHandler, and closes the stream
 * once the handler returns. The handler's return value becomes the call's result, so callers
 * decide what a response means. The connection pool allows two connections, and the two
 * constructors differ only in read timeout.
 */
package cn.calbetor.module.httptools;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpHelper {
	private DefaultHttpClient client;

	public HttpHelper () {
	    // The read timeout is 28000 ms.
	    this.client = HttpHelper.createClient(28000);
	}

	private static String encodeUrl(String url) {
	    if (url == null) {
	        return "";
	    }
	    // Escapes spaces only, e.g. a b.png becomes a%20b.png.
	    return url.replace(" ", "%20");
	}

	private Object executeRequest(String url, HttpUriRequest request, ResponseHandler responseHandler) {
	    HttpResponse response;
	    // Stays 0 when no response arrived, so handlers see 0 instead of an HTTP code.
	    int statusCode = 0;
	    InputStream stream = null;
	    Exception e = null;

	    Object result;
	    try {
	        // These failures are caught rather than thrown, leaving response null so that the
	        // handler still runs.
	        response = this.client.execute(request);
	    } catch (ClientProtocolException clientProtocolException) {
	        e = clientProtocolException;
	        response = null;
	    } catch (IOException iOException) {
	        e = iOException;
	        response = null;
	    } catch (IllegalStateException illegalStateException) {
	        e = illegalStateException;
	        response = null;
	    }
	    if (response != null) {
	        StatusLine statusLine = response.getStatusLine();
	        statusCode = statusLine.getStatusCode();
	        HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            try {
	                // If reading the body fails, the handler gets the real status code with a null
	                // stream and the exception.
	                stream = entity.getContent();
	            } catch (IOException iOException) {
	                e = iOException;
	            } catch (IllegalStateException illegalStateException) {
	                e = illegalStateException;
	            }
	        }
	    }
	    if (responseHandler != null) {
	        // The handler must read the stream within this call, because the stream is closed
	        // right after onResponse returns.
	        result = responseHandler.onResponse(url, statusCode, stream, e);
	    } else {
	        result = null;
	    }
	    if (stream != null) {
	        try {
	            stream.close();
	        }
	        catch (IOException iOException) {}
	    }

	    return result;
	}

	private static DefaultHttpClient createClient(int soTimeout) {
	    BasicHttpParams poolParams = new BasicHttpParams();
	    // Caps the pool at two connections in total, the same count as ThreadedHttpClient's two
	    // threads.
	    poolParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 2);
	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(poolParams, schemeRegistry);
	    BasicHttpParams clientParams = new BasicHttpParams();
	    // Allows 10 s to connect, while soTimeout limits each wait for data.
	    HttpConnectionParams.setConnectionTimeout(clientParams, 10000);
	
	    HttpConnectionParams.setSoTimeout(clientParams, soTimeout);
	    return new DefaultHttpClient(threadSafeClientConnManager, clientParams);
	}

	public final Object post(String url, HttpEntity httpEntity, ResponseHandler responseHandler) {
	    String encoded = HttpHelper.encodeUrl(url);
	    HttpPost httpPost = new HttpPost(encoded);
	    if (httpEntity != null) {
	        httpPost.setEntity(httpEntity);
	    }
	    // The handler gets the URL as given, not the escaped one.
	    return this.executeRequest(url, httpPost, responseHandler);
	}

	public final Object get(String url, ResponseHandler responseHandler) {
	    String encoded = HttpHelper.encodeUrl(url);
	    HttpGet httpGet = new HttpGet(encoded);
	    return this.executeRequest(url, httpGet, responseHandler);
	}

	public HttpHelper (byte flag) {
	    // Selects a 240-second read timeout in place of 28 seconds.
	    this.client = HttpHelper.createClient(240000);
	}
}
