// Stand-in for the netroid HTTP library (sample helpers), written for this project.
package cn.duowan.mobile.example.netroid.netroid;

import android.content.res.AssetManager;
import android.content.res.Resources;

import cn.duowan.mobile.netroid.RequestQueue;
import cn.duowan.mobile.netroid.request.ImageRequest;
import cn.duowan.mobile.netroid.toolbox.ImageLoader;

/** ImageLoader for http(s) URLs; makeRequest(request) lets the app adjust each request before it is queued. */
public class SelfImageLoader extends ImageLoader {
	protected final Resources mResources;
	protected final AssetManager mAssetManager;

	public SelfImageLoader(RequestQueue queue, ImageLoader.ImageCache imageCache, Resources resources,
			AssetManager assetManager) {
		super(queue, imageCache);
		mResources = resources;
		mAssetManager = assetManager;
	}

	@Override
	public ImageRequest buildRequest(String url, int maxWidth, int maxHeight) {
		ImageRequest request = new ImageRequest(url, maxWidth, maxHeight);
		makeRequest(request);
		return request;
	}

	/** Hook to adjust a new image request (cache time, tag, retry policy). */
	public void makeRequest(ImageRequest request) {}
}
