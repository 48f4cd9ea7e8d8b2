// Stand-in for android-gif-drawable's GifImageView: the served library's decoder is native
// Android code that cannot load on the host JVM. A plain ImageView that shows the drawable it is
// given (a GifDrawable here shows the GIF's first frame). Layout attributes such as a GIF src are
// read only as an ImageView reads them.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
