/*
 * Shows a draggable floating icon as one overlay window and opens ControllerMenu as a second
 * window beside it. getInstance keeps a single view; showDragon attaches it through addToWindow
 * once an account is cached, and detachFromWindow takes both windows away. Touches under 10 px of
 * movement count as taps, which toggle the menu or restore a hidden icon; longer drags move the
 * window and on release snap it to a side edge. After five idle seconds a timer swaps the icon for
 * an edge image, and an optional accelerometer listener toggles visibility on a shake. The icon's
 * layoutParams are shared state: showMenu may move the icon so the menu fits, and the timer, drag
 * and snap code all write the same object.
 */
package com.peldevik.overseas.sdk.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.ScreenUtils;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class DragonControllerView extends FrameLayout {
    /**
     * Created by the first getInstance call and then reused; a context passed in later is ignored.
     */
    private static DragonControllerView instance;

    /**
     * Icon size in dp, converted to pixels wherever edge and menu positions are worked out.
     */
    private int iconWidthDp = 40, iconHeightDp = 40;
    /**
     * Raw touch positions in pixels, with y taken minus the status bar height; screenWidth and
     * screenHeight hold the last size read by updateScreenSize.
     */
    private int downRawX, downRawY, currentRawX, currentRawY, screenWidth,
            screenHeight;
    private int statusBarHeight = 0; // statusBar高度动态获取
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Finger position inside the view at ACTION_DOWN, so the grabbed point stays under the finger
     * while moving; reset to zero on ACTION_UP.
     */
    private int touchOffsetX = 0, touchOffsetY = 0;
    /**
     * Separate from the static ControllerMenu.menuShowing, which the shake listener reads instead.
     */
    private boolean menuShowing = false;
    WindowManager windowManager;
    ControllerMenu controllerMenu;
    /**
     * True from addToWindow until removeViews; showDragon attaches only while it is false.
     */
    private boolean attached = false;
    /**
     * Only the most recent timer is kept, and ACTION_DOWN cancels that one.
     */
    private CountDownTimer hideTimer;
    /**
     * Cleared between ACTION_DOWN and ACTION_UP, so a timer that finishes mid-touch does not hide
     * the icon.
     */
    private boolean dragEnabled = true;
    /**
     * True while the edge image replaces the icon; moves are then ignored, and a tap restores the
     * icon.
     */
    private boolean iconHidden = false;
    Context context;
    FrameLayout controllerLayout;
    ImageView iconView;
    ImageView hideIconView;//隐藏时隐藏在两边
    /**
     * Time in milliseconds of the last accepted shake; static, so it outlives any one listener
     * call.
     */
    static long lastShakeTime;

    /**
     * Read only in showDragon at attach time, so changing it later neither adds nor removes the
     * sensor listener.
     */
    private static boolean shakeEnabled;
    private SensorManager sensorManager;


    /**
     * Private, so getInstance is the only way to get a view; the menu is built here with this view
     * as its owner.
     */
    private DragonControllerView(Context context) {
        super(context);

        this.context = context;

        Logger.logMessage("DragonControllerView is Created.");

        // 获取WindowManager服务
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams(全局变量）相关参数
        layoutParams = new WindowManager.LayoutParams();
        // Integer.MIN_VALUE means no position yet. addToWindow takes the caller's x and y only
        // while these still hold it, so a re-add keeps the last position.
        layoutParams.x = Integer.MIN_VALUE;
        layoutParams.y = Integer.MIN_VALUE;

        // ControllerMenu measures itself in its constructor, so menuWidth is ready before the
        // first showMenu.
        controllerMenu = new ControllerMenu(this, windowManager);
        Logger.logMessage("ControllerMenu instance is Created.");

        initView();
    }

    /**
     * Synchronized so that concurrent first calls still create only one view.
     */
    public static synchronized DragonControllerView getInstance(Context context) {
        if (instance == null) {
            instance = new DragonControllerView(context);
        }
        return instance;
    }

    /**
     * 更新屏幕信息
     */
    private void updateScreenSize() {
        // Pixel size of the default display, which changes with rotation.
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private void initView() {
        // Screen size is read here, in showMenu and when a drag ends. Edge snapping and the hide
        // timer use the last value read.
        updateScreenSize();

        // The icon and the edge image both live in this inflated layout; their starting visibility
        // comes from the layout.
        controllerLayout = (FrameLayout) LayoutInflater.from(getContext())
                .inflate(ResUtil.getLayoutId(context, "cmge_dragon_controller"), null);

        iconView = (ImageView) controllerLayout.findViewById(ResUtil.getId(
                context, "cmge_dragon_icon"));

        hideIconView = (ImageView) controllerLayout.findViewById(ResUtil.getId(
                context, "cmge_dragon_icon_hide"));

        LayoutParams controllerLParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(controllerLayout, controllerLParams);
    }

    /**
     * Starts a five-second countdown that acts only when it ends; the one-second ticks do nothing.
     * No timer starts while the menu is showing.
     */
    private void startHideTimer() {
        if (!menuShowing) {
            hideTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onFinish() {
                    try {
                        // Skipped while a touch is in progress, while the icon is not attached or
                        // while the menu is open.
                        if (!dragEnabled || (!attached) || (menuShowing)) {
                            return;
                        }
                        iconHidden = true;

                        iconView.setVisibility(View.GONE);
                        hideIconView.setVisibility(View.VISIBLE);
                        // The screen half decides the edge: on a 1080 px screen, an icon at x 900
                        // is past 540, so it goes to x 1080 with the left-facing image, while x
                        // 300 goes to 0 with the right-facing one.
                        if (layoutParams.x > screenWidth / 2) {
                            hideIconView.setBackgroundResource(ResUtil
                                    .getDrawableId(context,
                                            "cmge_dragon_img_hide_left"));
                            layoutParams.x = screenWidth;
                        } else {
                            hideIconView.setBackgroundResource(ResUtil
                                    .getDrawableId(context,
                                            "cmge_dragon_img_hide_right"));
                            layoutParams.x = 0;
                        }
                        windowManager.updateViewLayout(
                                DragonControllerView.this, layoutParams);
                    } catch (Exception e) {
                        // Any failure while updating detaches the icon and its menu.
                        e.printStackTrace();
                        detachFromWindow();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            hideTimer.start();
        }
    }

    public static void setIsshake(boolean shake) {
        shakeEnabled = shake;
    }

    /**
     * Hides the menu window first, then removes the icon window; a failing removeView is ignored,
     * and attached is cleared either way.
     */
    public void removeViews() {
        if (menuShowing) {
            Logger.logMessage("removeControllerView()- now remove menu");

            controllerMenu.hide();

            menuShowing = false;

        }

        if (attached) {
            Logger.logMessage("removeControllerView()- now remove dragon");
            try {
                windowManager.removeView(DragonControllerView.this);
            } catch (Exception e) {
            }
            attached = false;
        }
    }

    /**
     * Configures the shared params and adds the icon window; x and y are used only while the
     * stored position is still unset.
     */
    public void addToWindow(int x, int y) {
        Logger.logMessage("DragonControllerView - addToWindow(" + x + "," + y
                + ") called");

        WindowManager.LayoutParams layoutParams = getWMParams();

        // 设置window type
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        Logger.logMessage("DragonControllerView - 1");

        if (Build.VERSION.SDK_INT >= 28) {
            // From API 28 the window may extend into a display cutout on the short edges.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // Same window type choice as ControllerMenu.show, so the icon and its menu get
            // matching types.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 25 && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable and not touch modal, so the app below keeps key input and touches outside
        // the icon pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        Logger.logMessage("DragonControllerView - 2");
        // 调整悬浮窗口至左上角
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;

        Logger.logMessage("DragonControllerView - 3");

        // 以屏幕左上角为原点，设置x,y初始值
        if (layoutParams.x == Integer.MIN_VALUE)
            layoutParams.x = x;
        if (layoutParams.y == Integer.MIN_VALUE)
            layoutParams.y = y;

        Logger.logMessage("DragonControllerView - 4");
        try {
            windowManager.addView(DragonControllerView.this, layoutParams);
            // With the menu set GONE, showMenu runs only to move the icon so a menu would fit.
            // removeViews then hides the menu window, and since attached is still false at that
            // point the icon stays. The menu is made visible again for later showMenu calls.
            controllerMenu.setVisibility(GONE);

            showMenu(context);

            this.removeViews();
            controllerMenu.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the try block; the hide countdown starts next.
        attached = true;

        Logger.logMessage("isExist is now equals to true");

        startHideTimer();
    }

    /**
     * Keeps the grabbed point under the finger: with the finger at raw x 300 and a touch offset of
     * 15, the window x becomes 285.
     */
    public void updatePosition() {
        // 更新浮动窗口位置参数
        layoutParams.x = currentRawX - touchOffsetX; // 相对于屏幕左上角的x坐标
        layoutParams.y = currentRawY - touchOffsetY; // 相对于屏幕左上角的y坐标
        windowManager.updateViewLayout(this, layoutParams); // 刷新悬浮窗控件状态
    }

    //try to attach
    public synchronized void showDragon(int x, int y) {
        // The icon image is reset on every call. Attaching needs a non-empty cached account, a
        // detached view and AppSignature.debugEnabled; without any one of them the call does
        // nothing more.
        iconView.setBackgroundResource(ResUtil.getDrawableId(context,
                "cmge_dragon_img"));
        String account = SessionCache.getAccount(context);
        if (account == null || "".equals(account)) {
            return;
        }
        if (!attached) {
            if (AppSignature.debugEnabled) {
                Logger.logMessage("Dragon is going to be attached to window");

                addToWindow(x, y);
                // The listener is registered at the fastest rate only when shake is enabled at
                // this moment; detachFromWindow unregisters it.
                if (shakeEnabled) {
                    sensorManager = (SensorManager) getContext()
                            .getSystemService(Context.SENSOR_SERVICE);
                    Sensor accelerometerSensor = sensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    boolean flag = sensorManager.registerListener(shakeListener,
                            accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
                    Logger.logMessage("==================" + flag);
                }

            }
        }
    }

    /**
     * Measure the menu, position it beside the dragon and show it in the window.
     */
    protected void showMenu(Context context) {
        // Screen size is read again so the side decision uses the current orientation.
        updateScreenSize();

        WindowManager.LayoutParams params = this.getWMParams();

        int finalY, finalX;

        // 判断本组件当前停靠在左侧还是右侧
        int menuX = 0;
        Logger.logMessage("addMenuView()- 1");
        // Icon on the right half: the menu opens to its left and overlaps 20 percent of the icon
        // width.
        if (params.x > this.getWindow_width() / 2) {
            // 右停靠
            controllerMenu.menuLayout.setBackgroundResource(ResUtil
                    .getDrawableId(this.context, "cmge_dragon_right"));

            controllerMenu.measureMenu();

            // 确定Menu应该出现的X坐标
            if (params.x - (controllerMenu.menuWidth
                    - (int) ((ScreenUtils.dpToPx(getContext(),
                    iconWidthDp)) * 0.2)) < 0) {
                // The menu would start left of 0, so the icon moves right to menuWidth minus 20
                // percent of the icon width, capped so the icon stays on screen, and menuX stays
                // 0.
                params.x = controllerMenu.menuWidth
                        - (int) ((ScreenUtils.dpToPx(getContext(),
                        iconWidthDp)) * 0.2);
                // 边界检测
                if (params.x > this.getWindow_width()
                        - ScreenUtils.dpToPx(getContext(), iconWidthDp)) {
                    params.x = this.getWindow_width()
                            - ScreenUtils.dpToPx(getContext(), iconWidthDp);
                }
            } else {
                // Example with a 120 px icon and a 600 px menu: an icon at 960 gives 960 minus 600
                // plus 24, so the menu starts at 384.
                menuX = params.x - controllerMenu.menuWidth
                        + (int) ((ScreenUtils.dpToPx(getContext(),
                        iconWidthDp)) * 0.2);
            }

        } else {
            // Icon on the left half: the menu starts 70 percent of the icon width to the right of
            // the icon's left edge.
            controllerMenu.menuLayout.setBackgroundResource(ResUtil
                    .getDrawableId(this.context, "cmge_dragon_left"));

            controllerMenu.measureMenu();

            // 确定Menu应该出现的X坐标
            params.x = params.x < 0 ? 0 : params.x;

            // Example: an icon at 0 that is 120 px wide gives menuLeft 84; on a 1080 px screen a
            // 600 px menu may start no later than 480, so menuX becomes 84.
            int menuLeft = params.x
                    + (int) (ScreenUtils.dpToPx(getContext(), iconWidthDp) * 0.7);
            menuX = this.getWindow_width() - controllerMenu.menuWidth;
            // 边界检测
            if (menuLeft > menuX) {
                // Too little room on the right: the icon moves left so the menu ends at the screen
                // edge; if that would put the icon below 0, it sits at 0 and the menu starts at 70
                // percent of the icon width.
                params.x = (this.getWindow_width() - controllerMenu.menuWidth)
                        - (int) ((ScreenUtils.dpToPx(getContext(),
                        iconWidthDp)) * 0.7);
                if (params.x < 0) {
                    params.x = 0;
                    menuX = (int) ((ScreenUtils.dpToPx(getContext(),
                            iconWidthDp)) * 0.7);
                }
            } else {
                menuX = menuLeft;
            }
        }
        Logger.logMessage("addMenuView()- 2");
        finalX = menuX;

        // 确定Menu应该出现的Y坐标
        setWMParams(params);

        // setWMParams has already applied any icon move before the menu window is added. The
        // offset centres the menu strip vertically on the icon; with both at 40 dp it is 0.
        finalY = params.y
                + (ScreenUtils.dpToPx(getContext(), iconHeightDp) - ScreenUtils
                .dpToPx(getContext(), ControllerMenu.menuItemHeight)) / 2;
        Logger.logMessage("addMenuView()- 3");
        controllerMenu.show(finalX, finalY);

        Logger.logMessage("addMenuView()- 4");
        menuShowing = true;
    }

    /**
     * Acts only while attached: unregisters the shake listener if one was registered, then removes
     * menu and icon.
     */
    public synchronized void detachFromWindow() {

        if (attached) {
            Logger.logMessage("Dragon is going to be detached from window");
            if (sensorManager != null) {
                sensorManager.unregisterListener(shakeListener);
            }
            this.removeViews();

        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public WindowManager.LayoutParams getWMParams() {
        return layoutParams;
    }

    public int getWindow_width() {
        return screenWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The visible frame's top is taken as the status bar height and subtracted from every raw
        // y, the base the code uses for layoutParams.y.
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;

        currentRawX = (int) event.getRawX();
        currentRawY = (int) (event.getRawY() - statusBarHeight);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 屏蔽菜单悬浮显示定时器
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                // Blocks the hide timer's action until ACTION_UP.
                dragEnabled = false;
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                downRawX = (int) event.getRawX();
                downRawY = (int) (event.getRawY() - statusBarHeight);
                
                // 获取相对View的坐标，即以此View左上角为原点
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Movement under 10 px on both axes counts as a tap, e.g. down at (100, 200) and
                // up at (106, 195).
                if ((Math.abs(downRawX - currentRawX) < 10)
                        && (Math.abs(downRawY - currentRawY) < 10)) {
                    // 测定为点击事件
                    currentRawX = downRawX;
                    currentRawY = downRawY;
                    if (iconHidden) {
                        // 隐形状态
                        iconView.setVisibility(View.VISIBLE);
                        hideIconView.setVisibility(View.GONE);
                        // The icon comes back at the edge x the timer gave it, 0 or the screen
                        // width.
                        windowManager.updateViewLayout(this, layoutParams);
                        iconHidden = false;
                    } else {
                        if (!menuShowing) {
                            // 显示菜单
                            menuShowing = true;
                            // Pushes the current params before showMenu reads and possibly moves
                            // them.
                            windowManager.updateViewLayout(this, layoutParams);
                            showMenu(this.getContext());
                        } else {
                            // catch touch while menu is already showed.
                            menuShowing = false;
                            controllerMenu.hide();
                        }
                    }
                } else {
                    // 测定为非点击事件
                    if (!menuShowing && !iconHidden) {
                        // Drag release is handled only when the menu is closed and the icon is not
                        // hidden, the same cases in which ACTION_MOVE moved the window.
                        int x, y;
                        x = currentRawX - touchOffsetX;
                        y = currentRawY - touchOffsetY;

                        // The side is chosen by the finger position, not the icon's; y is kept as
                        // dragged. The screen may have turned since the size was last read.
                        updateScreenSize();
                        if (currentRawX < screenWidth / 2) {
                            // 左停靠
                            x = 0; // 相对于屏幕左上角的x坐标
                        } else {
                            // 右停靠
                            x = screenWidth
                                    - ScreenUtils.dpToPx(getContext(),
                                    iconWidthDp);
                        }
                        // A right snap keeps the whole icon on screen: on a 1080 px screen with a
                        // 120 px icon, x becomes 960.
                        layoutParams.x = x; // 相对于屏幕左上角的x坐标
                        layoutParams.y = y; // 相对于屏幕左上角的y坐标
                        windowManager.updateViewLayout(this, layoutParams); // 刷新悬浮窗控件状态
                    }
                }

                // Touch state is cleared and the hide countdown restarts after every release, tap
                // or drag; startHideTimer does nothing if the menu is now open.
                downRawX = 0;
                downRawY = 0;
                touchOffsetX = 0;
                touchOffsetY = 0;

                dragEnabled = true;
                startHideTimer();
                break;

            case MotionEvent.ACTION_MOVE:
                // While the menu is open or the icon is hidden, the window stays put during moves.
                if (menuShowing || iconHidden)
                    break;
                updatePosition();
                break;
        }

        // Every event is consumed, so the gesture stays with this view from down to up.
        return true;
    }

    /**
     * Sets only the local flag; neither window is added or removed.
     */
    public void setShow(boolean flag) {
        this.menuShowing = flag;
    }

    /**
     * Swaps the params object and applies it at once, so the icon must already be in the window.
     */
    public void setWMParams(WindowManager.LayoutParams Params) {
        this.layoutParams = Params;
        windowManager.updateViewLayout(this, layoutParams);
    }


    /**
     * Compares accelerometer samples at most every 500 ms or so and toggles the icon's visibility
     * on a strong enough shake.
     */
    public final SensorEventListener shakeListener = new SensorEventListener() {
        // 定义变量
        long eventTime = 0;
        long prevEventTime = 0; // 记录上次变化的时间
        float prevX = 0; // 前一个时刻三个轴的值
        float prevY = 0;
        float prevZ = 0;
        float shakeDelta = 0; // 记录晃动幅度

        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor sensor = event.sensor;
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0]; // x轴方向的重力加速度，向右为正
                float y = event.values[1]; // y轴方向的重力加速度，向前为正
                float z = event.values[2]; // z轴方向的重力加速度，向上为正

                eventTime = System.currentTimeMillis();
                // 两次记录间隔500毫秒，计算幅度
                Logger.logError("当前时间====curTime:" + eventTime
                        + "+==上次时间：" + prevEventTime
                        + "==上次摇动时间：" + lastShakeTime);
                // Samples arriving within 500 ms of the last kept one are dropped without updating
                // the previous values.
                if (eventTime - prevEventTime > 500) {
                    // 设置晃动幅度，当前值与上次的差值
                    if (prevX == 0 && prevY == 0 && prevZ == 0) {
                        // The first kept sample has no predecessor, so its delta is 0.
                        shakeDelta = 0;
                    } else {
                        // Example: from (0.1, 9.8, 0.2) to (8.0, 2.0, 5.0) gives 7.9 + 7.8 + 4.8 =
                        // 20.5, which passes the threshold of 15.
                        shakeDelta = Math.abs(x - prevX) + Math.abs(y - prevY)
                                + Math.abs(z - prevZ);
                        Logger.logError("晃动幅度====shake:" + shakeDelta);
                    }

                    if (shakeDelta > 15) {// 15为当前感应灵敏度
                        Logger.logError("当前时间====curTime:" + eventTime
                                + "+==上次时间：" + prevEventTime
                                + "==上次摇动时间：" + lastShakeTime);
                        if (eventTime - lastShakeTime > 2000 && !ControllerMenu.menuShowing) {// 2000为两次摇动的时间间隔不低于2秒
                            // 做一些晃动手机的操作
                            if (DragonControllerView.getInstance(getContext()).getVisibility() == View.GONE) {
                                // The window stays attached; only the singleton's visibility flips
                                // between GONE and VISIBLE.
                                DragonControllerView.getInstance(getContext()).setVisibility(View.VISIBLE);
                            } else {
                                DragonControllerView.getInstance(getContext()).setVisibility(View.GONE);
                            }

                            Logger.logError("晃动幅度====shake:" + shakeDelta);
                            Logger.logError("==========摇动===========");

                            // Only accepted shakes update this time, so a rejected shake does not
                            // extend the two-second wait.
                            lastShakeTime = eventTime;
                        }
                    }

                    // 重新给上次赋值
                    prevX = x;
                    // Every kept sample, shake or not, becomes the baseline for the next
                    // comparison.
                    prevY = y;
                    prevZ = z;

                    prevEventTime = eventTime;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

}
