/*
 * Keeps the Context given at construction for subclasses. getStoreFile still receives a Context on
 * every call.
 */
package cn.calbetor.module.remember;

import android.content.Context;

import java.io.File;

/** 以文件保存条目的存储, 子类决定每个条目的文件位置 */
public abstract class FileStore {
	protected final Context context;

	public FileStore(Context context) {
		this.context = context;
	}

	protected abstract File getStoreFile(Context context, String name);
}
