/*
 * Builds, sends and answers one API call. A constructor encodes a JSON body holding a sys block of
 * device and session fields, the action name and optional data. It wraps the body as an entity,
 * either compressed bytes or compressed bytes followed by a file, and calls startRequest, which
 * picks the host and client by request type and queues this object on that client. run posts the
 * entity with this object as response handler; onResponse sets errorCode and errorLog and decodes
 * the reply; deliver then passes result, code and log to the callback, on the main thread when a
 * Handler was captured.
 */
package cn.calbetor.ctrl.http;

import android.os.Handler;

import cn.calbetor.app.AppCore;
import cn.calbetor.ctrl.module.RpBase;
import cn.calbetor.ctrl.module.RqSys;
import cn.calbetor.module.httptools.ResponseHandler;
import cn.calbetor.module.httptools.ThreadedHttpClient;
import cn.calbetor.module.json.JsonMapper;
import cn.calbetor.module.json.encode.JsonEncodeException;
import cn.calbetor.module.json.encode.JsonObjectWriter;
import cn.calbetor.module.util.IoUtils;
import cn.calbetor.module.util.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;

public final class ApiRequest implements HostConfig, ResponseHandler, Runnable {

	/**
	 * Ordinary request: if encoding fails the entity is null, and startRequest rejects the request
	 * with code 6 instead of sending it.
	 */
	public ApiRequest(ApiClient httpController, String actionName, Object data,
			Class responseClass, HttpCallback callback) {
		RqSys sysInfo = buildSysInfo(httpController.app);
		String content = buildRequestBody(sysInfo, actionName, data);

		byte[] bytes = null;
		if (content != null) {
			bytes = PayloadCodec.compress(content);
		}
		
		HttpEntity entity = null;
		if (bytes != null) {
			entity = new ByteArrayEntity(bytes);
		}
		startRequest(httpController, entity, REQUEST_TYPE_SDK,
				responseClass, false, callback);
	}

	/**
	 * Upload request: the file follows the compressed body in one stream, and it may run while
	 * another upload is in flight.
	 */
	public ApiRequest(ApiClient httpController, String actionName, Object data,
			File file, Class responseClass, HttpCallback callback) {
		RqSys sysInfo = buildSysInfo(httpController.app);
		String content = buildRequestBody(sysInfo, actionName, data);
		HttpEntity entity = buildFileEntity(content, file);
		startRequest(httpController, entity, REQUEST_TYPE_UPLOAD,
				responseClass, true, callback);
	}

	// 编码处理
	public static RqSys buildSysInfo(AppCore app) {
		RqSys sysInfo = new RqSys();
		// Seconds since the epoch when the body is built, taken separately from the timestamp
		// refreshed in run.
		sysInfo.time = System.currentTimeMillis() / 1000;
		sysInfo.zone = app.atomController.timeZoneHours;
		sysInfo.os = app.atomController.osName;
		sysInfo.osno = app.atomController.osVersion;
		sysInfo.model = app.atomController.model;
		sysInfo.brand = app.atomController.brand;
		sysInfo.channel = "AOM";
		sysInfo.ver = "Cooperative";
		sysInfo.verno = "01000000";
		sysInfo.network = NetworkUtil.getNetworkType(app.application);
		sysInfo.mid = app.atomController.deviceId;
		sysInfo.uid = app.rememberStore.uid;
		sysInfo.token = app.rememberStore.token;
		return sysInfo;
	}

	/**
	 * Returns null if any part fails to encode; the data key is left out when data is null.
	 */
	public static String buildRequestBody(RqSys sysInfo, String actionName,
			Object data) {
		String content = null;
		try {
			JsonObjectWriter writer = new JsonObjectWriter();
			writer.put("sys", JsonMapper
					.encode(sysInfo, PayloadCodec.jsonStrategy));
			writer.put("action", actionName);
			if (data != null) {
				writer.put("data", JsonMapper
						.encode(data, PayloadCodec.jsonStrategy));

			}
			content = writer.toString();
		} catch (JsonEncodeException e) {
		}
		return content;
	}

