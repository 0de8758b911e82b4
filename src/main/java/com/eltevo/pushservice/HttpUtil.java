/*
 * The constructor fixes the four form fields. startRequest then posts them UTF-8 form-encoded on a
 * new thread and hands the outcome to the listener from that thread. A 2xx status passes the
 * response body on as success. Any other status, and any exception, is turned into failure text.
 * The listener field is read only when the thread finishes, so setListener must be called before
 * that point for the outcome to be heard; each startRequest starts its own thread and its own
 * client.
 */
package com.eltevo.pushservice;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Registers a user of an app with the push platform: one form POST on a worker thread. The
 * listener is called on that thread.
 */
public class HttpUtil {

	private String url;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private SendRequestLinstener listener;

	public HttpUtil(String url, String appPackage, String company, String uid,
			String deviceInfo) {
		this.url = url;
		params.add(new BasicNameValuePair("appPackage", appPackage));
		params.add(new BasicNameValuePair("company", company));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("deviceInfo", deviceInfo));
	}

	public void setListener(SendRequestLinstener listener) {
		this.listener = listener;
	}

	public void startRequest() {
		new Thread() {
			@Override
			public void run() {
				String body;
				boolean success;
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					int code = response.getStatusLine().getStatusCode();
					body = EntityUtils.toString(response.getEntity(), "utf-8");
					// Only 200 to 299 count as success; for example, 204 succeeds, while 404 fails
					// and the status line is put in front of the body.
					success = code >= 200 && code < 300;
					if (!success) {
						body = response.getStatusLine() + " " + body;
					}
				} catch (Exception e) {
					body = e.toString();
					success = false;
				}
				// With no listener set, the outcome is dropped.
				if (listener != null) {
					if (success) {
						listener.onRequestSuccess(body);
					} else {
						listener.onRequestFailue(body);
					}
				}
			}
		}.start();
	}

	public interface SendRequestLinstener {
		void onRequestSuccess(String entity);

		void onRequestFailue(String entity);
	}
}
