/*
 * Runs one HTTP request off the main thread and hands the response body to a listener on the main
 * thread. doInBackground form-encodes the params and sends them as a GET query, a form-encoded
 * POST body or multipart parts followed by one file. It attaches the cookie kept in shared
 * preferences and stores the name=value part of any Set-Cookie reply under the same key, so
 * successive tasks share one session. onPostExecute passes the body, or null after an IOException,
 * to the listener if one is set by then.
 */
package com.jalrorio.baseball.Http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.jalrorio.baseball.Util.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class HttpPostCommAsyncTask extends AsyncTask<Void, Void, String> {

	/**
	 * GET puts the encoded params in the URL; POST and MULTIPART both send the POST verb and
	 * differ only in how the body is written.
	 */
	public enum RequestMethod { POST, GET, MULTIPART }

	public interface OnHttpPostCommAsyncTaskListener {
		void onResult(String result);
	}

	private final Context context;
	private final String url;
	private final Map<String,String> params;
	private final Uri file_uri;
	private final String file_field;
	private final RequestMethod method;
	/**
	 * Not final and may stay null, in which case the result is dropped.
	 */
	private OnHttpPostCommAsyncTaskListener listener;

	/**
	 * For requests that carry no file.
	 */
	public HttpPostCommAsyncTask(Context context, String url, Map<String,String> params, RequestMethod method) {
		this(context, url, params, null, null, method);
	}

	public HttpPostCommAsyncTask(Context context, String url, Map<String,String> params,
			Uri file_uri, String file_field, RequestMethod method) {
		// Keeps the application context, which outlives any activity, because the task may finish
		// after its caller is gone.
		this.context = context.getApplicationContext();
		this.url = url;
		this.params = params;
		this.file_uri = file_uri;
		this.file_field = file_field;
		this.method = method;
	}

	public void setOnHttpPostCommAsyncTaskListener(OnHttpPostCommAsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... voids) {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String,String> param : params.entrySet()) {
				// A null value is sent as empty: {a=null, b="x y"} encodes to a=&b=x+y, in the
				// map's iteration order. params itself must not be null.
				String value = param.getValue() == null ? "" : param.getValue();
				query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			boolean get = method == RequestMethod.GET;
			HttpURLConnection conn = (HttpURLConnection) new URL(
				get && query.length() > 0 ? url + "?" + query : url).openConnection();
			conn.setRequestMethod(get ? "GET" : "POST");
			// The cookie is read again for each request, so a log-in by one task carries over to
			// the next.
			String cookie = SharedPreferenceUtil.getString(context, "cookie", null);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (method == RequestMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The query built above becomes the body here. The request is only completed when
				// the response header is read below.
				conn.getOutputStream().write(query.toString().getBytes("UTF-8"));
			} else if (method == RequestMethod.MULTIPART) {
				// A random UUID is used as the boundary so that it is unlikely to occur in the
				// field text or the file bytes.
				String boundary = UUID.randomUUID().toString();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				StringBuilder fields = new StringBuilder();
				for (Map.Entry<String,String> param : params.entrySet()) {
					fields.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(param.getKey()).append("\"\r\n\r\n").append(param.getValue()).append("\r\n");
				}
				// The file part comes last, named by file_field, with the URI's last path segment
				// as its filename; both must be non-null on this path.
				fields.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(file_field).append("\"; filename=\"").append(file_uri.getLastPathSegment())
					.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(fields.toString().getBytes("UTF-8"));
				try (InputStream in = context.getContentResolver().openInputStream(file_uri)) {
					in.transferTo(out);
				}
				// The closing boundary ends with "--" to mark the end of the multipart body.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			// Reading a header sends the request. Only the part before the first ";" is kept, so
			// "session=ab12; Path=/; HttpOnly" is stored as "session=ab12".
			String set_cookie = conn.getHeaderField("Set-Cookie");
			if (set_cookie != null) {
				SharedPreferenceUtil.putString(context, "cookie", set_cookie.split(";")[0]);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Status 400 and above read the error stream, so error bodies still reach the
			// listener. A null error stream leaves an empty string.
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				if (in != null) {
					in.transferTo(body);
				}
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("HttpPostCommAsyncTask", url, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}
}
