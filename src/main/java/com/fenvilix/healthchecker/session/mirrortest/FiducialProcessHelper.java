/*
 * Turns a camera bitmap of a device screen into an analysis image, and shrinks or rotates raw YUV
 * 4:2:0 frames whose chroma bytes are interleaved in pairs. The chained setters choose which
 * stages cropBitmapToDevice runs, in the fixed order mask, crop, edge detection, and each stage
 * works on the bitmap the previous stage produced. The four corner points passed in drive both the
 * mask and the crop, while the target pixel only feeds log output. The static YUV methods share no
 * state, and each returns a new array sized from the width and height.
 */
package com.fenvilix.healthchecker.session.mirrortest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import boofcv.alg.feature.detect.edge.CannyEdge;
import boofcv.alg.feature.detect.edge.EdgeContour;
import boofcv.alg.feature.detect.edge.EdgeSegment;
import boofcv.android.ConvertBitmap;
import boofcv.android.VisualizeImageData;
import boofcv.factory.feature.detect.edge.FactoryEdgeDetectors;
import boofcv.struct.image.GrayS16;
import boofcv.struct.image.GrayU8;

import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Point2D_I32;

import java.util.List;

public class FiducialProcessHelper
{

	/**
	 * Masking, cropping and Canny all start off, so a fresh helper returns an unchanged mutable
	 * copy of the bitmap.
	 */
	private boolean mask = false;
	private boolean crop = false;
	private boolean performCanny = false;


	public FiducialProcessHelper masking(boolean masking)
	{
		this.mask = masking;

		return this;
	}


	public FiducialProcessHelper cropping(boolean cropping)
	{
		this.crop = cropping;

		return this;
	}


	public FiducialProcessHelper performCanny(boolean canny)
	{
		this.performCanny = canny;

		return this;
	}


