/*
 * Records request logs in a small local store and shows them in an overlay at the bottom of an
 * activity. init decides the mode: in release builds nothing is stored and the constructor returns
 * at once, leaving the instance inert so that show, close and notifyData do nothing. Static add
 * writes an entry and posts the string "logger" on the default EventBus. An instance's notifyData
 * reloads entries through select into its list, and selecting one fills the detail text views and
 * hands its result to JsonActivity.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ly.baselibrary.R;
import com.ly.baselibrary.actor.SharedManager;
import com.ly.baselibrary.actor.model.IdTimeDb;
import com.ly.baselibrary.ui.json.JsonActivity;
import com.ly.baselibrary.util.SysUtil;
import com.ly.baselibrary.util.TimeUtil;
import com.ly.baselibrary.util.ToastUtil;
import com.fennetra.json.Json;
import com.fennetra.json.JsonArray;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AppLogger implements View.OnLongClickListener {
    /**
     * Cleared by init in release builds; the constructor checks it before building any view.
     */
    public static boolean isEnable = true;
    /**
     * Static, so an overlay created later starts visible or hidden as the last show or close left
     * it.
     */
    public static boolean isShow = false;
    /**
     * Only created when init runs with isRelease false; every static method checks it for null.
     */
    private static IdTimeDb db;
    private View viewLog;
    private TextView textUrl,textParams,textResult;
    private Activity activity;
    private ArrayList<Bean> list;
    private BaseQuickAdapter<Bean, BaseViewHolder> adapter;
    /**
     * Id of the entry last shown in detail; the adapter highlights the row whose id equals it.
     */
    private String selectId = "";
    /**
     * True after the user taps a row, which stops notifyData from jumping back to the first entry;
     * clearing and closing reset it.
     */
    private boolean isSelect = false;

    class Bean{
        /**
         * resultJson caches the indented form of result and stays null until the entry is first
         * selected.
         */
        public String resultJson,id,url,params,result;
        public long time;

        public Bean(Json json) {
            id = json.optString("id");
            url = json.optString("url");
            params = json.optString("params");
            result = json.optString("result");
            time = json.optLong("time");
        }
    }

    public static void init(Application context,boolean isRelease){
        isEnable = !isRelease;
        if (!isRelease){
            db = new IdTimeDb(context,"appLogger");
        }
    }

    @SuppressLint({"SourceLockedOrientationActivity", "WrongConstant"})
    public AppLogger(final Activity activity){
        if (!isEnable){
            return;
        }
        this.activity = activity;
        // The inflated root is added to the activity's window; the panel viewLog inside it is what
        // show and close toggle.
        View view = LayoutInflater.from(activity).inflate(R.layout.app_logger, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.BOTTOM;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input and the keyboard stay with the activity beneath; the screen
        // is kept on while the overlay is attached.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        viewLog = view.findViewById(R.id.viewLog);
        View buttonLogClear = view.findViewById(R.id.buttonLogClear);
        View buttonLogClose = view.findViewById(R.id.buttonLogClose);

        activity.getWindowManager().addView(view,params);

        RecyclerView recyclerView = (RecyclerView) viewLog.findViewById(R.id.recyclerLogView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        list = new ArrayList<>();
        // Built before notifyData runs at the end of the constructor, which only fills the list
        // when the adapter exists.
        adapter = new BaseQuickAdapter<Bean, BaseViewHolder>(R.layout.app_logger_item,list) {
            @Override
            protected void convert(BaseViewHolder holder, Bean item) {
                holder.setText(R.id.textUrl,item.url);
                holder.setText(R.id.textParams,item.params);
                holder.setText(R.id.textResult,item.result);
                holder.setText(R.id.textTime, TimeUtil.dynamicTimeFormat(item.time));
                // The highlight moves because select calls notifyDataSetChanged after changing
                // selectId.
                holder.itemView.setBackgroundResource(item.id.equals(selectId)?R.color.bgColor:R.color.alpha);
            }
        };
        recyclerView.setAdapter(adapter);
        viewLog.setVisibility(isShow?View.VISIBLE:View.GONE);
        textUrl = (TextView) viewLog.findViewById(R.id.textUrl);
        textParams = (TextView) viewLog.findViewById(R.id.textParams);
        textResult = (TextView) viewLog.findViewById(R.id.textResult);

        ((TextView)viewLog.findViewById(R.id.buttonJson)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity,JsonActivity.class));
            }
        });

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                isSelect = true;
                AppLogger.this.select(position);
            }
        });
        buttonLogClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced clear empties the store regardless of the ten-second rule, and the
                // viewer is reset to an empty object.
                clear(true);
                isSelect = false;
                list.clear();
                adapter.notifyDataSetChanged();
                textUrl.setText("");
                textParams.setText("");
                textResult.setText("");
                JsonActivity.Companion.putJson("{}");
            }
        });
        buttonLogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelect = false;
                AppLogger.this.close();
            }
        });

        textUrl.setOnLongClickListener(this);
        textParams.setOnLongClickListener(this);
        textResult.setOnLongClickListener(this);
        // Called last because it may call select(0), which needs the adapter and the three detail
        // views found above.
        notifyData();
    }

    @Override
    public boolean onLongClick(View v) {
        // Copies the long-pressed detail field; returning false reports the long click as not
        // consumed.
        SysUtil.copyToClipboard(activity,((TextView)v).getText().toString());
        ToastUtil.show("已复制到剪切板");
        return false;
    }

    private void select(int position){
        Bean mBean = list.get(position);
        selectId = mBean.id;
        textUrl.setText(mBean.url);
        textParams.setText(mBean.params);
        // The result is pretty-printed with an indent of 4 only once per entry; text that does not
        // parse as Json is shown raw.
        if (mBean.resultJson == null) {
            try {
                mBean.resultJson = new Json(mBean.result).toString(4);
            }catch (Exception e){
                mBean.resultJson = mBean.result;
            }
        }
        textResult.setText(mBean.resultJson);
        // The viewer receives the raw result, not the indented copy.
        JsonActivity.Companion.putJson(mBean.result);
        adapter.notifyDataSetChanged();
    }

    public Boolean isShow(){
        // Reads this instance's view, which can differ from the static isShow flag, and is false
        // when the constructor returned early.
        return viewLog != null && viewLog.getVisibility() == View.VISIBLE;
    }

    public void show(){
        if (viewLog != null){
            isShow = true;
            viewLog.setVisibility(View.VISIBLE);
        }
    }

    public void close(){
        if (viewLog != null){
            isShow = false;
            viewLog.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from the store on each call instead of appending, so its order and content
     * follow select(). Afterwards the first entry is shown in detail unless the user has picked
     * one.
     */
    public void notifyData(){
        if (viewLog != null){
            viewLog.setVisibility(isShow?View.VISIBLE:View.GONE);
        }
        if (adapter != null){
            list.clear();
            JsonArray arr = select();
            for (int i = 0; i < arr.length(); i++) {
                list.add(new Bean(arr.optJson(i)));
            }
            adapter.notifyDataSetChanged();
        }
        // The list null check covers instances whose constructor returned early.
        if (list != null && list.size() > 0 && !isSelect){
            select(0);
        }
    }

    public static void add(Json json) {
        if (db != null){
            // Also refreshes the timestamp that clear compares against, so every add postpones a
            // non-forced clear.
            SharedManager.putLong("lastLoggerClearTime",System.currentTimeMillis());
            db.insert(json);
            EventBus.getDefault().post("logger");
        }
    }

    public static void clear(boolean isForce) {//10秒内储存一次日志就能保存下来
        if (db != null){
            // Example: after an entry added at time t, a non-forced clear at t plus 5 s is
            // skipped, while one at t plus 12 s empties the store because more than 10000 ms have
            // passed.
            if (isForce || System.currentTimeMillis() - SharedManager.getLong("lastLoggerClearTime") > 10000){
                db.clear();
                SharedManager.putLong("lastLoggerClearTime",System.currentTimeMillis());
            }
        }
    }

    public static JsonArray select() {
        // Without a store it returns an empty array, so callers can loop without a null check.
        return db != null ? db.select(10) : new JsonArray();
    }
}
