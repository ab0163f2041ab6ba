// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.cache;

import cn.duowan.mobile.netroid.NetworkResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/** Plain file cache of response bodies with an expiry time per entry and a size limit. */
public class DiskCache {
	private final File root;
	private final int maxSize;

	public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
		this.root = rootDirectory;
		this.maxSize = maxCacheSizeInBytes;
	}

	/** The stored response, or null when missing, expired or unreadable. */
	public synchronized NetworkResponse get(String key) {
		File f = fileFor(key);
		if (f == null || !f.isFile()) return null;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			long expireAt = in.readLong();
			String charset = in.readUTF();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			if (expireAt < System.currentTimeMillis()) {
				f.delete();
				return null;
			}
			return new NetworkResponse(200, data, charset, null);
		} catch (Exception e) {
			f.delete();
			return null;
		}
	}

	public synchronized void put(String key, NetworkResponse response, long expireAtMillis) {
		File f = fileFor(key);
		if (f == null || response.data.length > maxSize) return;
		if (!root.isDirectory() && !root.mkdirs()) return;
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
			out.writeLong(expireAtMillis);
			out.writeUTF(response.charset);
			out.writeInt(response.data.length);
			out.write(response.data);
		} catch (Exception e) {
			f.delete();
			return;
		}
		trim();
	}

	private void trim() {
		File[] files = root.listFiles();
		if (files == null) return;
		long total = 0;
		for (File f : files) total += f.length();
		if (total <= maxSize) return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= maxSize * 9L / 10) break;
			if (!f.getName().endsWith(".nrc")) continue;
			total -= f.length();
			f.delete();
		}
	}

	private File fileFor(String key) {
		if (root == null || key == null) return null;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(root, String.format("%032x", new BigInteger(1, md5)) + ".nrc");
		} catch (Exception e) {
			return null;
		}
	}
}
