/*
 * Panel base for screens that let the user pick a gallery image. takePhotoFromAlbum starts the
 * system picker, and onActivityResult accepts only a successful result for its own request code
 * that carries a Uri. decodeThumb then makes a downsampled Bitmap, and the Uri and Bitmap go
 * together to the subclass's doGetThumb. The Uri is always set, but the Bitmap is null when the
 * image cannot be read or decoded.
 */
package com.nornezo.wasuvideoplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.nornezo.wasuvideoplayer.model.ThumbBean;

import java.io.IOException;
import java.io.InputStream;

/**
 * 可从相册选取图片的面板基类：选取结果以ThumbBean（图片Uri与缩略图）交给doGetThumb
 */
public abstract class TakePhotoActivity extends RootActivity {

	/**
	 * 相册选图请求码
	 */
	private static final int REQUEST_CODE_ALBUM = 101;
	/**
	 * 缩略图最长边（像素）
	 */
	private static final int THUMB_SIZE = 200;

	/**
	 * 从相册获取图片
	 */
	public void takePhotoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// The picker returns the chosen image as a content Uri in the result Intent's data.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a Uri are ignored, so
		// doGetThumb never receives a missing Uri.
		if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			ThumbBean thumb = new ThumbBean();
			thumb.setmPhotoUri(uri);
			thumb.setBitmap(decodeThumb(uri));
			doGetThumb(thumb);
		}
	}

	/**
	 * 按缩略图尺寸采样解码图片，读取失败时返回null
	 */
	private Bitmap decodeThumb(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size without allocating pixels; the stream is
			// closed and opened again because the first decode consumed it.
			opts.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			int sample = 1;
			// Doubles the sample while both halved sides stay at least THUMB_SIZE, so the shorter
			// side stays at least 200 pixels when the original has that much. For example,
			// 1600x1200 gives sample 4 (400x300), because sample 8 would make the height 150.
			while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			// The finally block closes this second stream; a decode failure returns null here, and
			// that null reaches doGetThumb.
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取得图片后回调
	 */
	public abstract void doGetThumb(ThumbBean thumb);
}
