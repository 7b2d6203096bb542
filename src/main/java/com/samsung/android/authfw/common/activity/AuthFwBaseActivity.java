/*
 * Common abstract AppCompatActivity parent for the framework activities, adding no behavior.
 */
package com.samsung.android.authfw.common.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AuthFwBaseActivity extends AppCompatActivity {
}
