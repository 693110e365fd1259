/*
 * Stand-in for Android-Image-Cropper's CropImageView (no version of it is served by a registry
 * here): only what the app uses. It shows the bitmap centre-cropped, with no crop window, and
 * crops, off the main thread, to the part of the bitmap that the view shows.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

	public interface OnGetCroppedImageCompleteListener {
		void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
	}

	private OnGetCroppedImageCompleteListener mListener;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setShowProgressBar(boolean show) {
	}

	public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
		mListener = listener;
	}

	public void getCroppedImageAsync() {
		final Drawable drawable = getDrawable();
		final int width = getWidth();
		final int height = getHeight();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap cropped = null;
				Exception error = null;
				try {
					Bitmap source = ((BitmapDrawable) drawable).getBitmap();
					float scale = Math.max((float) width / source.getWidth(),
							(float) height / source.getHeight());
					int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
					int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
					cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
							(source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
				} catch (Exception e) {
					error = e;
				}
				final Bitmap result = cropped;
				final Exception resultError = error;
				post(new Runnable() {
					@Override
					public void run() {
						mListener.onGetCroppedImageComplete(CropImageView.this, result,
								resultError);
					}
				});
			}
		}).start();
	}
}
