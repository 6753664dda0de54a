/*
 * Stand-in for the JieCao video player library (the served 5.5.4 lacks BackListener/setBackListener):
 * a player view that keeps its url and title and tracks the one player that is playing. No media
 * is decoded or drawn (no device or renderer is rebuilt).
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout {

    /** The player now playing, or null. */
    private static JCVideoPlayer playingPlayer;

    protected String url;
    protected int screen;
    protected String title = "";

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops the player that is playing, if any. */
    public static void releaseAllVideos() {
        JCVideoPlayer player = playingPlayer;
        playingPlayer = null;
        if (player != null) {
            player.onPlayingChanged(false);
        }
    }

    /** There is no full-screen or small window to leave, so the back press is never consumed. */
    public static boolean backPress() {
        return false;
    }

    /** Keeps the url and the title (the first extra object, when given) for the screen type. */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.screen = screen;
        this.title = (objects != null && objects.length > 0 && objects[0] != null) ? objects[0].toString() : "";
    }

    public boolean isPlaying() {
        return playingPlayer == this;
    }

    /** Makes this the one playing player; the one playing before stops. */
    protected void startPlaying() {
        if (playingPlayer == this) {
            return;
        }
        releaseAllVideos();
        playingPlayer = this;
        onPlayingChanged(true);
    }

    /** Shows whether this player plays. */
    protected abstract void onPlayingChanged(boolean playing);
}