	/**
	 * Returns null when the body or file is missing, the file cannot be opened, or the total
	 * length is zero, so nothing is sent.
	 */
	private static InputStreamEntity buildFileEntity(String content, File file) {
		InputStreamEntity result = null;
		if (content != null && file != null) {
			BodyStream body = null;
			byte[] bytes = PayloadCodec.compress(content);
			try {
				body = new BodyStream(bytes, file);
			} catch (FileNotFoundException e) {
			}
			int length = 0;
			if (body != null) {
				length = body.available();
			}
			if (body != null && length > 0) {
				result = new InputStreamEntity(body, length);
			}
		}

		return result;
	}

	// 请求处理

	private static final int REQUEST_TYPE_SDK = 0; // 一般的上行请求, 不允许同类重复
	private static final int REQUEST_TYPE_UPLOAD = 1; // 图片上传请求, 允许

	Handler handler;
	private ApiClient client;
	private ThreadedHttpClient httpTool;
	protected int errorCode;
	protected StringBuilder errorLog = new StringBuilder();
	HttpCallback callback;
	private HttpEntity entity;
	private Class responseClass;
	/**
	 * When its state is 1, run skips the post and the callback, and onResponse ignores the reply.
	 */
	private RequestSlot slot;
	private int requestType;
	private String url;
	private boolean background;

	private final void startRequest(ApiClient httpController,
			HttpEntity entity, int requestType, Class responseClass,
			boolean upload, HttpCallback callback) {

		// 主线程有消息循环
		if ("main".equals(Thread.currentThread().getName())) {
			// A Handler created here binds to the main looper, so deliver can post back to it.
			// From any other thread, handler stays null and the callback runs on the worker
			// thread.
			this.handler = new Handler();
		}

		// 所需数据
		this.client = httpController;
		this.entity = entity;
		this.requestType = requestType;
		this.responseClass = responseClass;
		this.callback = callback;

		// 所需工具
		this.background = upload;

		if (this.background) { // 如果是上传使用backgroundTool
			this.httpTool = this.client.backgroundTool;
		} else { // 否则使用httpTool
			this.httpTool = this.client.httpTool;
		}

		// 获取本次请求连接
		this.url = (String) hosts.get(requestType); // 根据请求类型
		// 标识本次请求是否有效
		boolean valid = false;

		if (this.entity != null) {

			// A non-upload request is allowed only when no slot is stored for its type; a null
			// entity is never allowed.
			if (this.client.requestSlots.getSlot(requestType
				) == null) {
				valid = true; // 没有同类请求在进行
			}
			if (upload) {
				valid = true; // 图片上传允许重复请求
			}
		}

		// Uploads reuse an existing type-1 slot, so several uploads share one slot object.
		if (valid) {
			RequestSlots memo = this.client.requestSlots;
			RequestSlot it = memo.getSlot(requestType);
			if (it == null) {
				it = new RequestSlot();
				memo.slots.put(requestType, it);
			}
			this.slot = it;
			// Resetting to 0 clears any state left on a reused slot.
			this.slot.state = 0;

			this.httpTool.execute(this);
		} else {
			// A rejected request answers at once, on the calling thread, with code 6 and a null
			// response.
			this.errorCode = 6;
			this.errorLog.append("请求" + requestType + "不能重复调用");
			deliver(null);
		}
	}

	@Override
	public final void run() {

		
		RpBase response = null;
		// 1.网络请求
		if (this.slot.state != 1) {
			// The app's timestamp is refreshed just before each post.
			this.client.app.atomStore.refresh(); // 刷新时间
			// post calls back onResponse with the reply stream and returns what it produced: the
			// decoded RpBase or null.
			response = (RpBase) this.httpTool.post(this.url,
					this.entity, this); // 返回解析后的对象
		}
		
		// 2.处理完成, 清除掉槽位
		if (!this.background) {
			// Only the request that still owns the slot clears it, so a newer request of the same
			// type that replaced it keeps its slot; upload slots are never cleared here.
			if (this.slot == this.client.requestSlots
					.getSlot(this.requestType)) {
				this.client.requestSlots.slots.put(this.requestType, null);
			}
		}
		// 3.回调
		if (this.slot.state != 1) {
			// onResponse has already filled errorCode and errorLog by this point.
			deliver(response);
		} else {
			StringBuilder buf = new StringBuilder();
			buf.append("请求");
			buf.append(this.requestType);
			buf.append("被撤销");
		}
	}

