/*
 * Adapter that turns a list of LegendInfo entries into legend rows, each with an optional title
 * icon, an image loaded through ImageLoaderUtil and a text block. getView sets every part's
 * visibility on each call, so a recycled row never keeps the previous entry's state.
 */
package com.privetor.customcamera.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.customcamera.data.LegendInfo;
import com.privetor.customcamera.util.Util;
import com.privetor.customcamera.util.image.ImageLoaderUtil;
import com.ralrevel.common_eval_sdk.R;

import java.util.List;

public class LegendAdapter extends BaseAdapter {
    private List<LegendInfo> list;

    public LegendAdapter(List<LegendInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LegendInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Inflates a new row only when there is no recycled view to reuse; the child views are
        // looked up again on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.kdj_camera_item_legend, null);
        }

        LegendInfo info = getItem(position);

        ImageView ivTitle = (ImageView) convertView.findViewById(R.id.iv_title);
        ImageView ivLegend = (ImageView) convertView.findViewById(R.id.iv_legend);
        LinearLayout llLegendText = (LinearLayout) convertView.findViewById(R.id.ll_legend_text);
        TextView tvLegendText = (TextView) convertView.findViewById(R.id.tv_legend_text);

        // A title icon ID of -1 means no icon.
        if (info.getTitleIconId() == -1) {
            ivTitle.setVisibility(View.GONE);
        } else {
            ivTitle.setVisibility(View.VISIBLE);
            ivTitle.setImageResource(info.getTitleIconId());
        }

        // An empty image also hides the title icon, even when an icon ID was given, so the icon
        // only appears next to an image.
        if (Util.isEmpty(info.getImg())) {
            ivLegend.setVisibility(View.GONE);
            ivTitle.setVisibility(View.GONE);
        } else {
            ivLegend.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(context, info.getImg(), ivLegend);
        }

        // The whole text container is hidden, not only the TextView, when there is no text.
        if (Util.isEmpty(info.getText())) {
            llLegendText.setVisibility(View.GONE);
        } else {
            llLegendText.setVisibility(View.VISIBLE);
            tvLegendText.setText(info.getText());
        }

        return convertView;
    }
}
