/*
 * Runs the native game inside an SDL activity, keeps the window full screen, caps the rendering
 * resolution, and covers the surface with a splash until the game reports its first frame. In
 * onCreate, the base class builds the SDL surface first. Then the system bars are hidden, the
 * splash is added on top, and the surface buffer is shrunk on high-resolution displays. mSplash
 * holds the splash from showSplash until onGameFirstFrame fades it out and detaches it, which also
 * ends the spinner's redraw loop.
 */
package org.evvatec.mumain;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.libsdl.app.SDLActivity;

public class MuActivity extends SDLActivity {

    /**
     * Upper limit, in pixels, for the shorter side of the surface buffer; larger displays render
     * at this height and are scaled up.
     */
    private static final int MAX_SHORT_SIDE = 720;
    /**
     * Splash root while it is shown; set in showSplash and cleared by onGameFirstFrame on the UI
     * thread.
     */
    private View mSplash;

    /**
     * True once SDL has an active game singleton, i.e. the native game has
     * been (or is being) started.
     */
    static boolean isGameRunning() {
        return SDLActivity.mSingleton != null;
    }

    @Override
    protected String[] getLibraries() {
        // SDLActivity loads these in order, so the C++ runtime and SDL are loaded before the game
        // library that links against them.
        return new String[]{"c++_shared", "SDL3", "main"};
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can come back after a swipe or while another window has focus, so they are
        // hidden again each time focus returns.
        if (hasFocus) {
            hideSystemBars();
        }
    }

    private void hideSystemBars() {
        Window window = getWindow();
        window.setDecorFitsSystemWindows(false);
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Lets the content extend into a display cutout on the short edges, so the game covers the
        // whole screen.
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attrs);

        WindowInsetsController ctrl = window.getInsetsController();
        if (ctrl != null) {
            ctrl.hide(WindowInsets.Type.systemBars());
            // A swipe from the edge shows the bars only temporarily; they hide again on their own.
            ctrl.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSystemBars();
        showSplash();

        if (mSurface != null) {
            Rect bounds = getWindowManager().getMaximumWindowMetrics().getBounds();
            int longSide = Math.max(bounds.width(), bounds.height());
            int shortSide = Math.min(bounds.width(), bounds.height());
            if (shortSide > MAX_SHORT_SIDE) {
                // Keeps the aspect ratio: for a 2400x1080 display, 2400*720/1080 gives a 1600x720
                // buffer, and float math avoids integer truncation before rounding. Displays whose
                // short side is 720 or less keep their native size.
                int targetLong = Math.round((float)longSide * MAX_SHORT_SIDE / shortSide);
                mSurface.getHolder().setFixedSize(targetLong, MAX_SHORT_SIDE);

                ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
                if (lp != null) {
                    // The view still fills the window, so the smaller buffer is scaled up to the
                    // full screen.
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mSurface.setLayoutParams(lp);
                }
            }
        }
    }

    private void showSplash() {
        // Converts the dp values below to pixels; for example, 40 dp at density 2.75 is 110 px.
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.rgb(24, 18, 12), Color.rgb(6, 5, 4)}));
        // Touches must not reach the SDL surface underneath until the game is up.
        root.setClickable(true);

        LinearLayout center = new LinearLayout(this);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView title = new TextView(this);
        title.setText("MU ONLINE");
        title.setTextColor(Color.rgb(230, 190, 100));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        title.setTypeface(Typeface.SERIF, Typeface.BOLD);
        title.setLetterSpacing(0.15f);
        title.setShadowLayer(6f * density, 0, 0, Color.rgb(120, 60, 0));
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        center.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        SpinnerView spinner = new SpinnerView(this, Color.rgb(214, 160, 60));
        int spinnerSize = Math.round(40 * density);
        LinearLayout.LayoutParams slp =
                new LinearLayout.LayoutParams(spinnerSize, spinnerSize);
        slp.topMargin = Math.round(22 * density);
        slp.gravity = Gravity.CENTER_HORIZONTAL;
        center.addView(spinner, slp);

        TextView msg = new TextView(this);
        msg.setText(UiLanguage.text(UiLanguage.of(this), "Starting the game\u2026", "Đang khởi động game\u2026"));
        msg.setTextColor(Color.rgb(200, 188, 164));
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        msg.setPadding(0, Math.round(14 * density), 0, 0);
        msg.setGravity(Gravity.CENTER);
        msg.setSingleLine(true);
        center.addView(msg, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        root.addView(center, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // Added after the SDL surface, so it is drawn above it.
        addContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSplash = root;
    }

    /** Fades out and removes the splash; may be called from any thread. */
    public void onGameFirstFrame() {
        runOnUiThread(() -> {
            final View splash = mSplash;
            // mSplash is cleared before the fade starts, so repeated calls find null and do
            // nothing.
            if (splash == null) return;
            mSplash = null;
            // The view is removed only after the 300 ms fade. Removing it detaches the spinner,
            // and its isShown check then stops further redraws.
            splash.animate().alpha(0f).setDuration(300).withEndAction(() -> {
                ViewGroup parent = (ViewGroup) splash.getParent();
                if (parent != null) parent.removeView(splash);
            });
        });
    }
}
