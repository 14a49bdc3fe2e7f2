/*
 * Prepares a user-chosen image for a feedback reply. canUpload decodes only the bounds to test
 * whether the image is readable. uploadImage runs on a new thread: it decodes the image at a
 * power-of-two sample size that keeps the longest side within MAX_SIDE, writes it as JPEG quality
 * 80 to files/feedback_image/<replyId>.jpg, and then sends the handler a message whose obj is the
 * file uri string. When decoding or writing fails, no message is sent.
 */
package com.nornezo.wasuvideoplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 友盟反馈的图片处理：把用户选的图片压缩保存为该条回复 id 的图片文件，再把该文件的 uri 交给界面作为图片回复发送
 */
public class UMengB {

    /**
     * 图片的最长边，超过时缩小
     */
    private static final int MAX_SIDE = 1024;

    /**
     * 图片能否读取（能解析出宽高）
     */
    public static boolean canUpload(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A missing or unopenable uri surfaces as FileNotFoundException, which is an
            // IOException, and is reported as not uploadable.
            return false;
        } finally {
            close(in);
        }
        // When the data cannot be decoded, the sizes stay at -1, so the result is false.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * 在后台线程把图片压缩为 JPEG，保存到反馈图片目录，文件名为 replyId.jpg；
     * 成功后向 handler 发送一条 obj 为该图片文件 uri（字符串）的消息
     */
    public static void uploadImage(final Context context, final Uri uri, final String replyId, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(context, uri);
                if (bitmap == null) {
                    // An unreadable image ends the thread quietly; the handler receives nothing.
                    return;
                }
                File dir = new File(context.getFilesDir(), "feedback_image");
                dir.mkdirs();
                File file = new File(dir, replyId + ".jpg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    close(out);
                }
                // The message is delivered on the handler's own thread, so the caller can touch UI
                // there if the handler belongs to the main thread.
                Message msg = handler.obtainMessage();
                msg.obj = Uri.fromFile(file).toString();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 按最长边不超过 MAX_SIDE 的比例解码图片
     */
    private static Bitmap decode(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass consumes the stream, so it is closed here and the uri reopened for
            // the real decode.
            close(in);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                // The sample doubles until the longest side fits. For example, 3000×2000 needs
                // 3000, then 1500, then 750, so the sample is 4 and the result about 750×500.
                sample *= 2;
            }
            // Fresh options clear inJustDecodeBounds so the second pass returns actual pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Close errors are swallowed so cleanup in finally blocks cannot throw.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
