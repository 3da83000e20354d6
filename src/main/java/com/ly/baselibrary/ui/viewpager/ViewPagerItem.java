package com.ly.baselibrary.ui.viewpager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One page of a pager and its tab. A subclass sets viewGroup or view (the tab the pager listens
 * to) and the fragment, and styles the tab in selectIn and selectMove.
 */
public abstract class ViewPagerItem {
    public ViewGroup viewGroup;
    public View view;
    public Fragment fragment;
    /**
     * Handed to the fragment as its arguments when the pager is built.
     */
    public Bundle args;
    /**
     * The page index, set by the pager.
     */
    public int id;

    public abstract void selectIn();

    public abstract void selectMove();

    /**
     * The class needs a public no-arg constructor. If instantiation fails, an exception is thrown
     * naming the fragment class.
     */
    public void initFragment(Class clas) {
        try {
            fragment = (Fragment) clas.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Cannot instantiate fragment " + clas, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot instantiate fragment " + clas, e);
        }
    }

    /**
     * Strings, ints and booleans keep their type; any other value is stored as its text.
     */
    public ViewPagerItem addArg(String key, Object value) {
        if (args == null) {
            args = new Bundle();
        }
        if (value instanceof Integer) {
            args.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            args.putBoolean(key, (Boolean) value);
        } else {
            args.putString(key, value == null ? null : value.toString());
        }
        return this;
    }
}
