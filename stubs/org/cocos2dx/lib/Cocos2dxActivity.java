package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's activity: it shows the view that onCreateGLSurfaceView()
 * returns. No renderer runs behind it.
 */
public class Cocos2dxActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cocos2d-x also attaches its renderer here; this only sets the view.
        setContentView(onCreateGLSurfaceView());
    }

    public Cocos2dxGLSurfaceView onCreateGLSurfaceView()
    {
        return new Cocos2dxGLSurfaceView(this);
    }
}
