package org.ixritra.sdk;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the SDK's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
