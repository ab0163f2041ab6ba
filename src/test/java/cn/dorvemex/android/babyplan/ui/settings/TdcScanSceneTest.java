/*
 * Checks that picking a picture in the QR scan screen answers with the code's text. The test
 * requests the scan with code 2, builds the screen from that intent, taps pick, and feeds back a
 * PNG of a real QR code made with ZXing. The screen must finish with RESULT_OK, the text and isPic
 * true. Native graphics mode gives the bitmap real pixels, so the saved picture holds the drawn
 * code.
 */
package cn.dorvemex.android.babyplan.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.common.UIHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TdcScanSceneTest {

	/** A photo of a baby's QR card, as the baby's profile draws it. */
	private static Uri qrPicture(Activity context, String text) throws Exception {
		// ZXing encodes the text as a 300 by 300 matrix; each set module becomes a black pixel and
		// each other a white one.
		BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		// Written to the cache directory as card.png, overwriting any earlier file; the file Uri
		// is what the pick result carries.
		File file = new File(context.getCacheDir(), "card.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value does not change the pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	@Test
	public void pickedPictureAnswersWithTheCodesText() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper.showTdcScanScene(caller, 2);
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// The request code passed to showTdcScanScene must come back on the started request.
		assertEquals(2, request.requestCode);
		TdcScanScene scan = Robolectric.buildActivity(TdcScanScene.class, request.intent).setup().get();

		scan.findViewById(R.id.tdc_scan_pick_btn).performClick();
		Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The card text is the tdc_url string with an id appended, the same form the search screen
		// reads.
		String card = caller.getString(R.string.tdc_url) + "7";
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture(scan, card)));

		// The screen must finish on its own and hand back the text with isPic set.
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals(card, shadowOf(scan).getResultIntent().getStringExtra("result"));
		assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("isPic", false));
	}
}
