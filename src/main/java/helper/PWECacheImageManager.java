package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/** The kit's image cache: PNG files under the app's cache folder, by name. */
public class PWECacheImageManager {

    static File fileFor(Context context, String name) {
        File dir = new File(context.getCacheDir(), "pwe_images");
        dir.mkdirs();
        return new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** The cached image of that name, or null. */
    public static Bitmap getImage(Context context, String name) {
        if (name == null || name.isEmpty()) return null;
        File file = fileFor(context, name);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void saveImage(Context context, String name, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(fileFor(context, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the cached icon of that name, else the drawable, which it caches. */
    public static void saveDefaultIconIntoCache(Context context, String resName, int drawableRes, ImageView imageView) {
        Bitmap cached = getImage(context, resName);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(drawableRes);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (bitmap != null) saveImage(context, resName, bitmap);
    }
}
