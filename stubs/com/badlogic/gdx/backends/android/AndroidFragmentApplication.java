/**
 * Stand-in for gdx-backend-android's AndroidFragmentApplication, whose real AAR needs a GL surface
 * and Android natives that cannot run here: a fragment that hosts the placeholder 3D view
 * ({@link GLSurfaceView20}) and forwards its lifecycle to the {@link ApplicationListener}: create
 * and resize when the view is made, resume and pause with the fragment, dispose when it is
 * destroyed. It renders nothing.
 */
package com.badlogic.gdx.backends.android;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;

/** A fragment that shows a libgdx application. */
public class AndroidFragmentApplication extends Fragment {

    /** What the hosting activity gives the fragment. */
    public interface Callbacks {
        /** The application asks to leave. */
        void exit();
    }

    /** The application shown, once {@link #initializeForView} ran. */
    protected ApplicationListener listener;
    /** Its view. */
    protected GLSurfaceView20 graphicsView;
    private boolean created;
    private boolean running;

    /** Makes the view that shows [listener] and creates it; return it from onCreateView. */
    public View initializeForView(ApplicationListener listener) {
        this.listener = listener;
        graphicsView = new GLSurfaceView20(getActivity());
        graphicsView.setSizeListener((width, height) -> {
            if (!created) {
                created = true;
                listener.create();
            }
            listener.resize(width, height);
        });
        return graphicsView;
    }

    /** Whether the application has been created (its view has a size). */
    public boolean isCreated() {
        return created;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null && created && !running) {
            running = true;
            listener.resume();
        }
    }

    @Override
    public void onPause() {
        if (listener != null && running) {
            running = false;
            listener.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (listener != null && created) {
            listener.dispose();
            created = false;
        }
        super.onDestroy();
    }
}
