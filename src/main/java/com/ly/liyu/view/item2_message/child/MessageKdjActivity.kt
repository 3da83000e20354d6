/*
 * Lists messages of type 3. Tapping an item starts no activity of its own and instead initializes
 * KDJSdk for that item. The page key comes from the item's businessStatus and businessId, the user
 * name is the stored phone, and the release flag follows IS_MAJOR.
 */
package com.ly.liyu.view.item2_message.child

import com.bumptech.glide.Glide
import com.ralrevel.common_eval_sdk.KDJParams
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.interfaces.KDJCallback
import com.ralrevel.common_eval_sdk.model.EvalMessageBean
import com.ly.baselibrary.IS_MAJOR
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.view.item2_message.MessageBean

class MessageKdjActivity : BaseMessageChildActivity() {
    override fun onItemClick(bean: MessageBean) {
        // Each tap calls init again with the tapped item's page key. Both callback outcomes are
        // only logged. The image loader set on the returned object loads each path with Glide into
        // the given view, showing the placeholder first.
        KDJSdk.getInstance().init(KDJParams.Builder()
            .setSystemId("liyu")
            .setUserName(UserModel.getPhone())
            .withHttp(false)
            .setPageKey(EvalMessageBean(bean.businessStatus, bean.businessId).toString())
            .setIsRelease(IS_MAJOR)
            .build(), object : KDJCallback {
            override fun success() {
                LogUtil.d("success: ")
            }

            override fun error(code: Int, msg: String) {
                LogUtil.e("error: " + msg + "  , code:  " + code)
            }

        }).setImageLoader { ctx, path, placeHolder, imageView ->
            Glide.with(imageView).load(path).placeholder(placeHolder).into(imageView)
        }
    }

    override fun getTitleString() = "车辆评估"

    override fun getType() =3
}
