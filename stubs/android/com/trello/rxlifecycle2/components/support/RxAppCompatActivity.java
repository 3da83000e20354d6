// Stand-in for RxLifecycle 2's RxAppCompatActivity (com.trello.rxlifecycle2): the served artifact
// extends the support library's AppCompatActivity, which this androidx build does not have. The
// code binds no Rx streams to it, so it is the androidx AppCompatActivity.
package com.trello.rxlifecycle2.components.support;

import androidx.appcompat.app.AppCompatActivity;

public class RxAppCompatActivity extends AppCompatActivity {
}
