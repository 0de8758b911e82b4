/*
 * Sends JSON requests over HTTP through one shared Apache client and turns every outcome into a
 * Response: either the one the Request matches to the body, or a FailResponse naming the kind of
 * failure. The blocking send methods are synchronized on the client, so calls from several threads
 * run one at a time. The async methods run a send on a new thread and hand the result to every
 * registered OnReceiveListener on that thread. saveFile is a standalone helper that writes a
 * string to a path.
 */
package com.eltevo.json.client;

import android.util.Log;

import org.json.JSONException;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Json通信客户端
 * 
 */
public class Client {

	/**
	 * Shared by every send; a parameter set on it, such as the POST timeouts, stays in force for
	 * all later calls, GETs included.
	 */
	private DefaultHttpClient httpClient = null;

	/**
	 * Copy-on-write set, so adding or removing a listener while a response is being delivered does
	 * not disturb that loop, and registering the same listener twice keeps one entry.
	 */
	private Set<OnReceiveListener> onReceiveListeners = null;
	
	private List<Cookie> cookies=null;

	/**
	 * 客户端构造器
	 */
	public Client() {
		httpClient = new DefaultHttpClient();
		onReceiveListeners=new CopyOnWriteArraySet<Client.OnReceiveListener>();
		cookies=new ArrayList<Cookie>();
	}

