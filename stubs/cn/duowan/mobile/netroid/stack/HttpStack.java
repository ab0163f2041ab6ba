// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid.stack;

import cn.duowan.mobile.netroid.AuthFailureError;
import cn.duowan.mobile.netroid.Request;

import java.io.IOException;

import org.apache.http.HttpResponse;

/** Sends one request and returns the raw response (body not yet read). */
public interface HttpStack {
	HttpResponse performRequest(Request<?> request) throws IOException, AuthFailureError;
}
