// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Text and file fields of a multipart upload, in insertion order. */
public class RequestParams {
	private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public RequestParams() {}

	public void put(String key, String value) {
		if (key != null && value != null) stringParams.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
		if (key != null) fileParams.put(key, file);
	}

	public Map<String, String> getStringParams() {
		return stringParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
