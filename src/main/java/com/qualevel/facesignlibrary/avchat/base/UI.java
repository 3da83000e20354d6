package com.qualevel.facesignlibrary.avchat.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the call screens.
 */
public abstract class UI extends AppCompatActivity {
}
