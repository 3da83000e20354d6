// Stand-in for the Umeng share SDK (a share service that can't be had here): only the members this app calls.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mShowWord;

    public SnsPlatform(String showWord) {
        mShowWord = showWord;
    }
}
