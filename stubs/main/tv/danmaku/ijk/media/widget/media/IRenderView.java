/*
 * Stand-in for ijkplayer's IRenderView (ijkplayer is served by no registry): the one call the
 * project makes on the render view. The IjkVideoView stand-in renders no picture, so it builds none.
 */
package tv.danmaku.ijk.media.widget.media;

public interface IRenderView {
    void setAspectRatio(int aspectRatio);
}
