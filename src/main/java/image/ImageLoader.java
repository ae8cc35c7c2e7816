package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into an ImageView: the placeholder shows at once, and stays when the
 * image can't be fetched or decoded.
 */
public final class ImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private String url;
    private int placeholder;

    private ImageLoader() {
    }

    public static ImageLoader with() {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader placeholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void into(final ImageView imageView) {
        final String wanted = url;
        imageView.setImageResource(placeholder);
        // A recycled view may be asked for another image before this one arrives.
        imageView.setTag(wanted);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(wanted).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return;
            }
            if (bitmap != null) {
                mainHandler.post(() -> {
                    if (wanted.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }
}
