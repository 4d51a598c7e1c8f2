package org.ixritra.engine.webview;

import org.ixritra.engine.BaseActivity;

/** Registered with the engine application's activity-class registry; its screen is not part of this build. */
public class WebViewActivityPrivate extends BaseActivity {
}
