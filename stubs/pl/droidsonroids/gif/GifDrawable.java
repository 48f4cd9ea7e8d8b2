// Stand-in for android-gif-drawable's GifDrawable: the served library decodes GIFs in native
// Android code that cannot load on the host JVM. This one is a BitmapDrawable of the GIF's first
// frame, decoded with BitmapFactory; it does not animate.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, firstFrame(res, id));
    }

    private static Bitmap firstFrame(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("cannot decode GIF resource " + id);
        }
        return bitmap;
    }
}
