package solnevio.com.voice.controller;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends one request to the voice web service: the params as form fields of a POST, the reply
 * body as text. Asynchronous requests hand the body, with their type and tag, to the listener.
 */
public class WebserviceManager {

	public static final String ExceptionTag = "WebserviceManager , Exception==> ";

	IwebseriveManager listener;
	int type;
	String url;
	List<NameValuePair> params;
	Object tag;

	public WebserviceManager(IwebseriveManager listener, int type, String url, List<NameValuePair> params, Object tag) {
		this.listener = listener;
		this.type = type;
		this.url = url;
		this.params = params;
		this.tag = tag;
	}

	/**
	 * Runs on the calling thread and returns the reply body.
	 */
	public String executeSynchronous() throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair param : params) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Runs the request on a thread of its own, then calls the listener there; a failed request
	 * gives it a null body.
	 */
	public void executeAsynchronous() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					result = executeSynchronous();
				} catch (Exception e) {
					Log.d("com.solneVio", ExceptionTag, e);
				}
				listener.onFinish(type, result, tag);
			}
		}).start();
	}
}
