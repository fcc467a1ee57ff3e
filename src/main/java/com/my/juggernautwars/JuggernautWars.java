package com.my.juggernautwars;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.my.mcsocial.AppEvents;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The launcher activity: loads the game engine, and holds the root layout that receives the game's
 * touches.
 */
public class JuggernautWars extends Activity {
    static {
        System.loadLibrary("game");
    }

    private FrameLayout rootLayout;

    /** Returns normally once the engine library is loaded; throws UnsatisfiedLinkError before. */
    public static native void nativeCheckLibrary();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        AppEvents.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEvents.onResume(this);
    }

    @Override
    protected void onPause() {
        AppEvents.onPause(this);
        super.onPause();
    }

    public View getRootLayout() {
        return rootLayout;
    }
}
