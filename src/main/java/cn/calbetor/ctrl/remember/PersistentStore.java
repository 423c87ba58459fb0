/*
 * Flat settings record with no logic; every field stays null or false until it is loaded.
 */
package cn.calbetor.ctrl.remember;

/** AppCore 保存在缓存文件中的设置 (JsonMapper 读写, 字段须为 public) */
public final class PersistentStore {
	public String pictureDir; // 外部存储上的图片目录, 空时用应用私有目录
	public boolean localOnly; // 只保存不上传
	public String pkey;
	public String secretKey;
	public String uid;
	public String token;
}
