/*
 * Draws and combines ARGB_8888 bitmaps on a Canvas: solid rectangles, circles with optional rings,
 * dot grids, circular crops, scaled or overlaid copies, and size-limited compressed bytes. The
 * masking path runs through AlignOffset, which places a 2×radius square inside the source, then
 * createCircle and cutOutMask, whose Porter-Duff blends keep the image inside the circle and paint
 * a chosen color outside it. createXorGrid layers createDotGrid over createColorRect the same way.
 * Inputs are never recycled; only intermediates a method made itself are.
 */
package com.lemon.faceu.common.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

public class BitmapUtils {

	public static class AlignOffset {
		/***
		 * 标志：从左上角偏移的方向
		 * 0x10 / 0x20：水平居中，0x02：靠右
		 * 0x10 / 0x40：垂直居中，0x08：靠下
		 */
		private int flags = 5;

		/***
		 * 偏移量
		 */
		private int offsetX, offsetY;


		public AlignOffset(int x, int y, int flags) {
			this.flags = flags;
			offsetX = x;
			offsetY = y;
		}


		/**
		 * The right-align flag is tested last, so it wins over centering; e.g. parentWidth 100,
		 * size 20, offsetX 5 gives 45 when centered and 100-5-20 = 75 with 0x02.
		 */
		public int computeLeft(int parentWidth, int size) {
			int left = offsetX;
			if ((this.flags & 0x10) == 0x10
					|| (this.flags & 0x20) == 0x20) {
				left = parentWidth / 2 + offsetX - size / 2;
			}
			if ((this.flags & 0x02) == 0x02) {
				left = parentWidth - offsetX - size;
			}
			return left;
		}


		/**
		 * Same order as computeLeft: 0x08 overrides centering and measures offsetY up from the
		 * bottom edge.
		 */
		public int computeTop(int parentHeight, int size) {
			int top = offsetY;
			if ((this.flags & 0x10) == 0x10
					|| (this.flags & 0x40) == 0x40) {
				top = parentHeight / 2 + offsetY - size / 2;
			}
			if ((this.flags & 0x08) == 0x08) {
				top = parentHeight - offsetY - size;
			}
			return top;
		}
	}

