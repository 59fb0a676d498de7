/*
 * Launches the app the way a phone's launcher does and checks, under Robolectric, what MuActivity
 * builds: the stub SDL activity's library log and surface, a splash laid over that surface, hidden
 * system bars, a smaller render buffer on large screens, and a splash that fades once after the
 * game reports its first frame. SpinnerViewTest reuses launch() and content(). The splash test
 * writes config.ini through UiLanguageTest before launching, because the splash text is chosen
 * when the activity is set up.
 */
package org.evvatec.mumain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class MuActivityTest {

    /** Starts the app as a phone's launcher does: from the package's launcher intent. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The launch intent is resolved from the manifest's launcher activity, so the tests follow
        // the manifest rather than naming MuActivity. If no launcher activity is declared, the
        // intent is null and the next call throws NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.evvatec.mumain");
        // The controller comes back unstarted, so each caller picks how far to drive it. setup()
        // runs through resume, while create() stops after onCreate. asSubclass throws
        // ClassCastException if the launcher class is not an Activity.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static ViewGroup content(Activity activity) {
        // Child 0 of this frame is the surface that SDLActivity.onCreate sets as content view, and
        // child 1 is the splash placed over it.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void launcherIntentStartsTheGame() throws Exception {
        Activity activity = launch().setup().get();

        assertTrue(activity instanceof MuActivity);
        assertNull(activity.getActionBar());
        // The SDL log lines are joined with ", " in the order they were logged, which is the order
        // getLibraries returns. orElse("") turns an empty log into a plain mismatch instead of an
        // exception.
        assertEquals("would load libc++_shared.so, would load libSDL3.so, would load libmain.so",
                ShadowLog.getLogsForTag("SDL").stream().map(log -> log.msg)
                        .reduce((a, b) -> a + ", " + b).orElse(""));
        assertTrue(content(activity).getChildAt(0) instanceof SurfaceView);
        // Exactly two children, the surface and the splash, so the splash has not been removed
        // yet.
        assertEquals(2, content(activity).getChildCount());
        assertSame(activity, SDLActivity.mSingleton);
        assertTrue(MuActivity.isGameRunning());
    }

    private static boolean barsShown(Window window) {
        // Bars count as shown if any system-bar bit is still requested, so this is false only when
        // both status and navigation bars are requested hidden.
        return (window.getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.systemBars()) != 0;
    }

    @Test
    public void systemBarsAreHiddenOnCreateAndWhenFocusReturns() throws Exception {
        // Only create() runs, so the bars must be hidden from onCreate itself and not from a later
        // lifecycle step.
        Activity activity = launch().create().get();
        Window window = activity.getWindow();
        assertFalse(barsShown(window));
        assertFalse(window.decorFitsSystemWindows());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                window.getAttributes().layoutInDisplayCutoutMode);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                window.getInsetsController().getSystemBarsBehavior());

        // Showing the bars stands in for the user swiping them back. Regaining focus must then
        // hide them again.
        window.getInsetsController().show(WindowInsets.Type.systemBars());
        assertTrue(barsShown(window));
        activity.onWindowFocusChanged(true);
        assertFalse(barsShown(window));
    }

    @Test
    public void splashCoversTheSurfaceInTheUiLanguage() throws Exception {
        UiLanguageTest.writeConfig("[UI]\nLocale=vi\n");
        ViewGroup content = content(launch().setup().get());
        // The splash nests a centre group holding a title TextView, the spinner and a status
        // TextView, in that order.
        ViewGroup splash = (ViewGroup) content.getChildAt(1);
        ViewGroup center = (ViewGroup) splash.getChildAt(0);

        assertTrue(center.getChildAt(0) instanceof TextView);
        assertTrue(center.getChildAt(1) instanceof SpinnerView);
        assertEquals("Đang khởi động game\u2026", ((TextView) center.getChildAt(2)).getText().toString());
        // Touch events go to children in reverse drawing order, so the splash on top gets this
        // ACTION_DOWN at (10, 10) before the surface does.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(content.dispatchTouchEvent(touch));
    }

    /** Robolectric's holder drops setFixedSize; this one keeps it. */
    @Implements(SurfaceView.class)
    public static class ShadowFixedSizeSurfaceView extends ShadowSurfaceView {
        /**
         * This stays null until setFixedSize is called, so a null value means the activity never
         * resized the buffer.
         */
        int[] fixedSize;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public void setFixedSize(int width, int height) {
                fixedSize = new int[]{width, height};
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // The same holder is returned on every call, so the size it records is still there
            // when the test reads it.
            return holder;
        }
    }

    private static int[] fixedSize() throws Exception {
        View surface = content(launch().setup().get()).getChildAt(0);
        // This cast works only when the test's @Config installs this shadow.
        return ((ShadowFixedSizeSurfaceView) Shadow.extract(surface)).fixedSize;
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-xxhdpi", shadows = ShadowFixedSizeSurfaceView.class)
    public void largeScreensRenderTo720Lines() throws Exception {
        // xxhdpi is 3 px per dp, so the screen is 2400×1080 px. Scaling 1080 lines down to 720 is
        // a factor of 2/3, which makes the width 2400 × 2/3 = 1600.
        assertArrayEquals(new int[]{1600, 720}, fixedSize());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi", shadows = ShadowFixedSizeSurfaceView.class)
    public void screensOf720LinesKeepTheirBuffer() throws Exception {
        // xhdpi is 2 px per dp, so the screen is 1280×720 px. It already has 720 lines, and
        // setFixedSize is never called.
        assertNull(fixedSize());
    }

    /** Lets the clock run on, a frame at a time. */
    private static void pass(int millis) {
        // The clock moves in 10 ms steps, so a millis value that is not a multiple of 10 rounds
        // up; pass(15) idles 20 ms.
        for (int time = 0; time < millis; time += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void firstFrameFadesTheSplashOutOnce() throws Exception {
        // Frames follow the clock, so the 300 ms fade takes 300 ms.
        ShadowChoreographer.setPaused(true);
        MuActivity activity = (MuActivity) launch().setup().get();
        ViewGroup content = content(activity);
        View splash = content.getChildAt(1);

        // The call is made off the main thread, as the game's own thread would make it, and join()
        // ensures it has returned before the clock moves on. The fade has to be posted to the UI
        // thread, because it only runs during pass().
        Thread game = new Thread(activity::onGameFirstFrame);
        game.start();
        game.join();
        // 150 ms into the 300 ms fade, the splash is partly transparent but still attached.
        pass(150);
        assertTrue(splash.getAlpha() < 1f);
        assertSame(content, splash.getParent());
        // A second call must not start the fade again.
        activity.onGameFirstFrame();
        // The total time is now 400 ms. If the second call had restarted the fade at 150 ms, it
        // would end at 450 ms and the splash would still be attached here.
        pass(250);
        assertNull(splash.getParent());
        // Once the fade ends, the splash is removed and only the surface is left.
        assertEquals(1, content.getChildCount());
    }
}
