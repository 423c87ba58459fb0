/*
 * Runs a command on a new background thread, chosen by the Integer in parmobj[0], and delivers a
 * JSONObject with "cmd" and "result" to the caller's Handler. Codes 0, 1 and 4 post data to or
 * fetch data from server sync URLs; code 1 can first save a Drawable as a JPEG at the path in
 * parmobj[5]. Code 2 downloads "<parmobj[1]>.gz" into a folder on external storage. Codes 3 and 5
 * uncompress that file and store its JSON in preferences: code 3 stores "buildcustomer_mb", which
 * the template activity reads, and code 5 stores "buildcustomer_type".
 */
package com.pelsazo.zzb.buildcustomer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.GZIP;
import com.pelsazo.zzb.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class doBuildCustomer {

	private SharedPreferences sp;
	private Context context;

	/**
	 * Returns a new instance on every call; the synchronized modifier does not make instances
	 * shared.
	 */
	public static synchronized doBuildCustomer buildCustomer(Context c) {
		return new doBuildCustomer(c);
	}

	public doBuildCustomer(Context c) {
		// Uses the same "UserInfo" preferences file that the template activity reads.
		sp = c.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		this.context = c;
	}

	public void actionRun(final Handler handler, final Object... parmobj) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The message is sent after the switch, so when a case hits a caught exception or
				// never sets obj, the handler receives a message whose obj is null; case 3 never
				// sets obj.
				Message msg = handler.obtainMessage();
				JSONObject json_resutl = new JSONObject();
				// parmobj[0] must be an Integer, since it is cast and unboxed here.
				int cmd = (Integer) parmobj[0];
				switch (cmd) {
				// 提交模板数据
				case 0:
					try {
						String URL = BaseUtils
								.getLocalProperty("URL", context)
								+ "/inf/sync/d.xt?sys=1";
						// The whole parmobj array is passed through, including the command code at
						// index 0.
						String result = BuilsCustomerService.sync_d_rs1(URL,
								parmobj);
						Log.i("##debug", "###doBuildCustomer: " + result);
						json_resutl.put("cmd", "sync_d_rs1");
						json_resutl.put("result", result);
						msg.obj = json_resutl;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 提交新增客户数据
				case 1:
					try {

						// Expects parmobj[5] to be a String path and parmobj[6] a Drawable; an
						// empty path skips image saving.
						String filePath = (String) parmobj[5];
						if (filePath.length() > 0) {
							Drawable mBackgroundDrawable = (Drawable) parmobj[6];
							Bitmap bitmap = drawableToBitmap(mBackgroundDrawable);
							if (bitmap != null) {
								try {
									File file = new File(filePath);
									if (!file.exists()) {
										file.createNewFile();
									}
									FileOutputStream fOut = new FileOutputStream(
											filePath);

									bitmap.compress(
											Bitmap.CompressFormat.JPEG, 100,
											fOut);
									fOut.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						String URL = BaseUtils
								.getLocalProperty("URL", context)
								+ "/inf/sync/u.xt?sys=1";
						// The customer data is submitted even if saving the image failed, because
						// those errors are caught above.
						String result = BuilsCustomerService.sync_u_qcu(URL,
								parmobj);
						json_resutl.put("cmd", "sync_u_qcu");
						json_resutl.put("result", result);
						msg.obj = json_resutl;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 从服务器端取新增客户模板文件
				case 2:
					if (FileUtil.isSD()) {
						try {
							// parmobj[1] is the file's base name; for example, "t" requests
							// "...mpinf_down.xt?t.gz" and saves it to ".../buildcustomer/t.gz".
							String URL = BaseUtils.getLocalProperty("URL",
									context)
									+ "/system/mpinf_down.xt?"
									+ parmobj[1] + ".gz";
							String Path = Environment
									.getExternalStorageDirectory()
									+ File.separator
									+ "belnetia/zzb/buildcustomer/";
							File desFile = new File(Path);
							if (!desFile.exists()) {
								desFile.mkdirs();
							}
							json_resutl.put("cmd", "getFile");
							json_resutl.put("result", HttpUtil.sync_d_mp_file(
									URL, Path + parmobj[1] + ".gz"));
							msg.obj = json_resutl;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							json_resutl.put("cmd", "getFile");
							json_resutl.put("result", "请安装SD卡");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						msg.obj = json_resutl;
					}
					break;
				// 解压缩客户模板文件并保存json到本地
				case 3:
					String Path = Environment.getExternalStorageDirectory()
							+ File.separator + "belnetia/zzb/buildcustomer/";
					String path1 = Path + parmobj[1] + ".gz";
					// The uncompressed file is expected at the same path without ".gz".
					String path2 = Path + parmobj[1];
					try {

						boolean boo = GZIP.doUncompressFile(path1);
						if (boo) {
							BufferedReader br = new BufferedReader(
									new FileReader(path2));
							StringBuffer buffer = new StringBuffer();

							String next = null;
							while ((next = br.readLine()) != null) {
								// Lines are joined without newlines, which still parses as JSON
								// unless a string value spans lines.
								buffer.append(next.toString());
							}
							br.close();
							String str = buffer.toString();
							JSONObject json = new JSONObject(str.toString());
							sp.edit()
									.putString("buildcustomer_mb",
											json.toString()).commit();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				// 从服务器更新新建客户行业数据
				case 4:
					try {
						String URL = BaseUtils
								.getLocalProperty("URL", context)
								+ "/inf/sync/d.xt?sys=1";
						String result = BuilsCustomerService
								.sync_d_cu_type(URL, parmobj);
						Log.i("##debug", "sync_d_cu_type: " + result + "####");
						json_resutl.put("cmd", "sync_d_cu_type");
						json_resutl.put("result", result);
						msg.obj = json_resutl;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 解压缩客户行业文件并保存json串到本地
				case 5:
					String Path1 = Environment.getExternalStorageDirectory()
							+ File.separator + "belnetia/zzb/buildcustomer/";
					String pt1 = Path1 + parmobj[1] + ".gz";
					String pt2 = Path1 + parmobj[1];
					try {

						boolean boo = GZIP.doUncompressFile(pt1);
						if (boo) {
							BufferedReader br = new BufferedReader(
									new FileReader(pt2));
							StringBuffer buffer = new StringBuffer();

							String next = null;
							while ((next = br.readLine()) != null) {
								buffer.append(next.toString());
							}
							br.close();
							String str = buffer.toString();
							JSONObject json = new JSONObject(str.toString());
							JSONObject buildcustomer_type = new JSONObject();
							// 将字符串中为a的配置项提取出来
							for (int i = 0; i <= 125; i++) {
								String key = "a" + i;
								if (json.has(key)) {
									JSONObject obj = new JSONObject();
									obj.put("name", json.getString(key));
									obj.put("num", i);
									buildcustomer_type.put(""
											+ buildcustomer_type.length(), obj);
								}
							}
							sp.edit()
									.putString("buildcustomer_type",
											buildcustomer_type + "").commit();
							// 删除文件
							FileUtil.deleteFile(pt1);
							FileUtil.deleteFile(pt2);
							json_resutl.put("cmd", "refresh_type");
							json_resutl.put("result", "ok");
							msg.obj = json_resutl;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				msg.sendToTarget();
			}
		}).start();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {

		// Non-opaque drawables get ARGB_8888 to keep alpha, while opaque ones use RGB_565. The
		// drawable needs a positive intrinsic size, because createBitmap rejects a width or height
		// of zero or less.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// Setting the bounds to the bitmap's size makes draw fill the whole canvas.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		drawable.draw(canvas);

		return bitmap;

	}

}