	/**
	 * 发送请求
	 * 
	 * @param request
	 * @return Response
	 */
	public synchronized Response sendRequestGet(Request request) {
		Response response = null;
		try {
			HttpGet httpget = new HttpGet(request.toURL());
			Log.i("json", "req:" + request.toURL());
			HttpResponse httpResponse = httpClient.execute(httpget);
			int stateCode = httpResponse.getStatusLine().getStatusCode();// 返回码
			// Only 2xx bodies are parsed: 200 goes on, while 404 or 500 take the else branch and
			// yield NETERROR.
			if (stateCode >= 200 && stateCode < 300) {
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "utf-8");// 取出应答字符串
				// The Request picks the Response type from the raw text; null means it has none,
				// and the plain Exception thrown below lands in the last catch as BAD_PORT.
				response = request.getMatchResponse(strResult);// 根据请求找到对应的响应
				Log.i("json", "resp:" + strResult);
				if (response == null) {// 未注册对应的响应
					throw new Exception("没有对应的response");
				}
				response.handle(strResult);// 处理影响
			} else {
				// Same release of the unread body as in the POST path, needed here too because GET
				// uses the same client.
				EntityUtils.consume(httpResponse.getEntity());
				response = new FailResponse(FailResponse.FailType.NETERROR);
			}
		} catch (ConnectException e) {
			// ConnectException and ConnectTimeoutException are IOException subclasses, so they
			// must be caught before the IOException clause to be reported as NET_UNABLE and
			// TIMEOUT.
			response = new FailResponse(FailResponse.FailType.NET_UNABLE);
		} catch (ConnectTimeoutException e) {
			response = new FailResponse(FailResponse.FailType.TIMEOUT);
		} catch (UnsupportedEncodingException e) {
			response = new FailResponse(FailResponse.FailType.NOT_FOUND);
			Log.e("json", "", e);
		} catch (ParseException e) {
			response = new FailResponse(FailResponse.FailType.NOT_FOUND);
			Log.e("json", "", e);
		} catch (IOException e) {
			response = new FailResponse(FailResponse.FailType.NOT_FOUND);
			Log.e("json", "", e);
		}catch (JSONException e) {
			// JSONException is checked, so it can only come from matching or handling the body; it
			// maps to NOT_FOUND like the I/O and parse failures.
			response = new FailResponse(FailResponse.FailType.NOT_FOUND);
			Log.e("json", "", e);
		} catch (Exception e) {
			// Every path assigns a response, so the method never returns null.
			response = new FailResponse(FailResponse.FailType.BAD_PORT);
			Log.e("json", "", e);
		}
		return response;
	}
	
	/**
	 * Same flow and failure mapping as sendRequestGet, but sends the request's JSON as the body.
	 */
	public synchronized Response sendRequestPost(Request request) {
		Response response;
		try {
			HttpPost post = new HttpPost(request.toURL());
			// 20000 ms for both connecting and waiting on the socket.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20000);
			// A null JSON string sends the POST with no entity at all.
			if(request.toJson() != null){
				StringEntity stringEntity = new StringEntity(request.toJson(), "UTF-8");
				post.addHeader("Content-Type", "application/json");
				stringEntity.setContentType("text/json");
				post.setEntity(stringEntity);
			}
			Log.i("json", "req toJson:" + request.toJson());
			Log.i("json", "req toUrl:" + request.toURL());
			HttpResponse httpResponse = httpClient.execute(post);
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			if (stateCode >= 200 && stateCode < 300) {
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "utf-8");// 取出应答字符串
				Log.i("json", "resp:" + strResult);
				response = request.getMatchResponse(strResult);
				if (response == null) {
					throw new Exception("没有对应的response");
				}
				response.handle(strResult);// 处理影响
			} else {
				// The unread body would keep the client's only connection allocated for every later request.
				EntityUtils.consume(httpResponse.getEntity());
				response = new FailResponse(FailResponse.FailType.NETERROR);
			}
		} catch (ConnectException e) {
			response = new FailResponse(FailResponse.FailType.NET_UNABLE);
		} catch (ConnectTimeoutException e) {
			Log.i("json", "ConnectTimeoutException");
			response = new FailResponse(FailResponse.FailType.TIMEOUT);
		} catch (UnsupportedEncodingException e) {
			response = new FailResponse(FailResponse.FailType.NOT_FOUND);
			Log.e("json", "", e);
		}catch (ParseException e) {
			response = new FailResponse(FailResponse.FailType.NOT_FOUND);
			Log.e("json", "", e);
		}catch (IOException e) {
			response = new FailResponse(FailResponse.FailType.NOT_FOUND);
			Log.e("json", "", e);
		} catch (JSONException e) {
			response = new FailResponse(FailResponse.FailType.NOT_FOUND);
			Log.e("json", "", e);
		} catch (Exception e) {
			response = new FailResponse(FailResponse.FailType.BAD_PORT);
			Log.e("json", "", e);
		}
		return response;
	}

	/**
	 * Overwrites the whole file each time; when the file is missing its parent directories are
	 * created first, so a/b/c.txt creates a/b. Bytes use the platform default charset, and errors
	 * are only printed, never passed to the caller.
	 */
	public static void saveFile(String toSaveString, String filePath) {
		try {
			File saveFile = new File(filePath);
			if (!saveFile.exists()) {
				File dir = new File(saveFile.getParent());
				dir.mkdirs();
				saveFile.createNewFile();
			}
			FileOutputStream outStream = new FileOutputStream(saveFile);
			outStream.write(toSaveString.getBytes());
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步发送请求，请求到达时监听器被调用
	 * 
	 * @param request
	 *            请求
	 * @param tag
	 *            请求标签
	 */
	public void asyncSendRequest(final Request request, final Object tag) {
		// Each call starts its own thread, but the synchronized send methods make concurrent calls
		// wait for one another on this client.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Response response;
				// Any request type other than POST or GET falls back to POST.
				switch (request.getHttpRequestType()) {
				case POST:
					response = sendRequestPost(request);
					break;
				case GET:
					response = sendRequestGet(request);
					break;
				default:
					response = sendRequestPost(request);
					break;
				}
				// Listeners run on this background thread, so any UI work inside them must be
				// posted to the main thread.
				for (OnReceiveListener listener : onReceiveListeners) {
					listener.onReceive(response, request, tag);
				}
			}
		}.start();
	}

	/**
	 * Always POSTs, whatever type the request declares.
	 */
	public void asyncSendRequestPost(final Request request, final Object tag) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Response response = sendRequestPost(request);
				for (OnReceiveListener listener : onReceiveListeners) {
					listener.onReceive(response, request, tag);
				}
			}
		}.start();
	}

	public void asyncSendRequest(Request request) {
		asyncSendRequest(request, null);
	}

	public void addOnReceiveListener(OnReceiveListener listener) {
		onReceiveListeners.add(listener);
	}

	public void removeOnReceiveListener(OnReceiveListener listener) {
		onReceiveListeners.remove(listener);
	}

	public void removeAllOnReceiveListener() {
		onReceiveListeners.clear();
	}

	/**
	 * response 响应监听器
	 * 
	 */
	public static interface OnReceiveListener {
		
		/**
		 * 响应到来
		 * 
		 * @param response
		 *            响应
		 * @param request
		 *            对应请求,调用sendRequest或asyncSendRequest时的参数
		 * @param tag
		 *            调用asyncSendRequest时的参数tag
		 */
		public void onReceive(Response response, Request request, Object tag);
		
		/**
		 * 返回进度
		 * @param rateOfProgress
		 */
		public void rateOfProgress(int rateOfProgress);
	}

	/**
	 * Returns the live list, so callers read and change the same list this client holds.
	 */
	public List<Cookie> getCookies() {
		return cookies;
	}

}
