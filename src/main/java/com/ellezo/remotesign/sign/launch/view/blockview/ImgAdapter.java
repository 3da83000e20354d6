/*
 * Shows one row per field, using the same item layout as the ID image rows: a take-photo panel
 * while a field's URL is empty, and the loaded picture otherwise. Clicks on either panel go to the
 * listener set by setOnItemClickListener, along with the row position. setInputInfo differs from
 * the per-key fill: it reads one JSON array and gives its URLs to the rows by index, changing the
 * caller's FieldInfo objects in place before redrawing every row.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list, not copied; size() is called on it in getItemCount, so it must not be
     * null.
     */
    private List<SignFieldsResult.FieldInfo> fieldInfoList;
    private OnImgItemClickListener listener;

    public ImgAdapter(Context context, List<SignFieldsResult.FieldInfo> fieldInfoList) {
        this.fieldInfoList = fieldInfoList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the ID image layout, so the holder below looks up the same five view ids.
        View view = LayoutInflater.from(context).inflate(R.layout.launch_item_idimg, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SignFieldsResult.FieldInfo fieldInfo = fieldInfoList.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Null entries are not bound, and a recycled row keeps its previous content.
        if (fieldInfo != null) {
            // TextUtils.isEmpty treats null as empty, so a field with no URL yet shows the
            // take-photo panel.
            myHolder.mTakePhotoRl.setVisibility(TextUtils.isEmpty(fieldInfo.getPicUrl()) ? View.VISIBLE : View.GONE);
            myHolder.mShowPhotoRl.setVisibility(TextUtils.isEmpty(fieldInfo.getPicUrl()) ? View.GONE : View.VISIBLE);
            myHolder.mTakePhotoTitleTv.setText("请上传" + fieldInfo.getFieldName());
            myHolder.mShowPhotoTitleTv.setText(fieldInfo.getFieldName());
            // The listener is looked up when clicked, not when bound; with no listener set, the
            // click is dropped.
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
            // Picasso loads only for a non-empty URL, and the row stays hidden otherwise.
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
     * 回显数据，图片地址按顺序取自第一个字段对应的数组。
     */
    public void setInputInfo(String inputInfo) {
        // Every URL comes from the array under the first field's key, with entry i going to item
        // i, and other fields' keys are ignored. Items past the end of the array keep their
        // current URL.
        try {
            JSONObject jsonObject = new JSONObject(inputInfo);
            if (fieldInfoList != null && !fieldInfoList.isEmpty()) {
                String fieldKey = fieldInfoList.get(0).getFieldKey();
                if (jsonObject.has(fieldKey)) {
                    // If the value under the key is not an array, this throws before any URL is
                    // set, and the catch skips the redraw too.
                    JSONArray jsonArray = jsonObject.getJSONArray(fieldKey);
                    // An empty array changes no URLs, but the rows are still redrawn below.
                    if (null != jsonArray && jsonArray.length() > 0) {
                        for (int i = 0; i < fieldInfoList.size() && i < jsonArray.length(); i++) {
                            String imgUrl = jsonArray.getString(i);
                            fieldInfoList.get(i).setPicUrl(imgUrl);
                        }
                    }
                }
            }
            // Runs whether or not any URL was set, once parsing has succeeded.
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
