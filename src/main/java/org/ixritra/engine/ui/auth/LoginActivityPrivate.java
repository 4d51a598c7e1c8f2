package org.ixritra.engine.ui.auth;

import org.ixritra.engine.BaseActivity;

/** Registered with the engine application's activity-class registry; its screen is not part of this build. */
public class LoginActivityPrivate extends BaseActivity {
}
