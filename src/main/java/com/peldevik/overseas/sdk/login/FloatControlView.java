/*
 * Shows a draggable dragon icon that floats over the window and opens a menu beside it. The view
 * fills its parent, and an inner container AbsoluteLayout holds the inflated icon layout and, when
 * open, the menu; the container's layout-params x/y place the icon. A touch on the icon drags the
 * container, a tap opens or closes the menu, and a release after a drag docks the icon to the
 * nearer side edge. Each dock starts a five-second timer that swaps the icon for a narrower edge
 * image, and clicking that image docks the full icon again. Screen size is re-read before most
 * placement decisions, and nothing becomes visible unless addToWindow runs with
 * AppSignature.debugEnabled set.
 */
package com.peldevik.overseas.sdk.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.utils.ResUtil;

/**
 * 基于AbsoluteLayout的浮动窗口；</br>
 * 龙图标隐藏/显示切换
 *
 */
public class FloatControlView extends AbsoluteLayout {
    /**
     * Set in init by every constructor, so it holds the most recently constructed view;
     * getInstance returns null before any exists.
     */
    private static FloatControlView instance;

    /**
     * The full icon; its touch listener drives dragging, tapping and docking.
     */
    private ImageView imageView;
    /**
     * The half-hidden edge image that the auto-hide timer shows in place of the icon; its arrow
     * faces away from the docked edge.
     */
    private ImageView hideImgView;
    /**
     * Auto-hide timer started by showhideDragon; a touch down and initControlMenue cancel it.
     */
    private CountDownTimer countDownTimer;

    private int topTitleHeight = 0;
    /**
     * Display size in pixels, refreshed by initWindowWidth; used for drag bounds and for choosing
     * the dock side.
     */
    private int windowWidth = 0;
    private int windowHeight = 0;

    /**
     * Raw point of the last touch down, with Y less topTitleHeight; compared on release to tell a
     * tap from a drag, then reset to 0.
     */
    private int orignalX = 0;
    private int orignalY = 0;
    private int initX = 0;
    private int initY = 0;

    private View controlView;
    private LayoutInflater inflater;

    /**
     * Holds controlView and the open menu; its layout-params x/y are the icon's place in this
     * view.
     */
    private AbsoluteLayout container;
    /**
     * Usually the container's own params object; showhideDragon swaps in a new one, and the timer
     * later edits whatever object this field holds when it fires.
     */
    AbsoluteLayout.LayoutParams layoutParams;

    /**
     * Null after removeMenu, so the next tap builds a new menu.
     */
    private ControllerMenu menue;

    public FloatControlView(Context context) {
        super(context);
        init();
    }

    public FloatControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public FloatControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public FloatControlView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public static FloatControlView getInstance() {
        return instance;
    }

    /**
     * Steps run in order: the container must exist before initDragonControl adds the icon to it.
     */
    private void init() {
        instance = this;
        // Starts invisible; only addToWindow makes it visible.
        setVisibility(View.INVISIBLE);
        inflater = LayoutInflater.from(getContext());
        initWindowWidth();
        container = new AbsoluteLayout(getContext());
        // Wrap-content container at (0,0) until addToWindow or a drag moves it.
        layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
        container.setLayoutParams(layoutParams);
        addView(container);
        initDragonControl();
        initControlMenue();
    }

