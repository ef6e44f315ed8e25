/*
 * Base activity that hosts the game's GL surface and ties the engine Director to the activity
 * lifecycle. Native libraries load when the class is first used. onCreate configures the Director,
 * and pause, resume and destroy are forwarded to it. A subclass supplies the scene field and may
 * override checkPrecondition. The scene starts when the surface reports a portrait size, and a
 * non-empty precondition message is shown in a dialog that closes the activity.
 */
package com.sybenia.android_mallgirl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.wiyun.engine.nodes.Director;
import com.wiyun.engine.nodes.Scene;
import com.wiyun.engine.opengl.WYGLSurfaceView;

public abstract class WiEngineActivity extends Activity implements Director.IDirectorLifecycleListener {
    static {
        // The static block loads the native code before any engine call this class makes.
        System.loadLibrary("wiskia");
        System.loadLibrary("xml2");
        System.loadLibrary("wiengine");
        System.loadLibrary("wiengine_binding");
        System.loadLibrary("wisound");
    }

    protected WYGLSurfaceView mGLSurfaceView;
    protected Scene scene;
    protected boolean isStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mGLSurfaceView = (WYGLSurfaceView) findViewById(R.id.gameView);
        Director.getInstance().setMaxFrameRate(50);
        // Registering here routes Director and surface events to the callbacks below.
        Director.getInstance().addLifecycleListener(this);
        App.initScale(this.getResources());

        Director.getInstance().setScaleMode(1);

        // The base size is the size of the game world
        Director.getInstance().setBaseSize(App.assumedResWidth, App.assumedResHeight);
    }

    /**
     * A subclass returns an error message to stop startup; null or empty lets the game run.
     */
    protected String checkPrecondition() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Director.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Director.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        // The Director is ended before the activity itself is torn down.
        Director.getInstance().end();
        super.onDestroy();
    }

    @Override
    public void onDirectorPaused() {
    }

    @Override
    public void onDirectorResumed() {
    }

    @Override
    public void onDirectorEnded() {
    }

    @Override
    public void onDirectorScreenCaptured(String filepath) {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // The scene runs at most once, guarded by isStart. It starts only when portrait is
        // requested and the surface is not wider than it is tall, and scene must already be set by
        // then.
        boolean isPortrait = (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!isStart  && isPortrait && width <= height) {
            isStart = true;
            Director.getInstance().runWithScene(scene);
        }
    }

    @Override
    public void onSurfaceCreated() {
        final String error = checkPrecondition();
        if (!TextUtils.isEmpty(error)) {
            // The dialog is built on the UI thread, since this callback may arrive on the GL
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WiEngineActivity.this);
                    builder.setMessage(error).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK closes the activity instead of letting it continue.
                            WiEngineActivity.this.finish();
                        }
                    }).show();
                }
            });
        }
    }

    @Override
    public void onSurfaceDestroyed() {
    }
}
