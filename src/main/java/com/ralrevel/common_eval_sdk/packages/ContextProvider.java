package com.ralrevel.common_eval_sdk.packages;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The SDK's application context. The host passes none: the SDK's provider, declared in the
 * manifest, is created with the app process (before Application.onCreate) and stores it here.
 */
public class ContextProvider {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Keeps the application context and starts tracking the activities on top.
     */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            context = getContext().getApplicationContext();
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(ActivityLifecycle.INSTANCE);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
