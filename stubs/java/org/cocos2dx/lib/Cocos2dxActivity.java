// Stand-in for the Cocos2d-x engine's Java activity (org.cocos2dx.lib.Cocos2dxActivity of the
// Cocos2d-x Android library), which hosts the native game. No registry serves it; Airfight only
// needs an Activity to extend, whose lifecycle methods it overrides and calls through super.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * The body is empty here, whereas the real Cocos2dxActivity sets up the engine's GL view in
 * onCreate.
 */
public class Cocos2dxActivity extends Activity {
}
