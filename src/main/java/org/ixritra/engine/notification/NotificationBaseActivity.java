/*
 * Subclasses BaseActivity without adding any fields or behavior.
 */
package org.ixritra.engine.notification;

import org.ixritra.engine.BaseActivity;

public class NotificationBaseActivity extends BaseActivity {
}
