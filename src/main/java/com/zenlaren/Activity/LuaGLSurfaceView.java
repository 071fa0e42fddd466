package com.zenlaren.Activity;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The engine view the game shows.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView
{
    public LuaGLSurfaceView(Context context)
    {
        super(context);
    }
}
