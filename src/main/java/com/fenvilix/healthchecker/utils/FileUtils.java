package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The screen-test image files: the camera capture, its crop and the image the server sends back,
 * all in one folder of the app's storage.
 */
public class FileUtils {

    private static final String SCREEN_TEST = "screen_test.jpg";
    private static final String CROPPED = "screen_test_cropped.jpg";
    private static final String SERVER_RESULT = "screen_test_result.jpg";

    public static File getStorageDirectory(Context context) {
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), "ScreenTest");
        dir.mkdirs();
        return dir;
    }

    public static File getScreenTestFile(Context context) {
        return new File(getStorageDirectory(context), SCREEN_TEST);
    }

    public static File getCroppedFile(Context context) {
        return new File(getStorageDirectory(context), CROPPED);
    }

    public static File getServerResultFile(Context context) {
        return new File(getStorageDirectory(context), SERVER_RESULT);
    }

    /**
     * Removes the files of an earlier run, so a new test never shows an old image.
     */
    public static void deleteTestFiles(Context context) {
        getScreenTestFile(context).delete();
        getCroppedFile(context).delete();
        getServerResultFile(context).delete();
    }

    /**
     * No bytes leave the file as it was.
     */
    public static void storeServerResult(Context context, byte[] bytes) {
        if (bytes != null) {
            saveJpg(bytes, getServerResultFile(context));
        }
    }

    public static void saveJpg(byte[] data, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the part of the image inside rect, clipped to the image, as a JPEG. An image that
     * can't be read or a rect outside it writes nothing.
     */
    public static void cropImage(File in, File out, Rect rect) {
        Bitmap bitmap = BitmapFactory.decodeFile(in.getAbsolutePath());
        if (bitmap == null) {
            return;
        }
        Rect crop = new Rect(rect);
        if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
