/*
 * Upload request: pkey, psign and ptime, plus one SubFiles entry (uuid and size) per file.
 */
package cn.calbetor.ctrl.module;

public final class RqUploadPic {
	public String pkey;
	public String psign;
	public long ptime;
	public SubFiles[] files;

	public static class SubFiles {
		public String uuid;
		public long size;
	}
}
