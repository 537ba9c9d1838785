package com.zalrerex.sdk.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.bumptech.glide.request.target.Target;
import com.zalrerex.sdk.model.bean.PageCmd;
import com.zalrerex.sdk.whiteboard.c.DrawItem;
import com.zalrerex.sdk.whiteboard.c.ImageShape;
import com.zalrerex.sdk.whiteboard.config.WhiteboardConfig;
import com.zalrerex.sdk.whiteboard.presenter.watch.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the current page (an image, or a solid color for whiteboard pages) and draws the shapes of
 * that page over it. Shapes are in board units on an 800-wide board and are scaled to the view
 * width. Commands arrive on the main thread, through TaskExecutor.
 */
public class WhiteboardView extends FrameLayout {
    /**
     * Scale example: on a 1080 px wide view the ratio is 1080 / 800 = 1.35, so board x 400 lands
     * at 540 px.
     */
    private static final float BOARD_WIDTH = 800f;

    /**
     * Shapes per page id, in the order first added, which is the draw order. There is no locking.
     * Commands run on the main thread.
     */
    private final Map<Integer, List<DrawItem>> pages = new HashMap<>();
    /**
     * -1 until a page is loaded. clear() sets it back.
     */
    private int currentPid = -1;
    private float pageScrollX;
    private float pageScrollY;
    private Drawable pageDrawable;
    private Drawable pptLoadFailDrawable;

    public enum DisplayMode {
        DEFAULT
    }

    public interface LoadListener {
        void failure(String url, String error);

        void success();
    }

    public WhiteboardView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * DEFAULT is the only mode: the page fits the view width, live and playback alike.
     */
    public void setDisplayMode(DisplayMode mode, boolean isLive) {
    }

    /**
     * The list for a page is created on first use. Ids are compared with equals, so every shape
     * needs a non-null id.
     */
    public void addDrawItem(int pid, DrawItem item) {
        List<DrawItem> items = pages.get(pid);
        if (items == null) {
            items = new ArrayList<>();
            pages.put(pid, items);
        }
        // A command with the id of an earlier shape replaces it in place, e.g. to hide it.
        int i = 0;
        while (i < items.size() && !items.get(i).getId().equals(item.getId())) {
            i++;
        }
        if (i < items.size()) {
            items.set(i, item);
        } else {
            items.add(item);
        }
        invalidate();
    }

    public void addImageItem(int pid, ImageShape image) {
        addDrawItem(pid, image);
    }

    /**
     * Drops the page and every shape.
     */
    public void clear() {
        pages.clear();
        currentPid = -1;
        pageDrawable = null;
        invalidate();
    }

    /**
     * Unlike clear(), this keeps the current page id and its background.
     */
    public void clearAllDraw() {
        pages.clear();
        invalidate();
    }

    public void clearPage() {
        clearPageDraw(currentPid);
    }

    /**
     * The next shape for this pid starts a fresh list, and hasPageCache turns false.
     */
    public void clearPageDraw(int pid) {
        pages.remove(pid);
        invalidate();
    }

    /**
     * A page counts as cached only once a shape was added to it. The list is never created empty.
     */
    public boolean hasPageCache(int pid) {
        return pages.containsKey(pid);
    }

    /**
     * Pids above 10000 are whiteboard pages shown in their color; other pages load the image at
     * path, a URL or a local file.
     */
    public void loadPage(final int pid, final String path, int color, int dealNum, float scrollY, final LoadListener listener) {
        // Set first, so a pending image answer for an earlier page, color pages included, sees the
        // change and is dropped. Horizontal scroll always restarts at 0.
        currentPid = pid;
        this.pageScrollX = 0;
        this.pageScrollY = scrollY;
        if (pid > 10000) {
            setImageDrawable(color);
            listener.success();
            return;
        }

        // Until the answer arrives, the previous drawable stays on screen, and shapes of the new
        // pid already draw over it.
        ImageLoader.loadImage(getContext(), path, WhiteboardConfig.imageLoadOption, new ImageLoader.OnImageLoaderListener() {
            @Override
            public void onLoad(Target target) {
            }

            @Override
            public void onLoadFail(int errorCode, String errorType, String errorDesc, Drawable defDraw) {
                // A late answer for a page that is no longer shown is dropped.
                if (pid != currentPid) {
                    return;
                }
                // If no fail drawable was set this is null, and the page goes blank.
                setPage(pptLoadFailDrawable);
                listener.failure(path, errorType);
            }

            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                // Same rule as on failure: only the page requested last may set its drawable.
                if (pid != currentPid) {
                    return;
                }
                setPage(new BitmapDrawable(getResources(), bitmap));
                listener.success();
            }
        });
    }

    /**
     * Loads the image of a page command ahead of its page turn, into the image cache.
     */
    public void preload(String cmd) {
        PageCmd pageCmd = new PageCmd(cmd);
        // Empty URLs and whiteboard pages (pid above 10000) have no image to fetch.
        if (TextUtils.isEmpty(pageCmd.getUrl()) || pageCmd.getPid() > 10000) {
            return;
        }

        // Only the image cache is filled. Nothing changes on screen and failures are ignored.
        ImageLoader.loadImage(getContext(), pageCmd.getUrl(), WhiteboardConfig.imageLoadOption, new ImageLoader.OnImageLoaderListener() {
            @Override
            public void onLoad(Target target) {
            }

            @Override
            public void onLoadFail(int errorCode, String errorType, String errorDesc, Drawable defDraw) {
            }

            @Override
            public void onLoadSuccess(Bitmap bitmap) {
            }
        });
    }

    /**
     * Scroll offsets are in board units.
     */
    public void scrollPage(float x, float y) {
        // Applied through the draw ratio: scrollY -100 at ratio 1.35 moves the page and its shapes
        // 135 px up.
        pageScrollX = x;
        pageScrollY = y;
        invalidate();
    }

    /**
     * Shows the page as a solid color; -1 is white.
     */
    public void setImageDrawable(int color) {
        setPage(new ColorDrawable(color));
    }

    public void setPPTLoadFailDrawable(Drawable drawable) {
        pptLoadFailDrawable = drawable;
    }

    private void setPage(Drawable drawable) {
        pageDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division. A view of width 0 gives ratio 0 and shows nothing.
        float ratio = getWidth() / BOARD_WIDTH;
        canvas.save();
        // The page and the shapes share this translation, so shapes stay on their image while
        // scrolling.
        canvas.translate(pageScrollX * ratio, pageScrollY * ratio);
        if (pageDrawable != null) {
            // An image keeps its aspect at the view width; a color fills the view.
            int w = pageDrawable.getIntrinsicWidth();
            int h = pageDrawable.getIntrinsicHeight();
            // A 1600x1200 image on a 1080 px view gets 1080x810 (1080 * 1200 / 1600). A
            // ColorDrawable has no intrinsic width, so it takes the view height.
            pageDrawable.setBounds(0, 0, getWidth(), w > 0 ? getWidth() * h / w : getHeight());
            pageDrawable.draw(canvas);
        }
        List<DrawItem> items = pages.get(currentPid);
        if (items != null) {
            for (DrawItem item : items) {
                // A hidden image has no bitmap, so hidden shapes are never drawn.
                if (item.getIsShow()) {
                    // Set on every draw, so a resize rescales every shape.
                    item.setScaleRatio(ratio);
                    item.draw(canvas);
                }
            }
        }
        canvas.restore();
    }
}
