/*
 * Binds a list of field descriptors to rows that either ask for a photo or show the stored
 * picture, depending on whether each field's picture URL is empty. Clicks on either panel go to
 * the single listener set through setOnItemClickListener, along with the row position.
 * setInputInfo fills picture URLs from a JSON object keyed by field key, then redraws every row.
 * The adapter keeps the caller's list as given and changes its FieldInfo entries in place, so the
 * caller sees the new URLs.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.sign.launch.view.listener.OnImgItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IdImgAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held as passed, not copied; getItemCount calls size() on it directly, so the list must be
     * non-null once the adapter is attached.
     */
    private List<SignFieldsResult.FieldInfo> fieldInfoList;
    /**
     * Stays null until setOnItemClickListener is called; clicks before that do nothing.
     */
    private OnImgItemClickListener listener;

    public IdImgAdapter(Context context, List<SignFieldsResult.FieldInfo> fieldInfoList) {
        this.fieldInfoList = fieldInfoList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.launch_item_idimg, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SignFieldsResult.FieldInfo fieldInfo = fieldInfoList.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // A null entry skips all binding, so a recycled row keeps whatever it showed for its last
        // item.
        if (fieldInfo != null) {
            // Exactly one panel is visible: a null or empty URL shows the take-photo panel, and
            // any other value shows the picture panel.
            myHolder.mTakePhotoRl.setVisibility(TextUtils.isEmpty(fieldInfo.getPicUrl()) ? View.VISIBLE : View.GONE);
            myHolder.mShowPhotoRl.setVisibility(TextUtils.isEmpty(fieldInfo.getPicUrl()) ? View.GONE : View.VISIBLE);
            myHolder.mTakePhotoTitleTv.setText("请上传" + fieldInfo.getFieldName());
            myHolder.mShowPhotoTitleTv.setText(fieldInfo.getFieldName());
            // The listener field is read at click time, so a listener set after binding still gets
            // the clicks; the position passed is the one given to this bind.
            myHolder.mTakePhotoRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTakePhotoClick(position);
                }
            });


            myHolder.mShowPhotoRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onShowPhotoClick(position);
                }
            });
            // When the URL is empty no load is started, and the image view keeps its old content,
            // but its panel is hidden.
            if (!TextUtils.isEmpty(fieldInfo.getPicUrl())) {
                Uri url = Uri.parse(fieldInfo.getPicUrl());
                Picasso.get().load(url).into(myHolder.mShowPhotoIv);
            }
        }
    }

    @Override
    public int getItemCount() {
        return fieldInfoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mTakePhotoRl;
        TextView mTakePhotoTitleTv;
        RelativeLayout mShowPhotoRl;
        TextView mShowPhotoTitleTv;
        ImageView mShowPhotoIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTakePhotoRl = itemView.findViewById(R.id.rl_launch_idimg_takephoto);
            mTakePhotoTitleTv = itemView.findViewById(R.id.tv_launch_idimg_takephoto_title);
            mShowPhotoRl = itemView.findViewById(R.id.rl_launch_idimg_showphoto);
            mShowPhotoTitleTv = itemView.findViewById(R.id.tv_launch_idimg_showphoto_title);
            mShowPhotoIv = itemView.findViewById(R.id.iv_launch_idimg_showphoto);
        }
    }

    public void setOnItemClickListener(OnImgItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 回显数据。
     */
    public void setInputInfo(String inputInfo) {
        try {
            JSONObject jsonObject = new JSONObject(inputInfo);
            if (fieldInfoList != null && !fieldInfoList.isEmpty()) {
                for (SignFieldsResult.FieldInfo fieldInfo : fieldInfoList) {
                    if (jsonObject.has(fieldInfo.getFieldKey())) {
                        String pic = jsonObject.getString(fieldInfo.getFieldKey());
                        fieldInfo.setPicUrl(pic);
                    }
                }
            }
            // Runs even when the list is empty or no key matched, so all rows are rebound.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
