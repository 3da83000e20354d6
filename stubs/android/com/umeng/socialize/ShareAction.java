// Stand-in for the Umeng share SDK (a share service that can't be had here): only the members this app calls.
// The board lists the platforms and buttons; a platform share hands the link to the system share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<String> words = new ArrayList<>();
    private final List<SHARE_MEDIA> medias = new ArrayList<>();
    private ShareBoardlistener listener;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        for (SHARE_MEDIA m : list) {
            medias.add(m);
            words.add(m.name());
        }
        return this;
    }

    /**
     * The key word and icons are dropped, unlike Umeng, whose SnsPlatform also gets its mKeyword
     * from keyWord.
     */
    public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
        medias.add(null);
        words.add(showWord);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        new AlertDialog.Builder(activity).setItems(words.toArray(new String[0]),
                (d, i) -> listener.onclick(new SnsPlatform(words.get(i)), medias.get(i))).show();
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /**
     * The platform is ignored, unlike Umeng, where it picks the platform that share() sends to.
     */
    public ShareAction setPlatform(SHARE_MEDIA media) {
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web.title).putExtra(Intent.EXTRA_TEXT, web.description + "\n" + web.url);
        activity.startActivity(Intent.createChooser(send, web.title));
    }
}