    /**
     * Cancelling the timer keeps the icon from collapsing while the menu is open; the new menu
     * stays invisible until the tap handler adds it to the container.
     */
    private void initControlMenue() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        menue = new ControllerMenu(this, null);
        menue.setVisibility(View.INVISIBLE);
    }

    private void initDragonControl() {
        // Inflated with no parent; it gets its layout params when added to the container at the
        // end of this method.
        controlView = inflater.inflate(ResUtil.getLayoutId(getContext(), "cmge_dragon_controller"), null);
        controlView.setVisibility(View.VISIBLE);

        int[] location = new int[2];
        controlView.getLocationInWindow(location);

        // Read here before controlView is attached, where it is 0; each touch down reads it again
        // from this view's place on the screen. Touch handling and moveViewByLayout subtract it
        // from every raw Y.
        topTitleHeight = location[1];

        imageView = (ImageView) controlView.findViewById(ResUtil.getId(getContext(), "cmge_dragon_icon"));
        imageView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "cmge_dragon_img"));
        imageView.setVisibility(View.VISIBLE);

        hideImgView = (ImageView) controlView.findViewById(ResUtil.getId(getContext(), "cmge_dragon_icon_hide"));
        hideImgView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "cmge_dragon_img_hide_right"));
        // Starts with the right-facing image, which matches a dock on the left.
        hideImgView.setVisibility((View.INVISIBLE));
        hideImgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                int[] location = new int[2];
                controlView.getLocationInWindow(location);
                imageView.setVisibility(View.VISIBLE);
                hideImgView.setVisibility(View.INVISIBLE);
                // The hide image is made invisible first, since showhideDragon returns at once
                // while it is visible; the call re-docks the icon and restarts the timer.
                showhideDragon();

            }
        });

        // Returns true for every event, so the icon receives the whole gesture.
        imageView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) (event.getRawY() - topTitleHeight);

                // Screen size is re-read on each event so bounds and dock side follow display
                // changes.
                initWindowWidth();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // A pending auto-hide is cancelled so the icon cannot collapse in
                        // mid-drag.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // Raw Y less this view's top on the screen is a y in this view, the frame
                        // the container is placed in.
                        int[] onScreen = new int[2];
                        getLocationOnScreen(onScreen);
                        topTitleHeight = onScreen[1];
                        orignalX = (int) event.getRawX();
                        orignalY = (int) (event.getRawY() - topTitleHeight);

                        layoutParams = (AbsoluteLayout.LayoutParams) container.getLayoutParams();

                        Logger.logError("postion is ================> x=" + layoutParams.x + "; y=" + layoutParams.y);

                        break;

                    case MotionEvent.ACTION_MOVE:

                        // While the menu is open, moves are consumed without moving the icon.
                        if (menue != null && menue.getVisibility() == View.VISIBLE) {
                            return true;
                        }
                        // Raw Y is passed; moveViewByLayout subtracts topTitleHeight itself.
                        moveViewByLayout(container, (int) event.getRawX(), (int) event.getRawY());

                        layoutParams = (AbsoluteLayout.LayoutParams) container.getLayoutParams();

                        Logger.logError("postion is ================> x=" + layoutParams.x + "; y=" + layoutParams.y);

                        break;

                    case MotionEvent.ACTION_UP:
                        // a short tap toggles the menu, a drag docks the dragon to an edge
                        if (Math.abs(orignalX - x) < 10 && Math.abs(orignalY - y) < 10) {
                            if (menue == null || (menue != null && menue.getVisibility() != View.VISIBLE)) {
                                initControlMenue();
                                menue.setVisibility(View.VISIBLE);

                                int[] location = new int[2];
                                controlView.getLocationInWindow(location);

                                layoutParams = (AbsoluteLayout.LayoutParams) container.getLayoutParams();

                                // Icon in the left half: the menu is placed right of the icon,
                                // starting at two-thirds of its width, e.g. 60 px for a 90 px
                                // icon.
                                if (location[0] < windowWidth / 2) {

                                    menue.menuLayout.setBackgroundResource(ResUtil.getDrawableId(getContext(), "cmge_dragon_left"));

                                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, layoutParams.height, imageView.getWidth() * 2 / 3, 0);
                                    menue.setLayoutParams(params);
                                    container.addView(menue);

                                } else {

                                    menue.menuLayout.setBackgroundResource(ResUtil.getDrawableId(getContext(), "cmge_dragon_right"));

                                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, layoutParams.height, 0, 0);
                                    container.addView(menue);

                                    // menuWidth is read only after measureMenu, which runs after
                                    // the menu is added.
                                    menue.measureMenu();
                                    params.x = menue.menuWidth - imageView.getWidth() / 3;
                                    params.y = 0;
                                    container.updateViewLayout(controlView, params);

                                    LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
                                    layoutParams.x = windowWidth - menue.menuWidth - imageView.getWidth() * 2 / 3;
                                    container.setLayoutParams(layoutParams);
                                }

                            } else {
                                if (menue != null) {
                                    removeMenu();
                                } else {
                                    moveViewByLayout(container, (int) event.getRawX(), (int) event.getRawY());
                                }

                                showhideDragon();
                            }
                        } else if (menue == null || menue.getVisibility() != View.VISIBLE) {
                            showhideDragon();
                        }

                        layoutParams = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
                        orignalX = 0;
                        orignalY = 0;
                        break;
                }
                return true;

            }
        });
        container.addView(controlView);
    }

    /**
     * 初始化屏幕参数
     */
    private void initWindowWidth() {
        // Uses the default display's metrics rather than this view's size.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay()
                .getMetrics(dm);

        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
    }

    /****
     * 滑动View 或者 ViewGroup
     *
     * @param view
     * @param x
     * @param y
     */
    private void moveViewByLayout(View view, int x, int y) {
        // Moves only if the whole control view, centred on the touch point, fits on screen: with a
        // 120 px wide control and a 1080 px window, x must lie in 60..1020. Otherwise the move is
        // dropped and the icon stays where it was.
        if (x + controlView.getWidth() / 2 <= windowWidth && x - controlView.getWidth() / 2 >= 0
                && y + controlView.getHeight() / 2 <= windowHeight && y - controlView.getHeight() / 2 >= 0) {
            // Right half uses the left-facing hide image, as at the right dock.
            if (x > windowWidth / 2) {
                hideImgView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "cmge_dragon_img_hide_left"));
            } else {
                hideImgView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "cmge_dragon_img_hide_right"));
            }

            container.invalidate();

            // Top-left that puts the touch point at the control's centre; Y is shifted by
            // topTitleHeight into this view's frame.
            final int l = x - controlView.getWidth() / 2, t = y - topTitleHeight - controlView.getHeight() / 2;
            final int r = l + view.getWidth(), b = t +  view.getHeight();

            // Writes into the shared layoutParams field, which the touch handler last read from
            // the container.
            layoutParams.x = l;
            layoutParams.y = t;
            view.setLayoutParams(layoutParams);
        }
    }

    /****
     * 滑动View 或者 ViewGroup
     *
     * @param view
     * @param x
     * @param y
     */
    private void moveViewByLayout(View view, int x, int y, int padding) {
        // Centres the icon on the point and sets the view's bounds directly with layout, widening
        // right and bottom by padding; layout params are left alone.
        final int l = x - imageView.getWidth() / 2, t = y - topTitleHeight  - imageView.getHeight() / 2;
        view.layout(l, t, l + view.getWidth() + padding, t + view.getHeight() + padding);

    }

    private void showhideDragon() {
        // While collapsed, only a click on the hide image (which hides it first) can dock the icon
        // again.
        if (hideImgView != null && hideImgView.getVisibility() == View.VISIBLE) {
            return;
        }

        controlView.setVisibility(View.VISIBLE);

        imageView.setVisibility(View.VISIBLE);

        // The container's place in this view as last set (addToWindow, a drag), even before it is
        // laid out there.
        LayoutParams current = (LayoutParams) container.getLayoutParams();
        final int y = current.y;  // top Y

        initWindowWidth();

        final int x;

        // The dock side comes from the container's x. The right edge gives x = windowWidth -
        // icon width.
        if (current.x > windowWidth / 2) { // 停靠到右边
            x = windowWidth - imageView.getWidth();
            hideImgView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "cmge_dragon_img_hide_left"));
        } else { // 停靠到左边
            x = 0;
            hideImgView.setBackgroundResource(ResUtil.getDrawableId(getContext(), "cmge_dragon_img_hide_right"));
        }
        // New params keep the previous height; updateViewLayout then makes them the container's
        // params.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, layoutParams.height, x, y);

        Logger.logError("postion is ================> x=" + layoutParams.x + "; y=" + layoutParams.y);
        updateViewLayout(container, layoutParams);

        /* 自动消失*/

        countDownTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                // On finish the icon collapses to the hide image at the same edge; x is the value
                // captured at dock time.
                hideImgView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                int xx = 0;
                if (x > windowWidth / 2) {
                    // The narrower image is kept flush right, e.g. 1080 - 40 = 1040 for a 40 px
                    // image.
                    xx = windowWidth - hideImgView.getWidth();
                } else {
                    xx = 0;
                }
                layoutParams.x = xx;
                layoutParams.y = y;
                container.setLayoutParams(layoutParams);
                Logger.logError("postion is ================> x=" + layoutParams.x + "; y=" + layoutParams.y);
                container.invalidate();
            }
        };

        countDownTimer.start();

    }

    /**
     * Places the container at (x, y) in this view, then shows it only when debugEnabled is set.
     */
    public void addToWindow(int x, int y) {

        layoutParams = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;
        container.setLayoutParams(layoutParams);

        container.invalidate();

        Logger.logError("postion is ================> x=" + layoutParams.x + "; y=" + layoutParams.y);

        initWindowWidth();

        if (instance != null && AppSignature.debugEnabled) {

            // On the first show, a pending timer is cancelled and the icon is docked, which starts
            // a new timer.
            if (instance.getVisibility() != View.VISIBLE) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                if (imageView.getVisibility() == View.VISIBLE) {
                    showhideDragon();
                }
            }
            instance.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Screen size is refreshed on every draw pass.
        initWindowWidth();

        super.dispatchDraw(canvas);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onAttachedToWindow() {

        // Screen size is read before the view is attached.
        initWindowWidth();

        super.onAttachedToWindow();
    }

    /**
     * Closes any open menu before hiding the view with GONE.
     */
    public void removeFromWindow() {
        if (instance != null) {
            if (menue != null) {
                removeMenu();
            }
            instance.setVisibility(View.GONE);
        }
    }

    public void removeMenu() {
        if (menue != null && container != null) {
            int[] location = new int[2];
            // Dock side is read from the icon's screen x before the icon is moved back to (0,0) in
            // the container.
            controlView.getLocationOnScreen(location);
            // Right half docks flush right: 1080 - 90 = 990 for a 90 px icon; otherwise 0.
            final int x = location[0] > windowWidth / 2 ? windowWidth - imageView.getWidth() : 0;
            menue.setVisibility(View.GONE);
            container.removeView(menue);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, layoutParams.height, 0, 0);
            container.updateViewLayout(controlView, params);
            // Changes only x on the container's own params, so the vertical place is kept.
            LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
            layoutParams.x = x;
            container.setLayoutParams(layoutParams);
            menue = null;
        }
    }

}
