package org.ixritra.engine;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the engine's own screens. */
public class BaseActivity extends AppCompatActivity {
}
