// Stand-in for the image compressor news.jaywei.com.compresslib (no published artifact): decodes the
// photo scaled down so its longer side is at most 1280 px, re-encodes it as JPEG at quality 60 into
// the cache dir and hands that file to onSuccess. It runs on the calling thread (the original
// used native libjpeg).
package news.jaywei.com.compresslib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressTools {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final File cacheDir;

    private CompressTools(Context context) {
        cacheDir = context.getApplicationContext().getCacheDir();
    }

    public static CompressTools getDefault(Context context) {
        return new CompressTools(context);
    }

    public void compressToFileJni(File file, OnCompressListener listener) {
        listener.onStart();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        File out = new File(cacheDir, "compress_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        bitmap.recycle();
        listener.onSuccess(out);
    }

    public interface OnCompressListener {
        void onStart();

        void onSuccess(File file);
    }
}
