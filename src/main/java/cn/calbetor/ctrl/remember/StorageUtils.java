/*
 * Builds File paths in the app's private storage or on external storage, creating parent
 * directories first.
 */
package cn.calbetor.ctrl.remember;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {
	public static File getCacheFile(Context context, String path, String fileName) {
	    // 创建缓存文件夹和文件，并返回文件
	    File cachePath = context.getDir(path, Context.MODE_PRIVATE);
	    File file = new File(cachePath, fileName);
	    // getDir already makes its directory; mkdirs covers a fileName that holds subfolders.
	    file.getParentFile().mkdirs();
	    return file;
	}

	// 创建外部缓存文件夹，返回文件
	public static File getExternalFile(String dirName, String fileName) {
	   File file = null;
	   String state = Environment.getExternalStorageState();

	   // In any other state the method returns null.
	   if(state.equals(Environment.MEDIA_MOUNTED)) {
	      String root = Environment.getExternalStorageDirectory().toString();
	      StringBuilder path = new StringBuilder(String.valueOf(root));
	      // Gives root/dirName/ with root from Environment, e.g. dirName logs gives root/logs/.
	      path.append("/").append(dirName).append("/");

	      File dir = new File(path.toString());
	      file = new File(dir, fileName);
	      // Creates the folder chain so the caller can write the file directly.
	      file.getParentFile().mkdirs();
	   }

	   return file;
	}
}
