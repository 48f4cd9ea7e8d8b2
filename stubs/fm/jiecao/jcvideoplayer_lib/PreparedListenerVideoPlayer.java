/*
 * A piece the maker added to the served JieCao video player (fm.jiecao:jiecaovideoplayer 5.5.4):
 * the standard player that also tells a MediaPlayer.OnPreparedListener when the video is prepared,
 * as discovery/live/LiveDetailActivity uses it.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

public class PreparedListenerVideoPlayer extends JCVideoPlayerStandard {

    private MediaPlayer.OnPreparedListener onPreparedListener;

    public PreparedListenerVideoPlayer(Context context) {
        super(context);
    }

    public PreparedListenerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(JCMediaManager.instance().mediaPlayer);
        }
    }
}
