/*
 * A plain stand-in for SDL3's Java activity, written from what MuActivity calls. SDL and the
 * native game are the engine and are not rebuilt here: this activity loads no native library, it
 * only logs, in order, those it would load, then creates the surface the game would draw into.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

public abstract class SDLActivity extends Activity {

    public static SDLActivity mSingleton;
    protected SurfaceView mSurface;

    /** The native libraries to load, in order. */
    protected abstract String[] getLibraries();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSingleton = this;
        for (String library : getLibraries()) {
            Log.i("SDL", "would load lib" + library + ".so");
        }
        mSurface = new SurfaceView(this);
        // Sets the bare surface as the content view, whereas SDL's activity adds its surface to a
        // layout and sets that layout as content.
        setContentView(mSurface);
    }
}
