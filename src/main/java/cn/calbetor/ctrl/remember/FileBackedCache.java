/*
 * A FileStore whose files live in a private app directory named after this class, through
 * StorageUtils.getCacheFile.
 */
package cn.calbetor.ctrl.remember;

import android.content.Context;

import java.io.File;

import cn.calbetor.module.remember.FileStore;

public final class FileBackedCache extends FileStore {
	/**
	 * Not assigned in this class, so getConfig returns null.
	 */
	private CacheConfig config = null;

	public FileBackedCache (Context context) {
	    super(context);
	}

	public final CacheConfig getConfig() {
		return this.config;
	}

	@Override
	protected final File getStoreFile(Context context, String name) {
	    return StorageUtils.getCacheFile(context, this.getClass().getSimpleName(), name);
	}
}