	private void deliver(RpBase response) {
		String msg = this.errorLog.toString();
		if (msg.length() > 0) {
			StringBuilder buf = new StringBuilder();
			buf.append("httprError");
			buf.append(this.requestType);
		}

		HttpCallback cb = this.callback;
		if (cb != null) {
			// With a Handler, the callback runs directly when already on the main thread and is
			// posted otherwise; without one it runs on the current thread, which from run is the
			// worker thread.
			if (this.handler != null) {
				Runnable run = new CallbackTask(this, response, msg);
				// 主线程直接调用,其它线程发送消息
				if ("main".equals(Thread.currentThread().getName())) {
					run.run();
				} else {
					if (this.handler != null) {
						this.handler.post(run);
					}
				}
			} else { // 没有Handler时直接调用CallBack
				cb.onHttpBack(response, this.errorCode, msg);
			}
		}
	}

	@Override
	public Object onResponse(String url, int statusCode, InputStream is,
			Exception e) {// 解析返回response，并检查返回码，处理返回错误
		RpBase resp = null;

		// Returns null on every failure. Code 0 is set only for a 200 reply whose result code is
		// 0; the others are 5 for no connection, 4 for timeout, 9 for other failures without a
		// status, 2 for an undecodable body, 1 for a server error code, and 3 for any other
		// status.
		if (this.slot.state != 1) { // 请求可能已经无效
			switch (statusCode) {
			// Status 0 means no HTTP reply arrived, so the exception type picks the code.
			case 0:
				
				if (e instanceof HttpHostConnectException) {
					this.errorCode = 5;
					this.errorLog.append("请求" + this.requestType + "无网络");
				} else if (e instanceof SocketTimeoutException) {
					this.errorCode = 4;
					this.errorLog.append("请求" + this.requestType + "超时");
				} else {
					this.errorCode = 9;
					this.errorLog.append("请求" + this.requestType + "未知错误");
				}
				if (e != null) {
					this.errorLog.append("; 异常:");
					this.errorLog.append(e);
				}
				break;
			case HttpStatus.SC_OK: // 解析
			{

				// The labelled block lets either parse failure skip the result-code check.
				decode: {
					byte[] body = IoUtils.readBytes(is);
					// The body is decoded and gunzipped before JSON parsing, the reverse of how
					// requests are built.
					String content = PayloadCodec.decompress(body);
					resp = (RpBase) PayloadCodec.decodeJson(
							this.responseClass, content);

					if (resp != null) {
						if (resp.result == null) {
							this.errorCode = 2;
							this.errorLog.append("请求" + this.requestType + "解析异常");
							break decode;
						}
					} else {
						this.errorCode = 2;
						this.errorLog.append("请求" + this.requestType + "解析异常");
						break decode;
					}

					if (resp.result.code != 0) { // 服务器返回错误代码
						this.errorCode = 1;
						this.errorLog.append("请求" + this.requestType + "返回值不为0");
						this.errorLog.append("(errorCode=" + resp.result.code + ",errorInfo=" + resp.result.message + ")");
					} else {
						this.errorCode = 0;
					}
				}
			}
				break;
			// Any other status, such as 404 or 500, gives code 3 with the status in the log.
			default:
				this.errorCode = 3;
				this.errorLog.append("请求" + this.requestType + "返回异常");
				this.errorLog.append("; code=" + statusCode);
				if (e != null) {
					this.errorLog.append("; 异常:");
					this.errorLog.append(e);
				}
			}
		}

		return resp;
	}
}
