package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for cocos2d-x's engine activity. The engine (GL view, renderer, sound) is not rebuilt:
 * this is a plain Activity, so MiniWorld and BillingHelper run on top of it.
 */
public class Cocos2dxActivity extends Activity {
}