	/**
	 * The circle's bounding square starts at (x, y), so its center is (x+radius, y+radius);
	 * everything else stays transparent.
	 */
	private static Bitmap createCircle(int width, int height, int radius, int x, int y, int color) {
		Bitmap rlt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rlt);
		Paint pt = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
		pt.setColor(color);
		canvas.drawCircle(radius + x, radius + y,  radius, pt);
		return rlt;
	}

	/**
	 * The result is the image inside the circle over a background of color; with isDstSize it
	 * keeps src's full size, otherwise it is just the 2×radius square cut at the aligned origin.
	 */
	public static Bitmap maskBitmap(Bitmap src, AlignOffset offset, int radius, int color, boolean isDstSize) {
		int squareSize = radius * 2;
		int originX = offset.computeLeft(src.getWidth(), squareSize);
		int originY = offset.computeTop(src.getHeight(), squareSize);

		Bitmap cropSrc = Bitmap.createBitmap(isDstSize ? src.getWidth() : squareSize, isDstSize ? src.getHeight()
				: squareSize, Bitmap.Config.ARGB_8888);
		Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(cropSrc);

		Rect srcCropRect = new Rect(originX, originY, originX + squareSize, originY + squareSize);
		if (isDstSize) {
			canvas.drawBitmap(src, 0, 0, pt);
		} else {
			canvas.drawBitmap(src, srcCropRect, new Rect(0, 0, squareSize, squareSize), pt);
		}

		// The circle goes at the aligned origin only when the full-size canvas kept src's own
		// coordinates; a cropped square already starts at the origin.
		Bitmap circleMask = createCircle(isDstSize? src.getWidth() : squareSize, isDstSize ? src.getHeight() : squareSize, radius, isDstSize ? originX : 0,
				isDstSize ? originY : 0, 0xffffffff);
		// MULTIPLY with an opaque white circle keeps source pixels inside it, while the
		// transparent area outside zeroes both alpha and color.
		pt.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		canvas.drawBitmap(circleMask, 0, 0, pt);
		pt.setXfermode(null);

		Bitmap rlt = Bitmap.createBitmap(cropSrc.getWidth(), cropSrc.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(rlt);
		// Despite its name, this is color everywhere outside the circle; it goes under the clipped
		// image so antialiased edges blend into it.
		Bitmap ringMask = cutOutMask(circleMask, color);
		canvas.drawBitmap(ringMask, 0, 0, pt);
		canvas.drawBitmap(cropSrc, 0, 0, pt);

		circleMask.recycle();
		ringMask.recycle();
		cropSrc.recycle();

		return rlt;
	}

	/**
	 * DST_OUT erases the fill wherever the mask is opaque, leaving color only where the mask is
	 * transparent.
	 */
	public static Bitmap cutOutMask(Bitmap maskBmp, int color) {
		Bitmap rlt = Bitmap.createBitmap(maskBmp.getWidth(), maskBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rlt);
		Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawColor(color);
		pt.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawBitmap(maskBmp, 0, 0, pt);
		return rlt;
	}

	public static Bitmap createRingCircle(int radius, int backColor, int circleColor, int spaceWidth, int ring1Width, int ring1Color, int ring2Width, int ring2Color) {
		// E.g. radius 10, space 2, ring1 3, ring2 4 gives outerRadius 19 and a 38×38 bitmap;
		// spaceWidth only adds margin beyond the outer ring.
		int outerRadius = radius + ring1Width + ring2Width + spaceWidth;
		Bitmap color = Bitmap.createBitmap(outerRadius*2, outerRadius*2, Bitmap.Config.ARGB_8888);
		Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(color);
		canvas.drawColor(backColor);
		pt.setColor(circleColor);
		canvas.drawCircle(outerRadius, outerRadius, radius, pt);

		//draw inner ring
		if (ring2Width > 0) {
			pt.setStyle(Paint.Style.STROKE);
			pt.setColor(ring2Color);
			pt.setStrokeWidth(ring2Width);
			// A stroke is centered on its radius, so radius+ring2Width/2 makes the inner ring
			// start at the circle's edge (10 to 14 in the example).
			canvas.drawCircle(outerRadius, outerRadius, ring2Width/2 + radius, pt);
		}

		//draw outer ring
		if (ring1Width > 0) {
			pt.setStyle(Paint.Style.STROKE);
			pt.setColor(ring1Color);
			pt.setStrokeWidth(ring1Width);
			// Centered at radius+ring2Width+ring1Width/2 (15 in the example, since 3/2 is 1), it
			// lies just outside the inner ring.
			canvas.drawCircle(outerRadius, outerRadius, radius + ring2Width + ring1Width/2, pt);
		}

		return color;
	}

	public static Bitmap createColorRect(int w, int h, int color) {
		Bitmap color1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint pt1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas1 = new Canvas(color1);
		pt1.setColor(color);
		canvas1.drawRect(0, 0, w, h, pt1);
		return color1;
	}

	public static Bitmap createDotGrid(int horGridNum, int verGridNum, int width, int height, int dotColor) {
		// Grid counts must be positive or these divisions throw; e.g. 4×2 cells over 100×60 gives
		// 25×30 cells, radius 12, centers at x 12, 37, 62, 87 and y 15, 45.
		int radius = Math.min(width/horGridNum, height/verGridNum)/2;
		int horGridWidth = width/horGridNum;
		int horGridSpace = horGridWidth / 2;
		int verGridWidth = height/verGridNum;
		int verGridSpace = verGridWidth / 2;

		Bitmap colorBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint pt1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas1 = new Canvas(colorBmp);

		pt1.setColor(dotColor);
		int preVerSum = 0;
		for (int j = 0; j<verGridNum; j++) {
			for (int i = 0; i<horGridNum; i++) {
				canvas1.drawCircle(horGridWidth * i + horGridSpace, preVerSum + verGridSpace, radius, pt1);
			}
			preVerSum += height / verGridNum;
		}
		return colorBmp;
	}


	public static Bitmap createXorGrid(int horGridNum, int verGridNum, int width, int height, int dotColor) {

		Bitmap colorBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint pt1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas1 = new Canvas(colorBmp);

		Bitmap bgColor = createColorRect(width, height, dotColor);
		canvas1.drawBitmap(bgColor, 0, 0, pt1);
		bgColor.recycle();
		// XOR clears pixels where both layers are opaque, so each white dot punches a hole in the
		// dotColor fill.
		pt1.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.XOR));

		Bitmap grid = createDotGrid(horGridNum, verGridNum, width, height, 0xffffffff);
		canvas1.drawBitmap(grid, 0, 0, pt1);
		grid.recycle();

		return colorBmp;
	}

	public static Bitmap scaleBitmap(Bitmap src, int width, double height) {
		// The cast truncates the height, so 99.9 becomes 99.
		return Bitmap.createScaledBitmap(src, width, (int) height, true);
	}

	/**
	 * Encodes the bitmap, lowering the quality in steps of 10 from 100 until it fits in maxBytes
	 * or reaches minQuality.
	 */
	public static byte[] compressBitmap(Bitmap src, Bitmap.CompressFormat format, int maxBytes, int minQuality) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int quality = 100;
		src.compress(format, quality, out);
		// E.g. minQuality 70 allows tries at 100, 90, 80 and 70 at most; the last encoding is
		// returned even if it still exceeds maxBytes.
		while (out.size() > maxBytes && quality - 10 >= minQuality) {
			quality -= 10;
			out.reset();
			src.compress(format, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * A copy of base with overlay drawn over it, stretched to base's size; the overlay is first
	 * turned by direction degrees (the phone's orientation it was drawn in).
	 */
	public static Bitmap overlayBitmap(Bitmap base, Bitmap overlay, int direction) {
		// The copy is mutable, so a Canvas can draw onto it without touching base.
		Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.postRotate(direction);
		// Turning by an angle that is not a multiple of 90 enlarges the bounds, and that larger
		// box is what gets stretched to base's size.
		Bitmap turned = Bitmap.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
		new Canvas(result).drawBitmap(turned, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
