/*
 * Sets up the Umeng analytics and push SDKs when the app starts, and stores the app's label in
 * name for use as a share default. It also opens a share board that can copy text, copy a link, or
 * share a web card to a chosen platform. State lives in static fields: pushAgent is assigned only
 * in init, so initAlias and clearAlias need init to have run first. activity is set by share, read
 * later by the board callback, and released and cleared by destroy.
 */
package com.ly.liyu.other;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.widget.Toast;

import com.ly.baselibrary.model.UserModel;
import com.ly.baselibrary.util.LogUtil;
import com.ly.baselibrary.util.SysUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.fennetra.ext.app.ExtAppKt;

public class UmManager {
    private static PushAgent pushAgent;
    private static Activity activity;
    public static String name = "";

    public static void init(Application application) {
        UMConfigure.init(application, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        try {
            // Reads the label resource id from the app's own package info. If the lookup or the
            // string load throws, the exception is only printed and name stays empty, so share
            // falls back to an empty title and a message of 来自 directly followed by 的分享.
            int zhiLabelResId = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).applicationInfo.labelRes;
            name = application.getResources().getString(zhiLabelResId);
        } catch (Exception e) { e.printStackTrace(); }

        pushAgent = PushAgent.getInstance(application);
        // The registration result is only logged; the device token is not kept anywhere.
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                LogUtil.d("注册成功：deviceToken：-------->  " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtil.e("注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                String msgType = uMessage.extra.get("msgType");
            }
        });
        // Before the SDK builds each incoming push notification, a refresh_message event is posted
        // through postBus, and the default notification is then returned unchanged.
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
            	ExtAppKt.postBus("refresh_message");
                return super.getNotification(context, uMessage);
            }
        });
    }

    /**
     * Binds the given id under the alias type userId; pushAgent is null until init has run.
     */
    public static void initAlias(String entityId,UTrack.ICallBack back){ pushAgent.setAlias(entityId, "userId", back); }

    /**
     * Removes the alias using whatever UserModel.getId() returns at call time, so it must still
     * return the id that initAlias bound.
     */
    public static void clearAlias(UTrack.ICallBack back){ pushAgent.deleteAlias(UserModel.getId(), "userId", back); }

    /**
     * 友盟分享
     */
    public static void share(Activity activity, String title, String content, final String url, final int imgResId) {
        UmManager.activity = activity;

        // Final copies are needed because title and content are reassigned above, and the
        // anonymous listener can only capture effectively final values.
        final String thisTitle, thisContent;

        // Example: with name X, a null title becomes X and an empty content becomes 来自X的分享;
        // non-empty arguments are kept as given.
        if (title == null || title.isEmpty())
            title = "" + name;
        if (content == null || content.isEmpty())
            content = "来自" + name + "的分享";

        thisTitle = title;
        thisContent = content;

        ShareAction shareAction = new ShareAction(activity);
        // Shows the SMS, email and more targets plus two custom copy buttons; every tap goes to
        // the single callback below.
        shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.MORE)
                .addButton("复制文本", "复制文本", "umeng_socialize_copy", "umeng_socialize_copy")
                .addButton("复制链接", "复制链接", "umeng_socialize_copyurl", "umeng_socialize_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Custom buttons are told apart only by their shown label, so these
                        // strings must match the labels passed to addButton.
                        if (snsPlatform.mShowWord.equals("复制文本")) {
                            // Copies title, content and url on three separate lines.
                            SysUtil.copyToClipboard(UmManager.activity, thisTitle + "\n" + thisContent + "\n" + url);
                            Toast.makeText(UmManager.activity, "文本已复制到剪切板", Toast.LENGTH_LONG).show();
                        } else if (snsPlatform.mShowWord.equals("复制链接")) {
                            SysUtil.copyToClipboard(UmManager.activity, url);
                            Toast.makeText(UmManager.activity, "链接已复制到剪切板", Toast.LENGTH_LONG).show();
                        } else {
                            // Any other platform gets a web card with the url, title and
                            // description, plus a thumbnail from imgResId, built on the activity
                            // stored by the latest share call.
                            UMWeb web = new UMWeb(url);
                            web.setTitle(thisTitle);
                            web.setDescription(thisContent);
                            web.setThumb(new UMImage(UmManager.activity, imgResId));
                            new ShareAction(UmManager.activity)
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .share();
                        }
                    }
                }).open();
    }

    /**
     * Releases the share API for the activity from the last share call, then drops the static
     * reference to that activity.
     */
    public static void destroy(){
        UMShareAPI.get(activity).release();
        activity = null;
    }
}
