/*
 * Shows a caller-supplied ad View full screen in a translucent Dialog. The View sits in a colored
 * container inside a root RelativeLayout, with an optional close button placed according to the
 * configured style. All sizes, colors, timings and listeners are read from the InterstitialConfig
 * passed to the constructor. showDialog builds the layout, creates the Dialog and queues delayed
 * messages on a main-looper Handler; those messages later reveal the close button, auto-dismiss
 * the Dialog, or re-enable cancelling once the minimum display time passes. Every dismissal
 * detaches the ad View and notifies the dismiss and ad listeners.
 */
package ads.interstitial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import ads.util.CommonUtils;
import ads.util.DensityUtils;
import ads.util.FileNameUtils;
import ads.util.Logger;
import ads.util.ScreenUtils;

/**
 * @ClassName: InterstitialDialog
 * @Description: 插屏对话框
 */
public class InterstitialDialog {
    /**
     * Shared by all instances; used for exceptions from dismiss, the parent-check error and
     * handler events.
     */
    static Logger logger = new Logger(InterstitialDialog.class.getSimpleName());

    /**
     * 广告容器的View id，关闭按钮据此对齐
     */
    private static final int CONTAINER_ID = 1232;

    // Handler消息类型
    private static final int MESSAGE_SHOW_CLOSE = 0;
    /**
     * handleMessage switches on these codes, so they must stay distinct.
     */
    private static final int MESSAGE_AUTO_HIDE = 1;
    private static final int MESSAGE_MIN_TIME_REACHED = 2;

    /**
     * 用于显示插屏的Dialog
     */
    Dialog dialog;
    /**
     * Held by reference and read at each layout step and handler event, not only at construction.
     */
    InterstitialConfig config;

    /**
     * Package-private, so instances are created only from within ads.interstitial.
     */
    InterstitialDialog(InterstitialConfig config) {
        this.config = config;
    }

