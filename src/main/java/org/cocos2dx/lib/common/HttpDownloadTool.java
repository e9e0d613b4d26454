/*
 * Runs asynchronous HTTP requests for Lua scripts and reports the results through
 * CommonInterfaces.sendMessageToLua. Each public entry point parses a JSON request, requires a
 * tag, and hands off to a private worker that builds an OkHttp request and enqueues it. Results
 * arrive later on OkHttp's callback threads as progress, success or failure JSON messages keyed by
 * that tag. One path returns the response body as text or Base64; the other streams it into a
 * .temp file and then renames it to the target path. Each path lazily builds and keeps its own
 * static client, so client settings from the first request stay in force for later ones.
 */
package org.cocos2dx.lib.common;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.lib.classes.BadamBaseActivity;
import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDownloadTool{

	/**
	 * Stored from the first caller only; later calls keep the first activity.
	 */
	private static BadamBaseActivity mContext;
	private static OkHttpClient downloadDataClient;
	private static OkHttpClient downloadFileClient;
	/**
	 * Values for the request's forceDataType: -1 always Base64-encodes the body, 1 always decodes
	 * it as UTF-8 text, and 0 decides by Content-Type.
	 */
	private static int FORCE_DATA_TYPE_BINARY = -1;
	private static int FORCE_DATA_TYPE_NONE = 0;
	private static int FORCE_DATA_TYPE_UTF8 = 1;

	/**
	 * Call sites pass the status JSON as the third argument and the payload (body, file path or
	 * empty) as the fourth, with -1 or 1 as the code.
	 */
	private static void sendMessageToLua(String tag, final int tag_code, final String funcName, final String msg) {
		CommonInterfaces.sendMessageToLua(tag, tag_code, funcName, msg);
	}

	/**
	 * Enqueues the call and returns true at once, so the outcome reaches Lua only through the
	 * callbacks. Exceptions thrown while building the request propagate to httpDownloadData.
	 */
	private static boolean httpDownloadDataSafe(final String tag, final JSONObject data) throws Exception{
		String url = data.optString("url","");
		// The URL before query parameters are appended. Every reply uses it as the url field, so
		// Lua can match the reply to its request.
		final String oldUrl = url;
		String method = data.optString("method","get").toUpperCase();
		String params = data.optString("params","");
		String header = data.optString("header","");
		final int forceDataType = data.optInt("forceDataType", FORCE_DATA_TYPE_NONE);
		final int step = data.optInt("step", 1);
		final int millisecStep = data.optInt("millisecStep", 100);
		Request.Builder builder = new Request.Builder();
		if (method.equalsIgnoreCase("post")) {
			RequestBody body = null;
			try {
				// Takes the content type from the header JSON's "Content-type" key, with exactly
				// this spelling. If header is not JSON or lacks that key, the body is sent as
				// UTF-8 plain text.
				JSONObject jsonheader = new JSONObject(header);
				body = RequestBody.create(MediaType.parse(jsonheader.getString("Content-type")), params);
			} catch (Exception e) {
				body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), params);
			}
			builder.post(body);
		} else {
			try {
				JSONObject jsonparams = new JSONObject(params);
				Iterator<String> keys = jsonparams.keys();
				while(keys.hasNext()){
					String key = keys.next();
					if (url.contains("?")) {
						url += ("&"+key+"="+ URLEncoder.encode(jsonparams.optString(key,""), "UTF-8"));
					} else{
						url += ("?"+key+"="+ URLEncoder.encode(jsonparams.optString(key,""), "UTF-8"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			builder.get();
		}
		builder.url(url);
		// Every key of the header JSON becomes a request header, Content-type included on POST.
		// Header text that is not JSON leaves the request without headers.
		try {
			JSONObject jsonheader = new JSONObject(header);
			Iterator<String> keys = jsonheader.keys();
			while(keys.hasNext()){
				String key = keys.next();
				builder.addHeader(key, jsonheader.optString(key, ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Request request = builder.build();
		// The client is created once and cached, so the connect and read timeouts come from the
		// first request's timeout (default 30 s). The pool keeps up to 5 idle connections for 1
		// second.
		if(downloadDataClient == null) {
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.connectTimeout(data.optInt("timeout", 30), TimeUnit.SECONDS);
			clientBuilder.readTimeout(data.optInt("timeout", 30), TimeUnit.SECONDS);
			clientBuilder.connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS));
			downloadDataClient = clientBuilder.build();
		}
		downloadDataClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				try {
					JSONObject retjson = new JSONObject();
					retjson.put("url", oldUrl);
					retjson.put("funcName", "failure");
					retjson.put("msg", "OKHTTP ON FAILURE, MESSAGE:"+TinyCommonTools.getSummaryFromThrowable(e));
					sendMessageToLua(tag, -1, retjson.toString(), "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				Reader reader = null;
				try {
					StringBuilder sb = new StringBuilder();
					// A non-2xx status and a missing body both go to the generic catch, which
					// reports a failure.
					if(!response.isSuccessful()) {
						throw new RuntimeException("OKHTTP NOT SUCCESSFUL, CODE:"+response.code());
					}
					if(response.body() == null){
						throw new Exception("response body is empty");
					}
					char[] buf = new char[4096];
					JSONObject retjson = new JSONObject();
					// A missing header falls back to "EMPTY", which matches none of text, json or
					// xml, so such a body counts as binary.
					String contentType = response.header("Content-Type", "EMPTY").toLowerCase();
					boolean isText = contentType.contains("text") ||
							contentType.contains("json") ||
							contentType.contains("xml");
					// binary unless the content is text and not forced, or UTF-8 is forced
					if((!isText || forceDataType != FORCE_DATA_TYPE_NONE) && forceDataType != FORCE_DATA_TYPE_UTF8) {
						// read body content
						sb.append(Base64.encodeToString(response.body().bytes(), Base64.DEFAULT));
						retjson.put("isBase64Binary", true);
					} else {
						is = response.body().byteStream();
						// Decodes as UTF-8 whatever charset the header names, reading in 4096-char
						// chunks; current counts characters read.
						reader = new InputStreamReader(is, "UTF-8");
						int rsz = 0;
						long lastRateRecTime = 0L;
						int lastRateRec = 0;
						long total = response.body().contentLength();
						long current = 0L;
						while ((rsz = reader.read(buf, 0, buf.length)) != -1) {
							sb.append(buf, 0, rsz);
							current += rsz;
							// Percentage of contentLength; for example, 2048 of 8192 gives 25.
							// Progress goes out only when the percentage rose at least step points
							// and more than millisecStep ms passed since the last message.
							// lastRateRecTime starts at 0, so the first chunk passes the time
							// test.
							int rate = (int)(current*1f/total*100f);
							long curTime = System.currentTimeMillis();
							if(	rate - lastRateRec >= step &&
								curTime - lastRateRecTime > millisecStep )
							{
								JSONObject prosjson = new JSONObject();
								prosjson.put("url", oldUrl);
								prosjson.put("funcName", "progress");
								prosjson.put("msg", "progress");
								prosjson.put("total", total);
								prosjson.put("current", current);
								sendMessageToLua(tag, 1, prosjson.toString(), "");
								lastRateRecTime = curTime;
								lastRateRec = rate;
							}
						}
						retjson.put("isBase64Binary", false);
					}
					retjson.put("url", oldUrl);
					retjson.put("funcName", "success");
					retjson.put("msg", "success");
					// The whole body, text or Base64, travels as the fourth argument rather than
					// inside the JSON.
					sendMessageToLua(tag, 1, retjson.toString(), sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
					try{
						JSONObject retjson = new JSONObject();
						retjson.put("url", oldUrl);
						retjson.put("funcName", "failure");
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						// Only the first 100 characters of the stack trace are sent.
						retjson.put("msg", sw.toString().substring(0, 100));
						sendMessageToLua(tag, -1, retjson.toString(), "failure");
					}catch(Exception ex){
						ex.printStackTrace();
					}
				} catch (Error e) {
					e.printStackTrace();
					try{
						JSONObject retjson = new JSONObject();
						retjson.put("url", oldUrl);
						retjson.put("funcName", "failure");
						StringWriter sw = new StringWriter();
						PrintWriter pw = new PrintWriter(sw);
						e.printStackTrace(pw);
						retjson.put("msg", sw.toString().substring(0, 100));
						sendMessageToLua(tag, -1, retjson.toString(), "failure");
					}catch(Exception ex){
						ex.printStackTrace();
					}
				} finally {
					// Closes the response first, then the stream and the reader.
					response.close();
					if (is != null)
						is.close();
					if (reader != null)
						reader.close();
				}
			}
		});
		return true;
	}

	/**
	 * Returns true when the request was enqueued or its setup failure was reported to Lua. Returns
	 * false, reporting through TinyCommonTools instead, when data is not valid JSON or has no tag
	 * to reply under.
	 */
	public static boolean httpDownloadData(String data, BadamBaseActivity context) {
		if (mContext == null) {
			mContext = context;
		}
		try {
			JSONObject jsonData = new JSONObject(data);
			String tag = jsonData.optString("tag", null);
			String curUrl = jsonData.optString("url", null);
			if (tag == null)
				throw new Exception("tag is empty in http download data request");
			try {
				return httpDownloadDataSafe(tag, jsonData);
			} catch (Exception e1) {
				e1.printStackTrace();
				JSONObject retjson = new JSONObject();
				retjson.put("funcName", "failure");
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e1.printStackTrace(pw);
				retjson.put("msg", sw.toString().substring(0, 100));
				// url is added only when the request carried one.
				if (curUrl != null) {
					retjson.put("url", curUrl);
				}
				sendMessageToLua(tag, -1, retjson.toString(), "");
				return true;
			}
		} catch (Exception e) {
			TinyCommonTools.reportThrowable(e, "httpDownloadData");
			return false;
		}
	}

	/**
	 * Deletes any existing file and .temp at path, creates missing parent folders, then enqueues a
	 * GET whose body streams to path + ".temp". For example, path /sd/a.zip writes /sd/a.zip.temp
	 * and renames it to /sd/a.zip. Old files are deleted before the network call.
	 */
	private static boolean httpDownloadFileSafe(final String tag, final JSONObject data) throws Exception {
		String url = data.optString("url", "");
		final int step = data.optInt("step", 1);
		final int millisecStep = data.optInt("millisecStep", 100);
		String filePath = data.optString("path", "");
		Request request = new Request.Builder().url(url).build();
		final File temp_file = new File(filePath + ".temp");
		final File file = new File(filePath);
		if (temp_file.isFile())
			temp_file.delete();
		if (file.isFile())
			file.delete();
		File parentFolder = file.getParentFile();
		// A folder that cannot be created throws to httpDownloadFile, which reports the failure to
		// Lua.
		if (!parentFolder.isDirectory()) {
			if (!parentFolder.mkdirs()) {
				throw new Exception("creating folder failed");
			}
		}
		// Cached after first use like the data client. Only the connect timeout comes from the
		// request, so the read timeout stays at OkHttp's default.
		if (downloadFileClient == null) {
			OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.connectTimeout(data.optInt("timeout", 30), TimeUnit.SECONDS);
			clientBuilder.connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS));
			downloadFileClient = clientBuilder.build();
		}
		downloadFileClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				try {
					JSONObject retjson = new JSONObject();
					retjson.put("url", url);
					retjson.put("funcName", "failure");
					retjson.put("msg", "OKHTTP ON FAILURE, MESSAGE:"+TinyCommonTools.getSummaryFromThrowable(e));
					sendMessageToLua(tag, -1, retjson.toString(), "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				byte[] buf = new byte[8192];
				int len = 0;
				RandomAccessFile oss = null;
				try {
					if (!response.isSuccessful()) {
						throw new RuntimeException("OKHTTP NOT SUCCESSFUL, CODE:" + response.code());
					}
					is = response.body().byteStream();
					long total = response.body().contentLength();
					long sum = 0;
					oss = new RandomAccessFile(temp_file,"rw");
					int rate = 0;
					int lastrate = 0;
					long lastupdate = 0L;
					// Writes each read of up to 8192 bytes straight to the temp file. Progress
					// uses the same step and millisecStep throttle as the data path, with current
					// counted in bytes.
					while ((len = is.read(buf)) != -1) {
						oss.write(buf, 0, len);
						sum += len;
						rate = (int)(sum*1.0f/total*100);
						long curTime = System.currentTimeMillis();
						if(rate - lastrate >= step &&
								curTime - lastupdate > millisecStep) {
							JSONObject retjson = new JSONObject();
							retjson.put("url", url);
							retjson.put("funcName", "progress");
							retjson.put("msg", "progress");
							retjson.put("total", total);
							retjson.put("current", sum);
							sendMessageToLua(tag, 1, retjson.toString(), "");
							lastrate = rate;
							lastupdate = curTime;
						}
					}
					// On success the payload is the final file's absolute path.
					temp_file.renameTo(file);
					JSONObject retjson = new JSONObject();
					retjson.put("url", url);
					retjson.put("funcName", "success");
					retjson.put("msg", "success");
					sendMessageToLua(tag, 1, retjson.toString(), file.getAbsolutePath());
				} catch (SocketException e) {
					try {
						JSONObject retjson = new JSONObject();
						retjson.put("url", url);
						retjson.put("funcName", "failure");
						retjson.put("msg", "network is disconnected:"+e.getMessage());
						sendMessageToLua(tag, 1, retjson.toString(), "");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						JSONObject retjson = new JSONObject();
						retjson.put("url", url);
						retjson.put("funcName", "failure");
						retjson.put("msg", "occurred exception in onResponse:"+e.getMessage());
						sendMessageToLua(tag, 1, retjson.toString(), "");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} finally {
					response.close();
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						if (oss != null)
							oss.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Runs chmod 644 on the final path after every response, whatever the outcome;
					// the process is started but not waited for.
					try {
						String[] command = {"chmod", "644", file.getPath()};
						new ProcessBuilder(command).start();
					} catch (IOException e) {
						// a failed chmod is ignored
					}
				}
			}
		});
		return true;
	}

	/**
	 * Same contract as httpDownloadData: true once the download is enqueued or its setup failure
	 * is reported, false when data is not valid JSON or has no tag.
	 */
	public static boolean httpDownloadFile(String data, BadamBaseActivity context) {
		if (mContext == null) {
			mContext = context;
		}
		try {
			JSONObject jsonData = new JSONObject(data);
			String tag = jsonData.optString("tag", null);
			String curUrl = jsonData.optString("url", null);
			if (tag == null)
				throw new Exception("tag is empty in http download data request");
			try {
				return httpDownloadFileSafe(tag, jsonData);
			} catch (Exception e1) {
				e1.printStackTrace();
				JSONObject retjson = new JSONObject();
				retjson.put("funcName", "failure");
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e1.printStackTrace(pw);
				retjson.put("msg", sw.toString().substring(0, 100));
				if (curUrl != null) {
					retjson.put("url", curUrl);
				}
				sendMessageToLua(tag, -1, retjson.toString(), "");
				return true;
			}
		} catch (Exception e) {
			TinyCommonTools.reportThrowable(e, "httpDownloadFile");
			return false;
		}
	}
}
