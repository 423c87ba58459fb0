/*
 * Turns one HTTP response into a saved file and a true or false result for the worker that made
 * the request. onResponse hands its arguments straight to saveToFile. Any status other than 200
 * counts as failure, and the error text is built from the URL, the status code, the response body
 * and the exception message. On status 200 the body is copied into a new numbered temporary file
 * beside the target. That file then replaces the target only when no target file exists yet.
 */
package cn.calbetor.ctrl.http2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpStatus;

import cn.calbetor.module.httptools.ResponseHandler;
import cn.calbetor.module.util.IoUtils;

// 文件保存处理器
final class FileSaveHandler implements ResponseHandler {
	final HttpDownloader downloader;
	private DownloadTask task;

	public FileSaveHandler(HttpDownloader downloader, DownloadTask downTask) {
	    this.downloader = downloader;
	    this.task = downTask;
	}

	private Boolean saveToFile(String url, int statusCode, InputStream is, Exception ex) {
	    boolean success = true;
	    StringBuilder error = new StringBuilder();
	    // HttpHelper passes status 0 when no response arrived, so network failures also take this
	    // branch.
	    if (statusCode != HttpStatus.SC_OK) {
	    	success = false;
	        error.append("出错网址:" + url + "; 错误码:" + statusCode);
	        if (is != null) {
	            byte[] errorBody = IoUtils.readBytes(is);
	            if (errorBody != null) {
	                String errorText = new String(errorBody);
	                error.append("; 错误信息:" + errorText);
	            }
	        }
	        if (ex != null) {
	            error.append("; 异常:" + ex.getMessage());
	        }
	    }

	    if (success)
	    {
	        // Writing to a fresh .tmpN file first means a half-written download never sits at the
	        // target path.
	        File temp = HttpDownloader.nextTempFile(task.target);
	        // 从 HttpClient 返回的完成信息
	        try {
	            InputStream in = new BufferedInputStream(is);
	            OutputStream os = null;
	            try {
	            	os = new FileOutputStream(temp);
	                os = new BufferedOutputStream(os);
                
	                int length;
	                byte[] data = new byte[8192];
	                while ((length = in.read(data)) >= 0) {
	                    os.write(data, 0, length);
	                }
	                // If the target already exists, the new copy is dropped and the existing file
	                // is kept, yet success stays true.
	                if (task.target.exists()) {
	                	temp.delete(); //删除文件
	                } else {
	                	temp.renameTo(task.target);
	                }
	            } finally {
	                try {
	                    in.close();
	                }
	                catch (IOException ignored) {}
	                if (os != null) {
	                    try {
	                        os.close();
	                    }
	                    catch (IOException ignored) {}
	                }
	            }
	        } catch (FileNotFoundException notFound) {
	            success = false;
	        } catch (IOException ioError) {
	            success = false;
	        }
	    }

	    // Boxed into an Object through onResponse; QueueWorker casts it back to Boolean.
	    return success;
	}

	@Override
	public final Object onResponse(String url, int statusCode, InputStream is, Exception ex) {
	    return this.saveToFile(url, statusCode, is, ex);
	}
}