    /**
     * 关闭插屏广告界面
     */
    public void dismissDialog() {
        // Does nothing when showDialog was never called or the Dialog is already gone; a failing
        // dismiss is logged rather than rethrown.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                logger.logException(e);
            }
        }
    }

    /**
     * 渲染整个结构到插屏上
     *
     * @param view 广告View
     */
    public void showDialog(final View view) {
        // The View must not already have a parent; otherwise only an error is logged and nothing
        // is shown. The dismiss listener removes it from the container, which lets the same View
        // be shown again later.
        if (view != null && view.getParent() == null) {
            // 创建Root和广告容器
            RelativeLayout rootLayout = createLayout(config.hasBackgroundColor ? Integer.valueOf(config.backgroundColor) : null);
            RelativeLayout adContainer = createLayout(Integer.valueOf(config.adBackgroundColor));
            // This id lets the close-button params anchor to the container with ALIGN_TOP,
            // ALIGN_LEFT and ALIGN_RIGHT.
            adContainer.setId(CONTAINER_ID);
            adContainer.addView(view, createCenteredParams());
            rootLayout.addView(adContainer, createPositionParams(config.closeButtonStyle));
            // 创建关闭按钮
            if (config.showCloseButton) {
                // Added after the container, so the button is drawn above the ad.
                rootLayout.addView(createCloseButton(config.closeButtonStyle), createCloseParams(config.closeButtonStyle));
            }
            dialog = createDialog(view);
            dialog.addContentView(rootLayout, createFullScreenParams());
            // The auto-close delay is counted from this point, just before show is called.
            if (config.autoClose) {
                Message msg = new Message();
                msg.what = MESSAGE_AUTO_HIDE;
                handler.sendMessageDelayed(msg, config.autoCloseDelay);
            }
            dialog.setContentView(rootLayout);
            dialog.show();
            // 通知广告状态
            if (config.adListener != null) {
                // onShown is called right after show returns, on the caller's thread.
                config.adListener.onShown();
            }
        } else {
            logger.logError("\u9700\u8981\u5f39\u51fa\u663e\u793a\u7684View\u5df2\u7ecf\u88ab\u52a0\u8f7d\u5176\u4ed6ViewGroup\u4e2d\uff0c\u9700\u8981remove\u4e4b\u540e\u663e\u793a\u3002");
        }
    }

    /**
     * @Description: 计算出的宽高是否都小于广告与关闭按钮尺寸之和
     */
    final boolean fitsInside() {
        // Example: ad width 300, button width 40 and horizontal offset 280 give a computed width
        // of 320, and 320 < 340. Both width and height must pass strictly.
        int theWidth = computeWidth();
        int theHeight = computeHeight();
        return theWidth < config.closeButtonWidth + config.adWidth && theHeight < config.closeButtonHeight + config.adHeight;
    }

    /**
     * @Description: 计算出的宽高是否都小于屏幕尺寸
     */
    final boolean fitsScreen() {
        // True only when both computed dimensions are strictly smaller than the ScreenUtils screen
        // size.
        int theWidth = computeWidth();
        int theHeight = computeHeight();
        int accessibleWidth = ScreenUtils.getScreenWidth(config.context);
        int accessibleHeight = ScreenUtils.getScreenHeight(config.context);
        return accessibleHeight > theHeight && accessibleWidth > theWidth;
    }

    private RelativeLayout createLayout(Integer bgColor) {
        RelativeLayout layout = new RelativeLayout(config.context);
        if (bgColor != null) {
            layout.setBackgroundColor(bgColor);
        }
        return layout;
    }

    private RelativeLayout.LayoutParams createCenteredParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.adWidth, config.adHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    private RelativeLayout.LayoutParams createPositionParams(String alignment) {
        // A non-triangle style with a visible close button places the ad top-centered with a
        // computed margin. Every other case uses the alignment flags.
        if (!"triangle".equals(alignment) && config.showCloseButton) {
            return createTopCenterParams();
        } else {
            return createAlignedParams();
        }
    }

    private RelativeLayout.LayoutParams createTopCenterParams() {
        RelativeLayout.LayoutParams params = createBaseParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = computeTopMargin();
        return params;
    }

    private RelativeLayout.LayoutParams createAlignedParams() {
        RelativeLayout.LayoutParams params = createBaseParams();
        // With no flags set, the ad is centered. Each flag adds its own rule, so flags can
        // combine, for example left and top for the top-left corner.
        if (!config.alignLeft && !config.alignTop && !config.alignRight && !config.alignBottom) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        if (config.alignLeft) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        if (config.alignRight) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        if (config.alignTop) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        if (config.alignBottom) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        return params;
    }

    private RelativeLayout.LayoutParams createBaseParams() {
        int padding = 0;
        if (config.hasPadding) {
            // Adds 5dp on each side. At density 2 that is 10px per side, so 20px is added to the
            // width and to the height.
            padding = dpToPx(5) * 2;
        }
        // MATCH_PARENT (-1) is kept unchanged, because adding padding to it would produce a bogus
        // size.
        int width = (config.adWidth == RelativeLayout.LayoutParams.MATCH_PARENT) ? RelativeLayout.LayoutParams.MATCH_PARENT : config.adWidth + padding;
        int height = (config.adHeight == RelativeLayout.LayoutParams.MATCH_PARENT) ? RelativeLayout.LayoutParams.MATCH_PARENT : config.adHeight + padding;
        return new RelativeLayout.LayoutParams(width, height);
    }

    private int computeTopMargin() {
        int computedHeight = computeHeight();
        // The vertical margin is half of the extra height the close button adds to the ad.
        int marginTop = (computedHeight - config.adHeight) / 2;
        int screenHeight = ScreenUtils.getScreenHeight(config.context);
        // Centers the ad plus the button's extent on screen. Example: ad height 400, button height
        // 40, screen height 1000. With offset -20, the computed height is 420, half the extra is
        // 10, and the result is 300+10=310, which pushes the ad down below the button. With offset
        // 380, the computed height is still 420, and the result is 300-10=290.
        return (config.closeButtonOffset[1] < 0) ? (marginTop + (screenHeight - config.adHeight) / 2) : ((screenHeight - config.adHeight) / 2 - marginTop);
    }

    private int computeWidth() {
        if (config.showCloseButton) {
            // Offset index 0 is horizontal and index 1 is vertical, matching the leftMargin and
            // topMargin set in createDefaultCloseParams.
            return computeSize(config.adWidth, config.closeButtonWidth, config.closeButtonOffset[0]);
        } else {
            return config.adWidth;
        }
    }

    private int computeHeight() {
        if (config.showCloseButton) {
            return computeSize(config.adHeight, config.closeButtonHeight, config.closeButtonOffset[1]);
        } else {
            return config.adHeight;
        }
    }

    /**
     * 计算广告与偏移后的关闭按钮共同占用的尺寸
     */
    private int computeSize(int dimension, int closeButtonSize, int overlapMargin) {
        // A negative offset puts the button outside the ad's leading edge, so its magnitude is
        // added: 300 with -20 gives 320. Otherwise the button's far edge may extend past the ad:
        // offset 280 plus 40 gives max(320, 300) = 320, while offset 10 gives 300.
        if (overlapMargin < 0) {
            return dimension + Math.abs(overlapMargin);
        } else {
            return Math.max(overlapMargin + closeButtonSize, dimension);
        }
    }

    private int dpToPx(int dp) {
        return DensityUtils.dpToPx(config.context, dp);
    }

    private ImageButton createCloseButton(String alignment) {
        ImageButton closeButton;
        if ("triangle".equals(alignment)) {
            closeButton = createTriangleCloseButton();
        } else {
            closeButton = createDefaultCloseButton();
        }
        // Both button styles start hidden and get the same click-to-dismiss behavior.
        hideCloseButtonUntilDelay(closeButton);
        return closeButton;
    }

    private ImageButton createDefaultCloseButton() {
        final ImageButton button = new ImageButton(config.context);
        setBackgroundImage(button, "dm_btn_close_interstitial.png");
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // Swaps to the pressed image on press and back on release. A cancelled gesture is
                // not handled and keeps the pressed image.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setBackgroundImage(button, "dm_btn_close_interstitial_pressed.png");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setBackgroundImage(button, "dm_btn_close_interstitial.png");
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });
        return button;
    }

    private ImageButton createTriangleCloseButton() {
        ImageButton button = new ImageButton(config.context);
        setBackgroundImage(button, "dm_close.png");
        return button;
    }

    private void hideCloseButtonUntilDelay(final ImageButton closeButton) {
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Reads the dialog field when clicked. The field is assigned after the button is
                // built, but before the Dialog is shown.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        Message message = new Message();
        message.obj = closeButton;
        // The button stays hidden for minDisplayTime even when hasMinDisplayTime is false.
        message.what = MESSAGE_SHOW_CLOSE;
        // MESSAGE_SHOW_CLOSE later makes the button VISIBLE through the handler.
        handler.sendMessageDelayed(message, config.minDisplayTime);
    }

    final void setBackgroundImage(View view, String imageName) {
        // Null views and empty names are ignored, so no drawable is loaded for them.
        if (view == null || CommonUtils.isEmpty(imageName)) {
            return;
        }
        view.setBackgroundDrawable(FileNameUtils.loadDrawable(config.context, imageName));
    }

    private RelativeLayout.LayoutParams createCloseParams(String alignment) {
        if ("triangle".equals(alignment)) {
            return createTriangleCloseParams();
        } else {
            return createDefaultCloseParams();
        }
    }

    private RelativeLayout.LayoutParams createTriangleCloseParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.closeButtonWidth, config.closeButtonHeight);
        // The triangle button sits flush in the container's top-right corner, and configured
        // offsets are ignored.
        params.addRule(RelativeLayout.ALIGN_TOP, CONTAINER_ID);
        params.addRule(RelativeLayout.ALIGN_RIGHT, CONTAINER_ID);
        return params;
    }

    private RelativeLayout.LayoutParams createDefaultCloseParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.closeButtonWidth, config.closeButtonHeight);
        // Offsets apply only when exactly two values are given. With padding, 5 is added to each;
        // without valid offsets, the button sits at the container's top-left corner.
        if (config.closeButtonOffset != null && config.closeButtonOffset.length == 2) {
            int spacing = config.hasPadding ? 5 : 0;
            params.leftMargin = config.closeButtonOffset[0] + spacing;
            params.topMargin = spacing + config.closeButtonOffset[1];
        }
        params.addRule(RelativeLayout.ALIGN_TOP, CONTAINER_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, CONTAINER_ID);
        return params;
    }

    private Dialog createDialog(final View view) {
        // Also stores the new Dialog in the field, which showDialog then assigns again with the
        // same instance.
        dialog = new Dialog(config.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Runs on every dismissal path: dismissDialog, the close button, auto-close, or a cancel
        // once cancelling is allowed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((ViewGroup) view.getParent()).removeAllViews();
                if (config.dismissListener != null) {
                    config.dismissListener.onDismissed();
                }
                if (config.adListener != null) {
                    config.adListener.onClosed();
                }
            }
        });

        // setCancelable only governs back-key and outside-touch cancelling. The close button and
        // auto-close call dismiss directly and can still close the Dialog earlier.
        if (config.hasMinDisplayTime) {
            // Back and outside-touch cancel stay off until MESSAGE_MIN_TIME_REACHED turns them
            // back on.
            dialog.setCancelable(false);
            Message message = new Message();
            message.what = MESSAGE_MIN_TIME_REACHED;
            handler.sendMessageDelayed(message, config.minDisplayTime);
        }
        return dialog;
    }

    private RelativeLayout.LayoutParams createFullScreenParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Bound to the main looper, so these handlers run on the UI thread. Queued messages are not
     * removed on dismissal; AUTO_HIDE checks isShowing before dismissing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_CLOSE:
                    // The target button travels in obj, set in hideCloseButtonUntilDelay.
                    ImageButton closeButton = (ImageButton) msg.obj;
                    closeButton.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_AUTO_HIDE:
                    logger.logInfo("Arrival auto-off time");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case MESSAGE_MIN_TIME_REACHED:
                    logger.logInfo("the time of ad to reach the minimum");
                    // Back and outside touches now cancel the Dialog, which triggers the same
                    // dismiss listener.
                    dialog.setCancelable(true);
                    if (config.adListener != null) {
                        config.adListener.onMinTimeReached();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
