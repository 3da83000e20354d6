/*
 * Shows a block as a vertical list of value-entry children, one per field, each built by
 * BlockChildFactory and added in field order. Listener, input string and validation are all
 * forwarded to or gathered from these children, so the block keeps no field values of its own.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;

import java.util.ArrayList;
import java.util.List;

/**纯填值形式
 */

public class BlockNormalView extends LinearLayout implements BlockParent{

    private TextView mTitleTv;
    private LinearLayout mContainerLl;

    /**
     * Ends up in reverse of the on-screen order, since each child is inserted at position 0; only
     * the forwarding methods' iteration order depends on this.
     */
    private List<BlockChild> blockChildren = new ArrayList<>();
    private SignFieldsResult.BlockInfo blockInfo;

    public BlockNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BlockNormalView(Context context, AttributeSet attrs, int defstyle){
        super(context, attrs, defstyle);
        initView(context);
    }

    public BlockNormalView(Context context, SignFieldsResult.BlockInfo blockInfo){
        super(context);
        this.blockInfo = blockInfo;
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.launch_block_normal, this, true);
        mTitleTv = findViewById(R.id.tv_launch_block_narmal_title);
        mContainerLl = findViewById(R.id.ll_launch_block_normal_container);
        initData(context);
    }

    private void initData(Context context) {
        if(blockInfo != null){
            mTitleTv.setText(blockInfo.getBlockName());
            if(blockInfo.getBlockValue() != null && !blockInfo.getBlockValue().isEmpty()){
                // Cleared before adding, so only views built from these fields remain.
                mContainerLl.removeAllViews();
                for(SignFieldsResult.FieldInfo fieldInfo: blockInfo.getBlockValue()){
                    BlockChild blockChild = BlockChildFactory.createBlockChild(context, fieldInfo);
                    // A field the factory returns null for gets no view and is left out of every
                    // later check.
                    if(blockChild != null){
                        blockChildren.add(0, blockChild);
                        mContainerLl.addView((View) blockChild);
                    }
                }
            }
        }

    }

    @Override
    public void setOnItemInputListener(OnInputListener onInputListener) {
        // The same listener goes to every child; with no children it does nothing.
        if(blockChildren != null && !blockChildren.isEmpty()){
            for(BlockChild child: blockChildren){
                child.setOnInputListener(onInputListener);
            }
        }
    }

    @Override
    public void setBlockTag(String tag) {
        if(!TextUtils.isEmpty(tag)){
            setTag(tag);
        }
    }

    @Override
    public String getBlockTag() {
        return (String) getTag();
    }

    @Override
    public boolean checkInput() {
        // Fails when there are no children, or when any required child's input is empty.
        if(blockChildren != null && !blockChildren.isEmpty()){
            for(BlockChild blockChild: blockChildren){
                if(blockChild.isRequired() && TextUtils.isEmpty(blockChild.getInputInfo())){
                    return false;
                }
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    public void setInputInfo(String result) {
        // Every child receives the same result string.
        if(!TextUtils.isEmpty(result) && blockChildren != null && !blockChildren.isEmpty()){
            for(BlockChild child: blockChildren){
                child.setInputInfo(result);
            }
        }
    }

}
