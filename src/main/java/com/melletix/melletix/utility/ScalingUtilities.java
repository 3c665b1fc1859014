package com.melletix.melletix.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {

	/**
	 * CROP fills the whole target and cuts off the source's overhang around the centre; FIT keeps
	 * the whole source inside the target, so the result may be smaller on one side.
	 */
	public enum ScalingLogic {
		CROP, FIT
	}

	public Bitmap createScaledBitmap(Bitmap source, int dstWidth, int dstHeight, ScalingLogic logic) {
		int w = source.getWidth(), h = source.getHeight();
		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect(0, 0, dstWidth, dstHeight);
		float srcAspect = (float) w / h, dstAspect = (float) dstWidth / dstHeight;
		if (logic == ScalingLogic.CROP) {
			if (srcAspect > dstAspect) {
				int cropWidth = (int) (h * dstAspect);
				src = new Rect((w - cropWidth) / 2, 0, (w + cropWidth) / 2, h);
			} else {
				int cropHeight = (int) (w / dstAspect);
				src = new Rect(0, (h - cropHeight) / 2, w, (h + cropHeight) / 2);
			}
		} else if (srcAspect > dstAspect) {
			dst = new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
		} else {
			dst = new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
		}
		Bitmap scaled = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		new Canvas(scaled).drawBitmap(source, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaled;
	}
}
