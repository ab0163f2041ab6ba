// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.request;

import cn.duowan.mobile.netroid.Listener;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.Request;
import cn.duowan.mobile.netroid.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/** POST multipart/form-data: text fields, then file fields (filename = the file's name); answer as text. */
public class UploadFileRequest extends Request<String> {
	private final RequestParams params;
	private final long totalFileSize;
	private final String boundary = "----NetroidBoundary" + UUID.randomUUID().toString().replace("-", "");

	public UploadFileRequest(String url, RequestParams params, long totalFileSize, Listener<String> listener) {
		super(Method.POST, url, listener);
		this.params = params == null ? new RequestParams() : params;
		this.totalFileSize = totalFileSize;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(totalFileSize + 4096, 64L << 20));
		for (Map.Entry<String, String> e : params.getStringParams().entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			} finally {
				in.close();
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	@Override
	protected String parseNetworkResponse(NetworkResponse response) {
		return bodyText(response);
	}
}
