package cn.calbetor.uploadSdk;

/** 上传进度回调 (宿主实现, 赋给 AppCore.backUpload) */
public interface OcrBackUpload {
	// status: 0 开始上传, 1 完成, 2 失败; errorNo 0 表示没有错误
	void onBack(int errorNo, String errorMsg, String uuid, int status);
}