	/**
	 * Works on a mutable ARGB_8888 copy, so the caller's bitmap is not altered and transparent
	 * pixels can be written. devicePixels must hold exactly four non-null corners in outline
	 * order, because each edge joins neighbouring corners and edge 3-0 closes the shape.
	 */
	public Bitmap cropBitmapToDevice(Bitmap bitmap, Point2D_F32[] devicePixels, Point2D_F32 adjustedTargetPixel)
	{
		Bitmap croppedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (Build.VERSION.SDK_INT >= 12) {
			croppedBitmap.setHasAlpha(true);
		}

		Point2D_F32[] pixels = new Point2D_F32[4];
		// arraycopy copies references, so clamping negative coordinates to zero below also changes
		// the caller's points.
		System.arraycopy(devicePixels, 0, pixels, 0, devicePixels.length);
		for ( int i = 0; i < pixels.length; i++ ) {
			Log.d("PIXEL", "pixel " + i + ", " + pixels[ i ].x + " : " + pixels[ i ].y);
			pixels[i].x = Math.max(0, pixels[i].x);
			pixels[i].y = Math.max(0, pixels[i].y);
		}

		if (mask) {
			// make every pixel outside the device outline transparent
			double slope30 = (pixels[3].y - pixels[0].y) / (pixels[3].x - pixels[0].x);
			double b30 = pixels[0].y - (pixels[0].x) * slope30;
			double slope01 = (pixels[0].y - pixels[1].y) / (pixels[0].x - pixels[1].x);
			double b01 = pixels[1].y - (pixels[1].x) * slope01;
			double slope12 = (pixels[1].y - pixels[2].y) / (pixels[1].x - pixels[2].x);
			double b12 = pixels[2].y - (pixels[2].x) * slope12;
			double slope23 =(pixels[2].y - pixels[3].y) / (pixels[2].x - pixels[3].x);
			double b23 = pixels[3].y - (pixels[3].x) * slope23;

			for (int i = 0; i < croppedBitmap.getWidth(); i++) {
				for (int j = 0; j < croppedBitmap.getHeight(); j++) {
					double check30 = (i * slope30) - j + b30;
					double check01 = (i * slope01) - j + b01;
					double check12 = (i * slope12) - j + b12;
					double check23 = (i * slope23) - j + b23;

					// A pixel is cleared when it is on the outer side of any edge, and the edge's
					// x direction picks which side is outer. For example, with corner 3 at x=10
					// and corner 0 at x=90, check30 > 0 (the pixel is above that edge) clears it.
					// A pixel exactly on an edge (check 0) is kept.
					if ((((pixels[3].x < pixels[0].x) && (check30 > 0)) || ((pixels[3].x > pixels[0].x) && (check30 < 0)) ||
							(((pixels[0].x < pixels[1].x) && (check01 > 0)) || ((pixels[0].x > pixels[1].x) && (check01 < 0)) ||
							(((pixels[1].x < pixels[2].x) && (check12 > 0)) || ((pixels[1].x > pixels[2].x) && (check12 < 0)) ||
							(((pixels[2].x < pixels[3].x) && (check23 > 0)) || ((pixels[2].x > pixels[3].x) && (check23 < 0)))))))
					{
						croppedBitmap.setPixel(i, j, Color.TRANSPARENT);
					}
				}
			}
		}
		if (crop) {
			//find min and the max for x and y such that we can crop the frame
			float minX = Float.MAX_VALUE;
			float maxX = 0;
			float minY = Float.MAX_VALUE;
			float maxY = 0;
			for (Point2D_F32 pixel : pixels) {
				minX = Math.min(minX, pixel.x);
				minY = Math.min(minY, pixel.y);
				maxX = Math.max(maxX, pixel.x);
				maxY = Math.max(maxY, pixel.y);
			}

			Log.d("CROPVALUES", minX + ", " + minY + ", " + maxX + ", " + maxY);

			// The origin is clamped into the bitmap and the far corner to its size, then width and
			// height are kept at least 1 and inside the bitmap. For example, corners spanning x
			// 10..110 on a 100-wide bitmap give x = 10, a far x of 100 and w = 90.
			int x = Math.max(0, Math.min(croppedBitmap.getWidth() - 1, (int) minX));
			int y = Math.max(0, Math.min(croppedBitmap.getHeight() - 1, (int) minY));
			int w = Math.max(0, Math.min(croppedBitmap.getWidth(), (int) maxX));
			int h = Math.max(0, Math.min(croppedBitmap.getHeight(), (int) maxY));

			w = Math.max(1, w - x);
			h = Math.max(1, h - y);

			w = Math.max(1, Math.min(croppedBitmap.getWidth() - x, w));
			h = Math.max(1, Math.min(croppedBitmap.getHeight() - y, h));

			Log.d("ADJUSTEDVALUES", x + ", " + y + ", " + (x+w) + ", " + (y+h));

			croppedBitmap = Bitmap.createBitmap(croppedBitmap, x, y, w, h);
		}


		if (performCanny) {
			// convert the image to a monochrome format
			GrayU8 image = new GrayU8(croppedBitmap.getWidth(), croppedBitmap.getHeight());
			ConvertBitmap.bitmapToGray(croppedBitmap, image, null);

			// Uses blur radius 2 and saves the trace so that getContours has data. Dynamic
			// thresholding makes 0.05/3 and 0.05 the low and high thresholds as fractions of the
			// strongest gradient.
			CannyEdge<GrayU8,GrayS16> canny = FactoryEdgeDetectors.canny(2, true, true, GrayU8.class, GrayS16.class);

			// The edge image is an optional parameter, so null is passed in
			canny.process(image, 0.05f / 3f,0.05f, null);
			// First get the contour created by canny
			List<EdgeContour> contours = canny.getContours();

			// A fresh transparent bitmap of the same size replaces the image, so only the contour
			// drawing is returned.
			croppedBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);

			// centerPixel only feeds the distance log below; the colour test uses a fixed central
			// box instead.
			Point2D_I32 centerPixel = new Point2D_I32();
			centerPixel.set(((int) (adjustedTargetPixel.x)), ((int) (adjustedTargetPixel.y)));
			Log.d("CENTERPIXEL", centerPixel.x + ", " + centerPixel.y);
			// draw contours in green, or in red when one of their segments reaches the central area
			int colorsPerSegment[] = new int[contours.size()];
			for( int i = 0; i < contours.size(); i++ ) {
				// 65280 is 0x00FF00, green; one colour covers all segments of a contour.
				colorsPerSegment[i] = 65280;

				EdgeContour ec = contours.get(i);
				for (EdgeSegment es : ec.segments) {
					Log.d("SEGMENT", "" + es.parent);
					// a segment counts if any of its points lies in the middle 60% of the image
					boolean toBeDrawn = false;
					for (Point2D_I32 p : es.points) {
						Log.d("POINT", "" + p.toString());
						Log.d("POINTDISTANCE", "" + p.distance2(centerPixel));

						// OR-ing with the previous value keeps toBeDrawn true once any point hits.
						// On a 100x50 bitmap the box is 20 < x < 80 and 10 < y < 40, with the
						// bounds excluded.
						toBeDrawn = ((p.x > 0.2*croppedBitmap.getWidth()) && (p.x < 0.8*croppedBitmap.getWidth()) && (p.y > 0.2*croppedBitmap.getHeight()) && (p.y < 0.8*croppedBitmap.getHeight())) || toBeDrawn;
					}

					if (toBeDrawn) {
						// A segment of two points or fewer never turns its contour red (16711680
						// is 0xFF0000), however central it is.
						if (es.points.size() > 2) {
							colorsPerSegment[i] = 16711680;
						}
					}
				}
			}

			VisualizeImageData.drawEdgeContours(contours, colorsPerSegment, croppedBitmap, null);
		}

