package cn.dorvemex.android.babyplan.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.ui.common.view.BActivity;

/**
 * Reads a QR code from a picture the user picks (no camera preview here). Answers its caller with
 * RESULT_OK and the extras "result" (the code's text) and "isPic" (true: read from a picture).
 */
public class TdcScanScene extends BActivity implements View.OnClickListener {

	private static final int CHOOSE_PICTURE = 1;
	/** Pictures are read at most this many pixels on a side. */
	private static final int MAX_SIDE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.tdc_scan_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.tdc_scan_scene);
		findViewById(R.id.tdc_scan_pick_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tdc_scan_pick_btn) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_PICTURE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CHOOSE_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = decode(data.getData());
		if (text == null) {
			ToastUtils.show(this, getString(R.string.tdc_scan_not_found), Toast.LENGTH_SHORT);
			return;
		}
		Intent result = new Intent();
		result.putExtra("result", text);
		result.putExtra("isPic", true);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/** The text of the QR code in the picture, or null when none is read. */
	private String decode(Uri uri) {
		Bitmap bitmap = readBitmap(uri);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private Bitmap readBitmap(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, bounds);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
