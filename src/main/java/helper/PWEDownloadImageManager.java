/*
 * Runs off the main thread: doInBackground fetches the first URL given to execute, decodes it and,
 * when decoding works, caches the bitmap under the image name. onPostExecute then sets it on the
 * image view on the UI thread. Call setImageView before execute, since it returns the task for
 * chaining.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an image, caches it under its name and shows it in the image view. */
public class PWEDownloadImageManager extends AsyncTask<String, Void, Bitmap> {

    private final Context context;
    private final String imageName;
    private ImageView imageView;

    public PWEDownloadImageManager(Context context, String imageName) {
        // Holds the application context, so the running task keeps no activity for the file
        // writes.
        this.context = context.getApplicationContext();
        this.imageName = imageName;
    }

    public PWEDownloadImageManager setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Connecting and reading may each take up to ten seconds before the call throws.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) PWECacheImageManager.saveImage(context, imageName, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            // Any failure yields null, which leaves the image view as it was, such as the default
            // icon set beforehand.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && imageView != null) imageView.setImageBitmap(bitmap);
    }
}
