/*
 * Plays daily reports aloud on an Activity, records a spoken reply to each one, and uploads that
 * reply. init builds a Handler whose message codes form a state machine: 7 refreshes the welcome
 * texts, 0 flushes queued read statuses and fetches reports, 1 picks the next report, 2 speaks it,
 * 3 drops it and reports it read, 4 opens the recorder, 5 checks the recording, 8 confirms the
 * upload, and 6 shows errors. Network calls run on background threads and post codes back to the
 * handler. State lives in fields and in the "UserInfo" preferences under dayrepData,
 * upDayrepStatus and upFile, which keep the session resumable across runs. No method here posts
 * messages 3 or 5.
 */
package com.pelsazo.zzb.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.UpAudioFileActivity;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.rzybao.ListenDayrepRecordActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenDayrep {
	/**
	 * Case 5 treats -1 or any value under 5 as no reply, and resets the value to -1 only on the
	 * upload path.
	 */
	public static int audioTime=-1;//录音时间默认-1
	Activity context;
	/**
	 * Static and replaced by every init, so messages from any instance's threads reach the handler
	 * built most recently.
	 */
	public static Handler handler;
	ProgressDialog pd;
	SharedPreferences sp;//用户常驻信息

	int MsgWhat;
	String errmsg;

	/**
	 * Maps keys "0", "1", … to report ids whose read status is still unsent; it is mirrored in the
	 * preference of the same name.
	 */
	JSONObject upDayrepStatus;//未更新日报

	/**
	 * The labels are both the dialog items and the values that onClick compares, so changing one
	 * text changes what that item does.
	 */
	public static final String OPTION_START="开始播放";
	public static final String OPTION_CONTINUE="继续上一次";
	public static final String OPTION_UPLOAD="上传回复";
	
	
	/**
	 * The "ListenDayrep" preference is true only until showDialogLJ first clears it, so only the
	 * first session gets welcome2 in its greeting; id 0 asks for the latest reports.
	 */
	public ListenDayrep(Activity context) {
		this.context = context;
		sp=context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if(sp.getBoolean("ListenDayrep", true)){
			showDialogLJ(context, 0);//获取日报 信息			
		}
		else {
			init(context, 0);//获取日报 信息			
		}
	}
	
	/**
	 * @param context
	 * @param id 日报id号
	 */
	public ListenDayrep(Activity context, int id) {	
		// Set before init so that reports fetched or trimmed in this session are never written to
		// "dayrepData", which leaves the stored resume list untouched.
		isGetByID=true;
		this.context = context;
		sp=context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if(sp.getBoolean("ListenDayrep", true)){
			showDialogLJ(context, id);//获取日报 信息			
		}
		else {
			init(context, id);//获取日报 信息			
		}
	}

	String []dialogStr;
	/**
	 * Offers Continue only when a stored report list is non-empty and Upload only when replies are
	 * queued in upFile. When neither applies, dialogStr stays null, reading its length throws, and
	 * the catch posts 7, so playback starts without a dialog.
	 */
	private void SelectDialog(Context context) {
		String start=OPTION_START;
		String continuePrev="";
		String ReplyUpload="";
		try {
			String dayrepDataStr=sp.getString("dayrepData", "{}");//终端存储的日报
			// Continue plays from this stored copy, whose keys can start past "0" because played
			// entries were removed; parseJsonData steps over the missing keys.
			dayrepData=new JSONObject(dayrepDataStr);//日报
			if(dayrepData.length()>0){
				continuePrev=OPTION_CONTINUE;
			}
			
			String upFileStr=sp.getString("upFile", "{}");//终端存储的待上传的日报文件
			upFile=new JSONObject(upFileStr);
			if(upFile.length()>0){
				ReplyUpload=OPTION_UPLOAD;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			if(ReplyUpload.length()>0 && continuePrev.length()>0){
				dialogStr=new String[]{start,continuePrev,ReplyUpload};
			}else if(ReplyUpload.length()>0){
				dialogStr=new String[]{start,ReplyUpload};				
			}else if(continuePrev.length()>0){
				dialogStr=new String[]{start,continuePrev};				
			}
			
			if(dialogStr.length>1){
			new AlertDialog.Builder(context).setTitle("请选择").setItems(dialogStr,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Items are matched by label rather than by position, because the
							// position of Upload shifts when Continue is absent.
							String theStr =dialogStr[which];
							if (theStr.equals(OPTION_START)) {
								handler.sendEmptyMessage(7);
							} else if (theStr.equals(OPTION_CONTINUE)) {
								handler.sendEmptyMessage(1);
							} else if (theStr.equals(OPTION_UPLOAD)) {
								Intent intent=new Intent(context,UpAudioFileActivity.class);
								context.startActivity(intent);
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
	
						}
					}).show();
			}else{
				handler.sendEmptyMessage(7);
			}
		}
		catch(Exception e){
			handler.sendEmptyMessage(7);
		}
	}

	/**
	 * isFirst adds welcome2 to the greeting. The flag is committed synchronously, so later
	 * sessions skip this path.
	 */
	public void showDialogLJ(Activity context,int i) {
		isFirst=true;
		sp.edit().putBoolean("ListenDayrep", false).commit();
		init(context,i);
	}
	
	public void showDialogXZ(Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("请在app市场中搜索并安装讯飞语音+后再使用(1.0.1011以上版本).")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
		alertDialog.show();
	}

	/**
	 * @param context  当前页面
	 * @param id       ==0时获取最新日报，否则根据日报id号获取日报
	 */
	private void init(final Activity context, int id) {
		// Each session starts matching keys from "0".
		dayrepIndex = 0;
		counter=0;
		// The no-argument Handler binds to the calling thread's Looper, so init must run on the UI
		// thread; worker threads post here so that dialogs and speech stay on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i("##debug", msg.what + "###");
				super.handleMessage(msg);
				switch (msg.what) {
				// 获取最新日报
				case 0:
					// When the check fails, the retry dialog calls getJsonData(0) directly and
					// skips the status flush.
					if (WifiUtil.HttpTest(context).equals("ok")) {
						try {
							upDayrepStatus=new JSONObject(sp.getString("upDayrepStatus", "{}"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Read statuses that failed to send earlier are flushed once before new
						// reports are fetched. Message 0 runs again after the flush, failed or not,
						// and fetches the reports; what the server did not take stays queued.
						if (upDayrepStatus.length()>0 && !isUpStatus) {
							// Because isUpStatus is never cleared, the flush runs at most once per
							// instance, and the repeated message 0 falls through to getJsonData.
							isUpStatus=true;
							new Thread(new Runnable() {

								@Override
								public void run() {
				
									String url = BaseUtils.getLocalProperty(
											"URL", context)+ "/inf2/mxdayrep.xt";
									try {
										
										// Each entry is sent in key order and removed only when the
										// server replies ret 1. The rest is saved back.
										int statusIndex=0;
										for (int i = 0, n = upDayrepStatus.length(); i < n; i++, statusIndex++) {
											// Steps over keys left empty by earlier removals. With
											// keys "0" and "2", pass i=0 sends key 0, and pass i=1
											// finds key 1 empty and sends key 2.
											while (upDayrepStatus.isNull(""+statusIndex)) {
												statusIndex++;
											}
											int statusId=upDayrepStatus.getInt(""+statusIndex);
											String result = HttpUtil.httpPost(url, "key=upreadstatus" + "&id="+ statusId + "&sid="
														+ sp.getString("sid", "") + "&ssn="
														+ sp.getString("ssn", "")+ "&ccn="
														+ sp.getString("ccn", ""));
											JSONObject json=new JSONObject(result);
											if(json.getInt("ret")==1){
												upDayrepStatus.remove(""+statusIndex);
											}
										}
										sp.edit().putString("upDayrepStatus",upDayrepStatus.toString()).commit();
										handler.sendEmptyMessage(0);
									} catch (Exception e) {
										
										e.printStackTrace();
										handler.sendEmptyMessage(0);
									}
								}
							}).start();
						}
						else{
							getJsonData(0);//获取日报数据
						}
					} else {
						showDialog(0);
					}
					break;
					
				//开始播放日报
				case 1:
					// An empty list speaks the closing phrase tagged "end" instead of parsing.
					if(dayrepData.length()>0){
						parseJsonData();//解析json日报
					}else{
						new VoiceSynthesizer(context, "","全部播放完毕。",
								"end",handler);
					}
					
					break;
					
				//单条日报成功播放
				case 2:
					// Closes the spinner that case 3 opens before refetching.
					if (pd != null) {
						pd.dismiss();
					}
					new VoiceSynthesizer(context, dayrepTitle,
							dayrepContent, "isShow",handler);
					break;

					
				case 3:
					dayrepContent="";
					if(dayrepIndex>0){
						// Removes the report just played, key dayrepIndex-1, and saves the rest so
						// "continue" resumes after it. A report opened by id leaves the stored list.
						dayrepData.remove(""+(dayrepIndex-1));//已经播放过的日报 移除
						if(!isGetByID){
							sp.edit().putString("dayrepData", dayrepData.toString()).commit();
						}
					}
					
					// dayrepID is -1 only before any report has been parsed, so the first pass
					// shows the spinner and fetches through message 0.
					if(dayrepID!=-1){
						upReadStatus();//上传已读状态并上传录音文件
					}else{
						initProgressDialog();
						handler.sendEmptyMessage(0);
					}
					break;
					
				case 4:
					recorder(context);//录音
					break;
				
				case 5:
					if(audioTime==-1||audioTime<5){
						FileUtil.deleteFile(filepath + filename + ".mp3");
						new VoiceSynthesizer(context, "",
								sp.getString("no", "未检测到声音，现在继续播放日报。"),
								"noShow",handler);
					}else{
						audioTime=-1;
						upRecorderFile();//上传录音文件；
					}	
					break;
					
				case 6:
					if (pd != null) {
						pd.dismiss();
					}
					Toast.makeText(context,errmsg , Toast.LENGTH_LONG)
					.show();
					try {
						// A login error triggers automatic re-login after the toast.
						if (errmsg.equals(context.getString(R.string.loginerr))) {
							doLogin.doLogin(context).AutoLogin();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 7:
					// Sends the stored welcome version so the server can decide whether newer
					// texts exist.
					int ver=sp.getInt("ver", 0);
					getText(ver);
					break;
					
				case 8:
					// isUpFile is true only after a successful upload; the spoken confirmation
					// then plays, otherwise the next report starts at once.
					if(isUpFile){
						isUpFile=false;
						new VoiceSynthesizer(context, "",
								sp.getString("uo","已接收到您的回复。")+
								sp.getString("uoo", "下面继续播放日报。"),
								"noShow", handler);
					}
					else{
						handler.sendEmptyMessage(1);
					}
					break;
					
				default:
					break;
				}
			}
		};
		// A specific id skips both the choice dialog and the welcome refresh (message 7) and
		// fetches that report directly.
		if(id==0){
			SelectDialog(context);
		}else{
			getJsonData(id);			
		}
	}

	String filename;
	String filepath;
	/**
	 * Opens the recording screen with the target file name, folder and report title.
	 */
	private void recorder(Context context) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The file is named by report id. Upload and deletion later rebuild the same path as
		// filepath + dayrepID + ".mp3" and filepath + filename + ".mp3".
		filename=dayrepID+"";
		bundle.putString("filename", dayrepID+"");
		filepath=Environment.getExternalStorageDirectory() + File.separator
				+ "belnetia/zzb/dayrep" + "/";
		bundle.putString("filepath", filepath);
		bundle.putString("title", dayrepTitle);
		intent.setClass(context, ListenDayrepRecordActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 获取欢迎词
	 * @param ver
	 */
	private synchronized void getText(final int ver) {
		// Without a connection this posts 0, which shows the no-network dialog.
		if (WifiUtil.HttpTest(context).equals("ok")) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String url = BaseUtils.getLocalProperty("URL", context)
							+ "/inf2/mxdayrep.xt";
					String str = "key=gettext" + "&ver=" + ver + "&sid="
							+ sp.getString("sid", "")+ "&ssn="+ sp.getString("ssn", "")+ "&ccn="+ sp.getString("ccn", "");
					String result;
					JSONObject json = null;
					try {
						result = HttpUtil.httpPost(url, str);
						json = new JSONObject(result);
						if (json.getInt("ret") == 0) {
							MsgWhat = 7;
							errmsg = json.getString("errmsg");
							 handler.sendEmptyMessage(6);	
						}
						else if (json.getInt("ret")==1) {
							JSONObject data = new JSONObject(json.getString("data"));
							int ver1=sp.getInt("ver", 0);
							// Texts are replaced only when the server version is newer: stored 2
							// and server 3 overwrite all seven texts and the version. Message 0
							// follows either way.
							if (ver1<data.getInt("ver")) {
								sp.edit().putString("welcome1", data.getString("welcome1")).commit();
								sp.edit().putString("welcome2", data.getString("welcome2")).commit();
								sp.edit().putString("welcome3", data.getString("welcome3")).commit();
								sp.edit().putString("no", data.getString("no")).commit();
								sp.edit().putString("uo", data.getString("uo")).commit();
								sp.edit().putString("uoo", data.getString("uoo")).commit();
								sp.edit().putString("uoerr", data.getString("uoerr")).commit();
								sp.edit().putInt("ver", data.getInt("ver")).commit();
							}
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						// If the request fails or its reply is no JSON, json is still null and the
						// network error is shown. A reply that lacks "err" is swallowed by the inner
						// catch and no message is sent.
						try {
							MsgWhat = 7;
							errmsg = json == null ? "网络异常！" : json.getString("err");
							 handler.sendEmptyMessage(6);	
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(0);
		}
		
	}
	
	int dayrepID=-1;//日报ID
	String dayrepTitle;//日报标题
	String dayrepContent="";//日报内容
	
	JSONObject dayrepContentObj=new JSONObject();
	JSONObject dayrepData=new JSONObject();
	String dayrepType;//日报类型

	int dayrepIndex;
	int counter;
	boolean isFirst=false;
	boolean isUpFile=false;
	boolean isGetByID=false;
	boolean isUpStatus=false;
	private void getJsonData(final int id) {
		if (WifiUtil.HttpTest(context).equals("ok")) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String url = BaseUtils.getLocalProperty("URL", context)
							+ "/inf2/mxdayrep.xt";
					// id 0 asks for the latest reports; any other value asks for that single
					// report.
					String str = "key=getdayrep" + "&id=" + id
							+ "&type=dayrep&sid="
							+ sp.getString("sid", "")+ "&ssn="+ sp.getString("ssn", "")+ "&ccn="
							+ sp.getString("ccn", "");
					String result;
					JSONObject json = null;
					try {
						result = HttpUtil.httpPost(url, str);
						json = new JSONObject(result);
						if (json.getInt("ret") == 0) {
							MsgWhat = 0;
							errmsg = json.getString("errmsg");
							handler.sendEmptyMessage(6);
						} 
						else if (json.getInt("ret") == 1) {
							JSONArray obj = new JSONArray(json.getString("data"));
							// Re-keys the array as "0".."n-1" so parseJsonData can walk it with
							// dayrepIndex: three items give keys "0", "1", "2".
							dayrepData=new JSONObject();
							for (int i = 0; i < obj.length(); i++) {
								dayrepData.put(""+i, obj.getJSONObject(i));
							}
							
							if(!isGetByID){
								sp.edit().putString("dayrepData", dayrepData.toString()).commit();
							}
							
							handler.sendEmptyMessage(1);//解析日报Json数据
						} 						
					} catch (Exception e) {
						try {
							MsgWhat = 0;
							errmsg = json == null ? "网络异常！" : json.getString("err");
							handler.sendEmptyMessage(6);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

				}
			}).start();
		} else {
			showDialog(0);
		}
	}


	// 解析日报json数据
	private void parseJsonData() {
		try {
			if (dayrepData.length()>0) {
				
				JSONObject obj=new JSONObject();//一条日报
				try {
				// A missing key moves the index on and posts 1 again; the following getInt then
				// throws and ends this pass in the outer catch. Stored keys "2" and "3" are
				// reached after two such skips.
				obj=new JSONObject(dayrepData.getString(""+dayrepIndex));
				} 
				catch (Exception e) {
					dayrepIndex++;
					handler.sendEmptyMessage(1);
				}
				
				dayrepID = obj.getInt("id");//日报ID
				dayrepType = obj.getString("type");//日报类型
				dayrepTitle=obj.getString("title");//日报标题
				dayrepContentObj=new JSONObject(obj.getString("content"));//日报内容
				
				
				String wel="";
				// The greeting comes before the first report of a session only: welcome1, then
				// welcome2 on the first run, then welcome3.
				if (dayrepIndex==0) {
					wel=sp.getString("welcome1", "");
					if(isFirst){
						wel+=sp.getString("welcome2", "");
					}
					wel+=sp.getString("welcome3", "");
				}
				
				// Parts are read as "c0", "c1", … in order; a missing part throws and ends the
				// parse in the outer catch, with no message posted.
				for (int j = 0; j < dayrepContentObj.length(); j++) {
					dayrepContent+=dayrepContentObj.getString("c"+j);
				}
				// Works only because case 3 resets dayrepContent to ""; otherwise the += above
				// would carry text over into the next report.
				dayrepContent=wel+dayrepTitle+dayrepContent;
				// The index now points one past the report being spoken; case 3 removes key
				// dayrepIndex-1.
				dayrepIndex++;//日报加1
				handler.sendEmptyMessage(2);//开始转化为语音		
			}
			else {
				errmsg="没有日报了";
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reply ret 1 moves on to recording. Any other ret queues the id and shows the error without
	 * recording. On an exception the id is queued; if json is null or has no "err", the inner
	 * catch still posts 4 and recording goes ahead.
	 */
	private void upReadStatus() {
		if (WifiUtil.HttpTest(context).equals("ok")) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String url = BaseUtils.getLocalProperty("URL", context)
							+ "/inf2/mxdayrep.xt";
					String str = "key=upreadstatus" + "&id="+ dayrepID + "&sid="
									+ sp.getString("sid", "") + "&ssn="
									+ sp.getString("ssn", "")+ "&ccn="
									+ sp.getString("ccn", "");
					JSONObject json = null;
					try {
						String result = HttpUtil.httpPost(url, str);
						json = new JSONObject(result);
						if (json.getInt("ret") == 1) {
							handler.sendEmptyMessage(4);// 录音
						} else {
							addReadStatus();
							MsgWhat = 3;
							errmsg = json.getString("errmsg");
							handler.sendEmptyMessage(6);
						}
					} catch (Exception e) {
						try {
							addReadStatus();
							MsgWhat = 3;
							errmsg = json.getString("err");
							handler.sendEmptyMessage(6);
						} catch (Exception e1) {
							handler.sendEmptyMessage(4);
						}
					}
				}
			}).start();
		} else {
			// Offline, the id is queued for the next flush in case 0 and recording goes ahead.
			addReadStatus();
			handler.sendEmptyMessage(4);
		}
	}
	
	/**
	 * Stores dayrepID under the first empty key, which fills gaps: keys "0" and "2" take the new
	 * id at "1", and "0" and "1" take it at "2".
	 */
	public void addReadStatus(){
		try {
			int index=0;
			upDayrepStatus=new JSONObject(sp.getString("upDayrepStatus", "{}"));
			while (!upDayrepStatus.isNull(""+index)) {
				index++;
			}
			upDayrepStatus.put(""+index, dayrepID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sp.edit().putString("upDayrepStatus", upDayrepStatus.toString()).commit();
	}

	JSONObject upFile;
	/**
	 * On success the local mp3 is deleted and 8 follows. Otherwise the reply is queued in upFile,
	 * which SelectDialog offers as Upload. After an exception, playback also continues with 1.
	 * Offline, the queue is followed by a spoken notice.
	 */
	private void upRecorderFile() {
		if (WifiUtil.HttpTest(context).equals("ok")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = BaseUtils.getLocalProperty(
							"URL", context)+ "/inf2/mxdayrep.xt";
					String str = "key=upaudiofile"+ "&id="+ dayrepID
									+ "&sid="+ sp.getString("sid", "")+ "&ssn="
									+ sp.getString("ssn", "")+ "&ccn="+ sp.getString("ccn", "");
					try {
						String result = httpPostBase64(url, filepath+dayrepID +".mp3", str);
						JSONObject json = new JSONObject(result);
						if(json.getInt("ret")==1){
							isUpFile=true;
							FileUtil.deleteFile(filepath+dayrepID +".mp3");
							handler.sendEmptyMessage(8);
						}
						else if(json.getInt("ret")==0){
							addRecorderFile();
							MsgWhat = 5;
							errmsg = json.getString("errmsg");
							handler.sendEmptyMessage(6);
						}
					} catch (Exception e) {
						addRecorderFile();
						MsgWhat = 5;
						errmsg = sp.getString("uoerr","无法连接网络，请您稍后手动上传。");
						handler.sendEmptyMessage(6);
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			addRecorderFile();
			new VoiceSynthesizer(context, "",
					sp.getString("uoerr","无法连接网络，请您稍后手动上传。")+
					sp.getString("uoo", "下面继续播放日报。"),
					"noShow", handler);
		}
	}
	
	/**
	 * Each queued entry holds the report id and title under the first empty key, in the same way
	 * as addReadStatus.
	 */
	public void addRecorderFile(){
		try {
			upFile=new JSONObject(sp.getString("upFile", "{}"));
			JSONObject j=new JSONObject();
			j.put("id", dayrepID);
			j.put("title", dayrepTitle);
			int size=0;
			while (!upFile.isNull(""+size)) {
				size++;
			}
			upFile.put(size+"", j);	
			sp.edit().putString("upFile",upFile.toString()).commit();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
	}

	/**
	 * Returns the response body on HTTP 200, an object holding only "err" on any other status, and
	 * "" on any exception. The caller's getInt("ret") or JSON parse then throws and takes its
	 * failure path.
	 */
	public static String httpPostBase64(String actionURL, String fileName,
			String str) {
		// The form query passes through MD.decode with "ENCODE", is stripped of line breaks and is
		// sent as the "action" field.
		String act = MD.decode(str, "ENCODE_KEY_PLACEHOLDER", "ENCODE").replace("\n", "");
		String fileBase64;
		try {
			File file = new File(fileName);
			FileInputStream in = new FileInputStream(file);
			// The buffer is the file size plus 100 bytes, and the whole buffer is Base64-encoded.
			byte[] buffer = new byte[(int) file.length() + 100];
			in.read(buffer);
			fileBase64 = Base64.encode(buffer);
			in.close();

			HttpPost httpRequest = new HttpPost(actionURL);

			/* 添加请求参数到请求对象 */
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("action", act));
			params.add(new BasicNameValuePair("upfile", fileBase64));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				return "{\"err\":\"网络异常！\"}";
			}

		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * Speaks and shows a dialog that cannot be cancelled; mark chooses which step the Retry button
	 * repeats, and only 0 is passed here.
	 */
	private void showDialog(int mark) {
		new VoiceSynthesizer(context, "", "没有检测到网络连接",
				"noInternet",handler);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("提示").setMessage("没有检测到网络连接!").setCancelable(false);
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
			}
		}).setNegativeButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				if (mark == 0) {
					getJsonData(0);// 获取日报数据
				} else if (mark == 1) {
					upReadStatus();
				} else if (mark == 2) {
					upRecorderFile();
				}
			}
		}).show();
	}

	/**
	 * The spinner stays up until case 2 or case 6 dismisses it.
	 */
	private void initProgressDialog() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		pd.setMessage("正在获取日报数据...");// 设置进度条对话框中的显示信息
		pd.show();
	}
}
