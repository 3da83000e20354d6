/*
 * Binds one video-sign record to a list row: order details at the top, the first client in the
 * main block, and up to three more clients in the co-repayer frames. Data comes in through
 * convert. It fills the text, picks each button's label from whether a video status is 0, and
 * shows as many co-repayer frames as the client list reaches. Clicks on the phone text and the
 * four buttons are only registered here. The hosting fragment maps them to client indexes and
 * starts signing.
 */
package com.ly.liyu.view.item1_home.h9_videosign

import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.ui.AlphaTextView
import com.ly.liyu.R
import com.fennetra.ext.view.setVisible

class VideoSignAdapter(list: List<VideoSignBean>) : BaseQuickAdapter<VideoSignBean, BaseViewHolder>(
        R.layout.video_sign_item, list
) {
    override fun convert(holder: BaseViewHolder, bean: VideoSignBean) {
        holder.setText(R.id.textProduct, bean.productName)
        holder.setText(R.id.textOrderCode, bean.orderCode)
        holder.setText(R.id.textBank, bean.bank)
        holder.setText(R.id.textInstitution, bean.institutionName)
        holder.setText(R.id.textVideoType, bean.videoTypeLabel)
        holder.setText(R.id.textTime, bean.time)

        val flRepay1 = holder.getView<FrameLayout>(R.id.flRepay1)
        val flRepay2 = holder.getView<FrameLayout>(R.id.flRepay2)
        val flRepay3 = holder.getView<FrameLayout>(R.id.flRepay3)
        val buttonEdit = holder.getView<AlphaTextView>(R.id.buttonEdit)
        val button1 = holder.getView<AlphaTextView>(R.id.button1)
        val button2 = holder.getView<AlphaTextView>(R.id.button2)
        val button3 = holder.getView<AlphaTextView>(R.id.button3)
        val list = bean.clientTypeBeanList
        // A null or empty client list goes to the else branch, which hides every co-repayer frame
        // and blanks the main block so a recycled row keeps no earlier client's data.
        if (!list.isNullOrEmpty()) {
            for (index in 0 until list.size) {
                val client = list[index]
                // the first client is the main applicant, the rest are co-repayers
                when (index) {
                    0 -> {
                        flRepay1.setVisible(false)
                        flRepay2.setVisible(false)
                        flRepay3.setVisible(false)
                        // The icon text is the name's first character, or empty when the name is
                        // null or empty.
                        holder.setText(R.id.textIcon, if (client.clientName.isNullOrEmpty()) "" else client.clientName!![0].toString())
                        holder.setText(R.id.textName, client.clientName)
                        holder.setText(R.id.textTel, client.phoneWithMask)
                        holder.setText(R.id.textVideoState, client.videoStatusLabel)
                        // For videoType "1" the main button's label follows the record-level
                        // videoStatus, and for any other type it follows the first client's own
                        // videoStatus. In both cases 0 gives the first-sign label and any other
                        // value gives the re-sign label.
                        if ("1"==bean.videoType){
                           if (bean.videoStatus==0){
                               buttonEdit.text="去面签"
                           }else{
                              buttonEdit.text ="重新面签"
                           }
                        }else{
                            if (client.videoStatus==0){
                            buttonEdit.text="去面签"
                        }else{
                             buttonEdit.text ="重新面签"
                        }
                        }
                    }
                    1 -> {
                        flRepay1.setVisible(true)
                        flRepay2.setVisible(false)
                        flRepay3.setVisible(false)
                        holder.setText(R.id.textTel1, client.phoneWithMask)
                        holder.setText(R.id.textCard1, client.clientCardNoWithMask)
                        holder.setText(R.id.textState1, client.videoStatusLabel)
                        holder.setText(R.id.textName1, client.clientName+"（共同还款人1）")
                        if (client.videoStatus==0){
                            button1.text="去面签"
                        }else{
                            button1.text ="重新面签"
                        }
                    }
                    2 -> {
                        flRepay1.setVisible(true)
                        flRepay2.setVisible(true)
                        flRepay3.setVisible(false)
                        holder.setText(R.id.textTel2, client.phoneWithMask)
                        holder.setText(R.id.textCard2, client.clientCardNoWithMask)
                        holder.setText(R.id.textState2, client.videoStatusLabel)
                        holder.setText(R.id.textName2, client.clientName+"（共同还款人2）")

                        if (client.videoStatus==0){
                            button2.text="去面签"
                        }else{
                            button2.text ="重新面签"
                        }
                    }
                    3 -> {
                        flRepay1.setVisible(true)
                        flRepay2.setVisible(true)
                        flRepay3.setVisible(true)
                        holder.setText(R.id.textTel3, client.phoneWithMask)
                        holder.setText(R.id.textCard3, client.clientCardNoWithMask)
                        holder.setText(R.id.textState3, client.videoStatusLabel)
                        holder.setText(R.id.textName3, client.clientName+"（共同还款人3）")
                        if (client.videoStatus==0){
                            button3.text="去面签"
                        }else{
                            button3.text ="重新面签"
                        }
                    }
                }
            }
        } else {
            flRepay1.setVisible(false)
            flRepay2.setVisible(false)
            flRepay3.setVisible(false)
            holder.setText(R.id.textIcon, "")
            holder.setText(R.id.textName, "")
            holder.setText(R.id.textTel, "")
            holder.setText(R.id.textVideoState, "")
            buttonEdit.text = ""
        }
        // The co-repayer buttons are hidden for videoType "1", because for that type the bean's
        // toStart ignores the client index and opens the same input screen for every client.
        button1.setVisible("1"!=bean.videoType)
        button2.setVisible("1"!=bean.videoType)
        button3.setVisible("1"!=bean.videoType)
        // The ids are only made clickable here, and the fragment decides what each click does.
        holder.addOnClickListener(R.id.textTel)
                .addOnClickListener(R.id.buttonEdit)
                .addOnClickListener(R.id.button1)
                .addOnClickListener(R.id.button2)
                .addOnClickListener(R.id.button3)
    }
}