		return croppedBitmap;
	}


	/**
	 * Returns a 4 times smaller (each side) image
	 */
	public static byte[] quarterYUV420(byte[] dataInput, int imageWidth, int imageHeight)
	{
		// Keeps one luma byte from every fourth column of every fourth row, then one interleaved
		// chroma pair from every fourth pair of every fourth chroma row. For 640x480 that is
		// 160*120 = 19200 luma bytes plus 60*80*2 = 9600 chroma bytes, filling the 28800-byte
		// buffer. The counts line up when width and height are multiples of 8.
		byte[] outputData = new byte[(imageWidth / 4 * imageHeight / 4 * 3 / 2)];

		int outputIdx = 0;

		for ( int y = 0; y < imageHeight; y = y + 4 ) {
			for ( int x = 0; x < imageWidth; x = x + 4 ) {
				outputData[outputIdx++] = dataInput[(y * imageWidth) + x];
			}
		}

		for ( int y = 0; y < (imageHeight / 2); y = y + 4 ) {
			for ( int x = 0; x < imageWidth; x = x + 8 ) {
				outputData[outputIdx++] = dataInput[(imageWidth * imageHeight) + (y * imageWidth) + x];
				outputData[outputIdx++] = dataInput[(imageWidth * imageHeight) + (y * imageWidth) + (x + 1)];
			}
		}

		return outputData;
	}


	/**
	 * Returns a two times smaller (each side) image
	 */
	public static byte[] halfYUV420(byte[] dataInput, int imageWidth, int imageHeight)
	{
		// Same scheme at half scale: every second luma byte of every second row, and every second
		// chroma pair of every second chroma row. For 640x480 that gives 76800 luma bytes plus
		// 120*160*2 = 38400 chroma bytes, filling the 115200-byte buffer.
		byte[] outputData = new byte[(imageWidth / 2 * imageHeight / 2 * 3 / 2)];

		int outputIdx = 0;

		for ( int y = 0; y < imageHeight; y = y + 2 ) {
			for ( int x = 0; x < imageWidth; x = x + 2 ) {
				outputData[outputIdx++] = dataInput[(y * imageWidth) + x];
			}
		}

		for ( int y = 0; y < (imageHeight / 2); y = y + 2 ) {
			for ( int x = 0; x < imageWidth; x = x + 4 ) {
				outputData[outputIdx++] = dataInput[(imageWidth * imageHeight) + (y * imageWidth) + x];
				outputData[outputIdx++] = dataInput[(imageWidth * imageHeight) + (y * imageWidth) + (x + 1)];
			}
		}

		return outputData;
	}


	public static byte[] rotateYUV420Degree180(byte[] imageData1, int imageWidth, int imageHeight)
	{
		// Expects a full-size luma plane followed by width*height/2 bytes of interleaved chroma
		// pairs.
		byte[] imageData = new byte[imageWidth * imageHeight * 3 / 2];

		// Rotate the Y luma
		int i = 0;
		// Reading luma backwards from the end mirrors both rows and columns, which is a 180-degree
		// turn.
		for ( int y = (imageWidth * imageHeight) - 1; y >= 0; y-- ) {
			imageData[i] = imageData1[y];
			i++;
		}

		// Rotate the U and V color components, keeping the order within each pair
		int lastIndex = (imageWidth * imageHeight * 3 / 2) - 1;
		// Chroma is walked one pair at a time from the end, copying y-1 before y so each pair
		// keeps its byte order and the two chroma channels do not swap. i carries on from
		// width*height, right after the luma.
		for ( int y = lastIndex; y >= imageWidth * imageHeight; y -= 2 ) {
			imageData[i] = imageData1[y - 1];
			i++;
			imageData[i] = imageData1[y];
			i++;
		}

		return imageData;
	}

}
