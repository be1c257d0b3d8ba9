package com.brilalor.datingapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    
	private static final String TAG = Logger.makeLogTag(BitmapUtil.class);
	
    public static final int DESIRED_IMAGE_SIZE = 960;
    public static final int DESIRED_IMAGE_SIZE_TOLERANCE = 72;

    public BitmapUtil() { }

    /** 
     * Scales a bitmap to fit in a box. 
     *
     * @param src - Source bitmap
     * @param width - Destination box width 
     * @param height - Destination box height 
     * @param mat - Matrix to receive transformation (may be null)
     * @return Transformation matrix
     */ 
    public static Matrix scaleToFit(@NonNull Bitmap src, int width, int height, Matrix mat) { 
        if (mat == null) { 
            mat = new Matrix();
        } else { 
            mat.reset(); 
        } 
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight(); 

        // scale = minimum scale factor required to fill box 
        float scale = (float)width / (float)bitmapWidth; 
        // Picks the larger scale, so the box is filled and one side may overflow and be cropped by
        // the centring below. For example, 200x100 into 100x100 gives scale 1.0, x = -50.
        if (bitmapHeight*scale < height) { 
            scale = (float)height / (float)bitmapHeight; 
        } 
        mat.postScale(scale, scale); 

        // x, y = translation to center image in box 
        int scaledBitmapWidth = (int)(bitmapWidth * scale);
        int scaledBitmapHeight = (int)(bitmapHeight * scale);
        float x = 0, y = 0; 
        if (scaledBitmapWidth > width) { 
            x = -(scaledBitmapWidth - width) / 2.0f; 
        } 
        if (scaledBitmapHeight > height) { 
            y = -(scaledBitmapHeight - height) / 2.0f; 
        } 
        mat.postTranslate(x, y); 
        return mat; 
    } 

    public static Bitmap resizeImage(byte[] imageData, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the factor while both halved sides stay above the request, so neither decoded
        // side drops below it. For example, 4000x3000 with 960x960 gives 2, which decodes at
        // 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    
	public static byte[] getJpegData(Bitmap bitmap) {
		return getData(bitmap, Bitmap.CompressFormat.JPEG);
	}
	
	public static byte[] getPngData(Bitmap bitmap) {
		return getData(bitmap, Bitmap.CompressFormat.PNG);
	}
	
	private static byte[] getData(Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
		byte[] data;
		
		if (bitmap == null) {
			data = null;
			
		} else {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 90 applies to JPEG. PNG is lossless and ignores it.
			bitmap.compress(compressFormat, 90, stream);
			data = stream.toByteArray();
		}
		
		return data;
	}
	
	public static Bitmap scaleAndRotateBitmap(Bitmap source, float scalePercent, int rotationDegrees) {
		Bitmap finalBitmap;
		
		if (source == null) {
			finalBitmap = null;
			
		} else {
			Matrix mat = new Matrix();
			
			// The scale is nudged down so odd scaled sides become even, so width and height may
			// end up with slightly different factors. For example, width 202 at 0.5 gives 101, so
			// the factor becomes 100/202.
			if (scalePercent != 1) {
				float widthScale = scalePercent;
				float heightScale = scalePercent;
				
				// Keep the scaled dimensions even.
				int scaledWidth = Math.round(source.getWidth() * widthScale);
				
				if (scaledWidth % 2 != 0) {
					widthScale = (float)(scaledWidth - 1) / source.getWidth();
				}
				
				int scaledHeight = Math.round(source.getHeight() * heightScale);
				
				if (scaledHeight % 2 != 0) {
					heightScale = (float)(scaledHeight - 1) / source.getHeight();
				}
				
				mat.postScale(widthScale, heightScale);
			}
			
			if (rotationDegrees != 0) {
				mat.postRotate(rotationDegrees);
			}
			
			// With no scale or rotation the caller gets the same source instance back, not a copy.
			if (mat != null && !mat.isIdentity()) {
				int width = source.getWidth();
				int height = source.getHeight();				
				finalBitmap = Bitmap.createBitmap(source, 0, 0, width, height, mat, true);
				
			} else {
				finalBitmap = source;
			}
		}			
		
		return finalBitmap;
	}
	
	public static Bitmap scaleAndRotateBitmap(Bitmap source, int maxWidthOrHeight, int rotationDegrees) {
		Bitmap scaled;
		
		if (source == null) {
			scaled = null;
		
		} else {
			float ratio = 1.0f;
			
			// Only scale when both dimensions are larger than the limit; rotation is always applied.
			if (source.getWidth() > maxWidthOrHeight && source.getHeight() > maxWidthOrHeight) {
				int smallestDimension = Math.min(source.getWidth(), source.getHeight());
				ratio = (float)maxWidthOrHeight / (float)smallestDimension;
			}
			
			// ratio must stay a float so the float overload is chosen. An int here would call this
			// method again.
			scaled = scaleAndRotateBitmap(source, ratio, rotationDegrees);
		}
		
		return scaled;
	}
	
	public static Bitmap decodeBitmap(Object data, int maxDimension, int maxDimensionTolerance) {
		// Decodes an image and scales it to reduce memory consumption.
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		opt.inJustDecodeBounds = true;          
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapUtil.decodeBitmap(data, opt);
		// Cleared before the real decode. Otherwise the second pass would return no bitmap.
		opt.inJustDecodeBounds = false;
		// decodedSize is the smaller side. BitmapFactory reports -1 for unreadable data, which
		// takes the as-is path and yields null.
		int decodedSize = opt.outHeight;            
		
		if (opt.outWidth < opt.outHeight) {
			decodedSize = opt.outWidth;
		}
		
		Bitmap scaled;
		
		if (decodedSize <= maxDimension) {
			// If it's already small, just decode it as-is instead of messing with the options.
			scaled = decodeBitmap(data, opt);
			
		} else {
			int scale = 1;
			
			// Finds the first power of two that brings the smaller side to or below maxDimension -
			// maxDimensionTolerance. The decrement below steps back to the last one still above
			// it. For example, 3000 with 960 and 72 gives inSampleSize 2, which decodes at 1500.
			while (decodedSize * (1.0 / Math.pow(2, scale)) > (maxDimension - maxDimensionTolerance)) {
				scale++;                
			}
			
			scale--;  // Go back to the greatest possible scale. 
			opt.inSampleSize = (int)Math.pow(2, scale);

			// Get to the nearest even number from the computed inSampleSize,
			// using Math.max() to guard against zero.
			opt.inSampleSize = Math.max(1, opt.inSampleSize - (opt.inSampleSize % 2 == 0 ? 0 : 1));              
			scaled = decodeBitmap(data, opt);
		}
		
		return scaled;
	}
	
	/**
	 * Decode the data type in any way possible. 
	 * @param data - a byte array or String.
	 * @param options
	 * @return the decoded Bitmap, or null.
	 */
	private static Bitmap decodeBitmap(Object data, BitmapFactory.Options options) {
		Bitmap bitmap = null;
				
		// Any other data type returns null.
		if (data instanceof byte[]) {
			byte[] byteData = (byte[])data;
			bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length, options);
			
		} else if (data instanceof String) {
			String filePath = (String)data;
			bitmap = BitmapFactory.decodeFile(filePath, options);
		}
		
		return bitmap;
	}
}
