// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.request;

import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.NetworkResponse;
import cn.duowan.mobile.netroid.Request;
import cn.duowan.mobile.netroid.cache.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionReleaseTrigger;

/** GET a file into storeFilePath: streamed to a temporary file of its own beside it, renamed when complete, progress reported. */
public class FileDownloadRequest extends Request<Void> {
	private final String storeFilePath;

	public FileDownloadRequest(String storeFilePath, String url) {
		super(Method.GET, url, null);
		this.storeFilePath = storeFilePath;
	}

	@Override
	protected Void handleResponse(HttpResponse response, DiskCache cache) throws NetroidError, IOException {
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			checkStatus(readResponse(response));
		}
		HttpEntity entity = response.getEntity();
		long total = entity == null ? 0 : entity.getContentLength();
		File target = new File(storeFilePath);
		// Each request streams into a fresh temporary file named with its identity hash, and that
		// file is deleted on failure, so an interrupted download always starts again from zero.
		// Netroid instead keeps storeFilePath plus ".tmp" and resumes it with a Range header.
		File temp = new File(storeFilePath + "." + System.identityHashCode(this) + ".tmp");
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory()) dir.mkdirs();
		InputStream in = entity == null ? null : entity.getContent();
		long done = 0;
		boolean ok = false;
		try {
			OutputStream out = new FileOutputStream(temp);
			try {
				if (in != null) {
					byte[] buf = new byte[16384];
					long lastReport = 0;
					for (int n; (n = in.read(buf)) != -1; ) {
						if (isCanceled()) {
							return null;
						}
						out.write(buf, 0, n);
						done += n;
						long now = System.currentTimeMillis();
						if (now - lastReport >= 200) {
							lastReport = now;
							postProgress(total, done);
						}
					}
				}
			} finally {
				out.close();
			}
			if (total >= 0 && done < total) throw new IOException("incomplete download " + done + "/" + total);
			postProgress(done, done);
			if (target.exists() && !target.delete()) throw new IOException("cannot replace " + target);
			if (!temp.renameTo(target)) throw new IOException("cannot rename " + temp + " to " + target);
			ok = true;
			return null;
		} finally {
			if (in != null) {
				if (!ok && in instanceof ConnectionReleaseTrigger) ((ConnectionReleaseTrigger) in).abortConnection();
				else in.close();
			}
			if (!ok) temp.delete();
		}
	}

	@Override
	protected Void parseNetworkResponse(NetworkResponse response) {
		return null;
	}
}
