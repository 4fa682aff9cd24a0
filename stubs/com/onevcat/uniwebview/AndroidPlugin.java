// Stand-in for UniWebView's web view activity: an empty Unity activity, no web view here.
package com.onevcat.uniwebview;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidPlugin extends UnityPlayerActivity {
}
