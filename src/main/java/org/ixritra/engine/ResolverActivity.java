package org.ixritra.engine;

/** Registered with the engine application's activity-class registry; its screen is not part of this build. */
public class ResolverActivity extends BaseActivity {
}
