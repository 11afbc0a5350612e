// Stand-in for the Unity engine's activity: the base the game activity extends. No engine runs here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
