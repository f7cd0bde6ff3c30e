/*
 * Sends HTTP requests and keeps the body of the last accepted response for the caller to fetch.
 * One overload posts a form-encoded body built by buildParameters, and the other writes a
 * multipart body of fields and files. Both overloads share mUrlConn and mResponseBody, so one
 * instance must not run two requests at once. The order of use is: run a request method, check the
 * status it returns, then call getInputStreamToString.
 */
package kr.co.welsafen.mergemasterv2.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 통신클래스
 *
 */
public class KbiURLConn {
	/**
	 * Set only when a request answers 200 or 302. Otherwise it keeps an earlier call's body, or
	 * null if no call got one.
	 */
	private String mResponseBody = null;
	HttpURLConnection mUrlConn = null;

	/*
	 * urlConnection
	 */
	public int KbiUrlConn(String strUrl, int iTimeOut,
			Map<String, Object> param) {
		URL url;
		// Stays -1 unless a status is read, so -1 means no response.
		int responseCode = -1;
		try {
			url = new URL(strUrl);

			mUrlConn = (HttpURLConnection) url.openConnection();
			// The connect and read timeouts are both fixed at 15000 ms.
			mUrlConn.setConnectTimeout(15000);
			mUrlConn.setReadTimeout(15000);
			mUrlConn.setDoInput(true);
			mUrlConn.setRequestMethod("POST");

			// With a null map no body is written and the request goes out as a POST without a
			// body.
			if (param != null) {
				mUrlConn.setDoOutput(true);
				String str = buildParameters(param);
				OutputStream outputstream = mUrlConn.getOutputStream();
				outputstream.write(str.getBytes("UTF-8"));
				outputstream.flush();
				outputstream.close();
			}

			mUrlConn.connect();

			responseCode = mUrlConn.getResponseCode();

			// Only 200 and 302 bodies are read. Any other code is returned with mResponseBody left
			// unchanged.
			if ((responseCode == 200) || (responseCode == 302)) {
				ByteArrayOutputStream outputString = new ByteArrayOutputStream();
				byte[] byteArray = new byte[2048];
				int readCount = 0;
				while (true) {
					readCount = mUrlConn.getInputStream().read(byteArray);
					if (readCount == -1)
						break;
					outputString.write(byteArray, 0, readCount);
				}
				// toString decodes the collected bytes with the platform default charset.
				mResponseBody = outputString.toString();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A bad URL, a timeout or a read error all return -1, the same value used for no
			// response.
			return -1;
		} finally {
			if (mUrlConn != null) {
				mUrlConn.disconnect();
			}
			// Cleared so the shared field never holds a finished connection between calls.
			mUrlConn = null;
		}
		return responseCode;
	}

	/*
	 * WriteUrlConn
	 */
	public int KbiUrlConn(URL url, Map<String, Object> param,
			Map<String, Object> fileNames) throws IOException {
		int responseCode = -1;

		try {
			mUrlConn = (HttpURLConnection) url.openConnection();

			mUrlConn.setDoInput(true);
			mUrlConn.setDoOutput(true);
			mUrlConn.setUseCaches(false);
			mUrlConn.setRequestMethod("GET");
			mUrlConn.setInstanceFollowRedirects(false);
			mUrlConn.setRequestProperty("Connection", "Keep-Alive");
			mUrlConn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + "*****");

			DataOutputStream dos = new DataOutputStream(
					mUrlConn.getOutputStream());

			// Each param becomes a form-data part whose value is URL-encoded with the platform
			// default charset. A null map throws, and the catch turns that into -1.
			for (String string : param.keySet()) {
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ string + "\"\r\n");
				dos.writeBytes("\r\n");
				dos.writeBytes(URLEncoder.encode(String.valueOf(param
						.get(string))));
				dos.writeBytes("\r\n");
			}

			for (String string : fileNames.keySet()) {
				String str = String.valueOf(fileNames.get(string));
				// The map value is used as a file path and is also sent as the part's filename. A
				// missing file throws, and the call returns -1.
				FileInputStream fis = new FileInputStream(str);

				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\""
						+ string + "\";filename=\"" + str + "\"\r\n");
				dos.writeBytes("\r\n");

				int bytesAvailable = fis.available();
				int maxBufferSize = 1024;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = fis.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bytesAvailable = fis.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fis.read(buffer, 0, bufferSize);
				}

				dos.writeBytes("\r\n");
				dos.writeBytes("--" + "*****" + "--\r\n");

				fis.close();
				dos.flush();
			}

			mUrlConn.connect();

			responseCode = mUrlConn.getResponseCode();

			if ((responseCode == 200) || (responseCode == 302)) {
				ByteArrayOutputStream outputString = new ByteArrayOutputStream();
				byte[] byteArray = new byte[2048];
				int readCount = 0;
				while (true) {
					readCount = mUrlConn.getInputStream().read(byteArray);
					if (readCount == -1)
						break;
					outputString.write(byteArray, 0, readCount);
				}
				mResponseBody = outputString.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (mUrlConn != null) {
				mUrlConn.disconnect();
			}
			mUrlConn = null;
		}
		return responseCode;
	}

	/**
	 * Joins the entries as key=value pairs separated by &, keeping the map's iteration order and
	 * URL-encoding only the values in UTF-8. For example, {a=1, b=x y} becomes a=1&b=x+y. A null
	 * or empty map gives an empty string.
	 */
	protected String buildParameters(Map<String, Object> param)
			throws IOException {
		StringBuilder text = new StringBuilder();
		if (param == null) {
			return "";
		}
		for (Iterator<String> it = param.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			text.append(key);
			text.append("=");
			text.append(URLEncoder
					.encode(String.valueOf(param.get(key)), "UTF-8"));
			if (it.hasNext()) {
				text.append("&");
			}
		}
		return text.toString();
	}

	/**
	 * Returns the body from the most recent 200 or 302 reply, which may come from an earlier call
	 * than the last one.
	 */
	public String getInputStreamToString() {
		return mResponseBody;
	}
}
