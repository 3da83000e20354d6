/*
 * Shows one sign-form block as a two-column grid of photo cells, one per field, and fills each
 * cell by camera, gallery pick, or preview with deletion. Tapping an empty cell records its index
 * and opens a bottom popup with two choices. The camera route hands the index and block tag to a
 * capture screen. The gallery route starts a pick for result, later gets the chosen file as an
 * EventBus message, compresses it with Luban and uploads it. Results from other screens return as
 * EventBus messages matched by block tag; they write the photo path and URL into the shared field
 * list, refresh the grid and notify the input listener.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.SelectInputResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.bean.result.UploadOtherResult;
import com.ellezo.remotesign.message.DeletePhotoMessage;
import com.ellezo.remotesign.message.SelectedPhotoMessage;
import com.ellezo.remotesign.message.TakePhotoMessage;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.sign.cars.view.OnAdapterClickListener;
import com.ellezo.remotesign.sign.launch.multiple.ICBC.ICBCCheckPicActivity;
import com.ellezo.remotesign.sign.launch.multiple.ICBC.ICBCTakePicAvtivity;
import com.ellezo.remotesign.sign.launch.view.listener.OnImgItemClickListener;
import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;
import com.netease.nim.avchatkit.common.util.ScreenUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**多张照片
 */

public class BlockListView extends LinearLayout implements BlockParent{

    /**
     * Set only by the constructor that takes it; the two XML constructors leave it null, so
     * initData builds no title, grid or menu for them.
     */
    private SignFieldsResult.BlockInfo blockInfo;
    private TextView mTitleTv;
    private RecyclerView mBlockChildrenRv;
    /**
     * Stays null when the block has no fields; initListener and setInputInfo check for that before
     * using it.
     */
    private ImgAdapter idImgAdapter;
    private RecyclerView mSelectDataRv;
    /**
     * The two upload choices shown in the popup, keyed "1" for a local gallery picture and "-1"
     * for the camera; the popup's click handler dispatches on these keys.
     */
    private List<SelectInputResult.SelectData> mSelectList;
    private SelectDataAdapter mSelectDataAdapter;
    /**
     * Built lazily on the first tap and reused for every later one.
     */
    private PopupWindow mSelectDataPop = null;
    private OnInputListener onInputListener;
    /**
     * Index of the tapped cell, or -1 when none is pending; the camera route clears it at once,
     * while the gallery route keeps it until the upload answers so the incoming photo message is
     * accepted.
     */
    private int selectIndex = -1;
    /** The tag of the block whose gallery pick is under way: only that block takes the picked photo. */
    private static String pickingTag;

    /**
     * Holds the block's own list reference, so photo path, URL and delete flag are written
     * straight into these field objects and checkInput reads them back from there.
     */
    private List<SignFieldsResult.FieldInfo> fieldInfoList;

    /**
     * Progress dialog shown while a picked photo is compressed and uploaded; created on first use.
     */
    private Dialog mUploadDialog;

    public BlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BlockListView(Context context, AttributeSet attrs, int defstyle){
        super(context, attrs, defstyle);
        initView(context);
    }

    public BlockListView(Context context, SignFieldsResult.BlockInfo blockInfo){
        super(context);
        this.blockInfo = blockInfo;
        initView(context);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inflation must come before initData, which fills the title and grid, and initData before
     * initListener, which needs the adapter it creates.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.launch_block_list, this, true);
        mTitleTv = findViewById(R.id.tv_launch_block_list_title);
        mBlockChildrenRv = findViewById(R.id.rv_launch_block_list);
        initData(context);
        initListener();
    }

    private void initData(Context context) {
        if(blockInfo != null){
            mTitleTv.setText(blockInfo.getBlockName());
            // With a null or empty field list the grid gets no adapter and fieldInfoList stays
            // null, so startUploadPhoto, startTakePhoto and startPreviewPhoto do nothing.
            if(blockInfo.getBlockValue() != null && !blockInfo.getBlockValue().isEmpty()){
                fieldInfoList = blockInfo.getBlockValue();
                idImgAdapter = new ImgAdapter(context, blockInfo.getBlockValue());
                // Two cells per row.
                GridLayoutManager manager = new GridLayoutManager(context, 2);
                mBlockChildrenRv.setLayoutManager(manager);
                mBlockChildrenRv.setAdapter(idImgAdapter);

            }
            // Built whenever blockInfo exists, even without fields; the gallery choice is added
            // first, so it is listed above the camera choice.
            mSelectList = new ArrayList<>();
            SelectInputResult.SelectData selectData = new SelectInputResult.SelectData();
            selectData.setDataKey("-1");
            selectData.setDataValue("通过拍摄上传");
            SelectInputResult.SelectData managerData = new SelectInputResult.SelectData();
            managerData.setDataKey("1");
            managerData.setDataValue("通过本地图片上传");
            mSelectList.add(managerData);
            mSelectList.add(selectData);
        }
    }

    private void initListener(){
        if(idImgAdapter != null){
            idImgAdapter.setOnItemClickListener(new OnImgItemClickListener() {
                @Override
                public void onTakePhotoClick(int index) {
                    // Kept so the route chosen in the popup knows which cell to fill.
                    selectIndex = index;
                    showSelectPhotoType();
                }

                @Override
                public void onShowPhotoClick(int index) {
                    startPreviewPhoto(index);
                }
            });

        }
    }

    private void showSelectPhotoType() {
        if(mSelectDataPop == null){
            initSelectDataPop();
        }
        // Anchored at the bottom of the host's rl_sign_launch_main view, so the context must be an
        // Activity whose layout contains that view.
        mSelectDataPop.showAtLocation((View) ((Activity)getContext()).findViewById(R.id.rl_sign_launch_main), Gravity.BOTTOM, 0, 0);
        // Window alpha drops to 0.4 while the popup is up; the dismiss listener restores 1.0.
        darkenBackground(0.4f);
    }

    private void initSelectDataPop() {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_show_select, null);
        mSelectDataPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touch and focus let a tap outside or the back key close the popup, which also
        // fires the dismiss listener.
        mSelectDataPop.setOutsideTouchable(true);
        mSelectDataPop.setFocusable(true);
        mSelectDataPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1.0f);
            }
        });
        mSelectDataRv = popView.findViewById(R.id.rv_selectbank_banks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mSelectDataRv.setLayoutManager(layoutManager);
        mSelectDataAdapter = new SelectDataAdapter(mSelectList, getContext());
        mSelectDataAdapter.setOnItemClickListener(new OnAdapterClickListener() {
            @Override
            public void onItemClick(int position) {
                String dataKey = mSelectList.get(position).getDataKey();
                if("-1".equals(dataKey)){
                    // The capture screen receives the index in its intent, so selectIndex can be
                    // cleared right away.
                    startTakePhoto(selectIndex);
                    selectIndex = -1;
                }else if("1".equals(dataKey)){
                    // selectIndex is left set here, because onUploadPhotoSelected ignores a picked
                    // photo while it is -1.
                    startUploadPhoto();
                }
                // Dismissed after either choice, which also brings the window back to full alpha.
                mSelectDataPop.dismiss();
            }
        });
        mSelectDataRv.setAdapter(mSelectDataAdapter);
        mSelectDataRv.setItemAnimator(new DefaultItemAnimator());
    }

    private void startUploadPhoto() {
        if(fieldInfoList != null && !fieldInfoList.isEmpty()){
            if(getContext() == null){
                return;
            }else if(getContext() instanceof Activity){
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((Activity) getContext()).startActivityForResult(intent, CODE_PICKPIC);
                // Being static, this one value is shared by every BlockListView, and the latest
                // gallery pick from any block replaces it.
                pickingTag = getBlockTag();

            }
        }
    }


    private void startTakePhoto(int index){
        if(fieldInfoList != null && !fieldInfoList.isEmpty()){
            Intent takePhotoIntent = new Intent();
            takePhotoIntent.setClass(getContext(), ICBCTakePicAvtivity.class);
            // Index and tag travel with the intent and come back in a TakePhotoMessage, which
            // onTakePhonto matches by tag before writing the cell at that index.
            takePhotoIntent.putExtra("pic_index", index);
            takePhotoIntent.putExtra("pic_tag", getBlockTag());
            getContext().startActivity(takePhotoIntent);
        }
    }

    private void startPreviewPhoto(int index){
        if(fieldInfoList != null && !fieldInfoList.isEmpty()){
            Intent showPhotoIntent = new Intent();
            showPhotoIntent.setClass(getContext(), ICBCCheckPicActivity.class);
            showPhotoIntent.putExtra("icbc_pic_index", index);
            showPhotoIntent.putExtra("pic_tag", getBlockTag());
            // Passes the cell's delete flag and picture URL; the flag is set true by onTakePhonto
            // and uploadSelectedPhoto and reset by onDeletePhonto.
            showPhotoIntent.putExtra("pic_delete", fieldInfoList.get(index).isCanDelete());
            showPhotoIntent.putExtra("big_pic_path", fieldInfoList.get(index).getPicUrl());
            getContext().startActivity(showPhotoIntent);
        }
    }

    @Subscribe
    public void onUploadPhotoSelected(SelectedPhotoMessage message){
        // Only the block whose cell asked for the pick takes it.
        if(message != null && selectIndex != -1 && getBlockTag().equals(pickingTag)){
            // The dialog stays up through compression and is dismissed on a compression error or
            // when the upload answers.
            showUploadDialog();
            // Luban compresses the picked file in the background and reports through this
            // listener; only the compressed file's path is passed on to the upload.
            Luban.with(getContext()).load(new File(message.getPicPath())).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    if(file != null){
                        uploadSelectedPhoto(file.getAbsolutePath());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    dismissUploadDialog();
                    Toast.makeText(getContext(), "图片压缩异常", Toast.LENGTH_SHORT).show();
                }
            }).launch();
        }
    }


    @Subscribe
    public void onTakePhonto(TakePhotoMessage message){
        if(message == null){
            return;
        }else if(message.getTag().equals(getBlockTag())){
            int index = message.getIndex();
            fieldInfoList.get(index).setPicPath(message.getPicPath());
            fieldInfoList.get(index).setPicUrl(message.getPicUrl());
            fieldInfoList.get(index).setCanDelete(true);
            idImgAdapter.notifyDataSetChanged();
            inputEnd();
        }
    }

    @Subscribe
    public void onDeletePhonto(DeletePhotoMessage message){
        if(message == null){
            return;
        }else if(message.getTag().equals(getBlockTag())){
            int index = message.getIndex();
            // Clearing the URL to an empty string makes a required cell fail checkInput again.
            fieldInfoList.get(index).setPicPath("");
            fieldInfoList.get(index).setPicUrl("");
            fieldInfoList.get(index).setCanDelete(false);
            idImgAdapter.notifyDataSetChanged();
            inputEnd();
        }
    }

    private void uploadSelectedPhoto(String imgPath){
        // An empty path or a missing file returns before any request is built.
        if(TextUtils.isEmpty(imgPath)){
            return;
        }
        File file = new File(imgPath);
        if(!file.exists()){
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Sent as a multipart part named img carrying the file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(), requestBody);
        // Captured now so the response fills the cell chosen for this upload even if selectIndex
        // changes while the request is pending.
        final int index = selectIndex;
        RetrofitHelper.getInstance().create(RequestService.class).updateOtherImg(part).enqueue(new Callback<UploadOtherResult>() {
            @Override
            public void onResponse(Call<UploadOtherResult> call, Response<UploadOtherResult> response) {
                dismissUploadDialog();
                UploadOtherResult result = response.body();
                // Success needs an HTTP 2xx, a parsed body and code "0"; for example, HTTP 200
                // with code "1" falls to the else branch and shows the server's msg.
                if(response.isSuccessful() && result != null && "0".equals(result.getCode()) && index != -1){
                    fieldInfoList.get(index).setPicPath(imgPath);
                    fieldInfoList.get(index).setPicUrl(result.getData().getImgUrl());
                    fieldInfoList.get(index).setCanDelete(true);
                    idImgAdapter.notifyDataSetChanged();
                    inputEnd();
                }else{
                    // With no parsed body, a fixed upload-failed message is shown instead.
                    Toast.makeText(getContext(), result !=null ? result.getMsg() :"材料上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                // Cleared only if no newer tap has replaced the index meanwhile.
                if(selectIndex == index){
                    selectIndex = -1;
                }
            }

            @Override
            public void onFailure(Call<UploadOtherResult> call, Throwable t) {
                dismissUploadDialog();
                // A timeout gets a check-your-network message; every other failure gets the
                // generic retry message.
                if(t instanceof SocketTimeoutException){
                    Toast.makeText(getContext(), "材料上传超时，请检查网络后重试", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), "材料上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                if(selectIndex == index){
                    selectIndex = -1;
                }
            }
        });
    }

    /**
     * Reports that a cell changed; with no listener set it does nothing.
     */
    private void inputEnd(){
        if(onInputListener != null){
            onInputListener.onInputEnd();
        }
    }

    @Override
    public void setOnItemInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    @Override
    public void setBlockTag(String tag) {
        // Null or empty tags are ignored and the previous tag stays; this tag is what the message
        // handlers compare against.
        if(!TextUtils.isEmpty(tag)){
            setTag(tag);
        }
    }

    @Override
    public String getBlockTag() {
        // Returns null until a non-empty tag has been set.
        return (String) getTag();
    }

    @Override
    public boolean checkInput() {
        if(fieldInfoList != null && !fieldInfoList.isEmpty()){
            for(SignFieldsResult.FieldInfo fieldInfo: fieldInfoList){
                if(fieldInfo.isFieldRequired() && TextUtils.isEmpty(fieldInfo.getPicUrl())){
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
        // Empty strings and blocks without an adapter are ignored; otherwise the string goes to
        // the adapter unchanged.
        if(!TextUtils.isEmpty(result) && idImgAdapter != null){
            idImgAdapter.setInputInfo(result);
        }
    }

    /**
     * Sets the alpha of the host activity's whole window, 0.4 while the popup shows and 1.0 after
     * it closes, so the context must be an Activity.
     */
    private void darkenBackground(Float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)getContext()).getWindow().setAttributes(lp);
    }

    /**
     * The size, dip2px(100) high and dip2px(300) wide, is applied after show() on each call.
     */
    private void showUploadDialog(){
        if(mUploadDialog == null){
            initUploadDialog();
        }
        mUploadDialog.show();
        Window dialogWindow = mUploadDialog.getWindow();
        if(dialogWindow != null){
            WindowManager.LayoutParams lp = mUploadDialog.getWindow().getAttributes();
            lp.height = ScreenUtil.dip2px(100);
            lp.width = ScreenUtil.dip2px(300);
            mUploadDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Outside taps don't cancel it and the title bar is removed; the transparent background leaves
     * only the inflated layout visible.
     */
    private void initUploadDialog() {
        mUploadDialog = new Dialog(getContext());
        mUploadDialog.setCanceledOnTouchOutside(false);
        mUploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = mUploadDialog.getWindow();
        if(dialogWindow != null){
            mUploadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View dialogView = View.inflate(getContext(), R.layout.dialog_upload, null);
        TextView contentTv = dialogView.findViewById(R.id.tv_upload_idcard);
        // Tapping the text only closes the dialog; the request keeps running and its callback
        // still updates the cell.
        contentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mUploadDialog.dismiss();
            }
        });
        mUploadDialog.setContentView(dialogView);
    }

    private void dismissUploadDialog(){
        // Guarded so every callback may call it whether or not the dialog was created or is still
        // showing.
        if(mUploadDialog != null && mUploadDialog.isShowing()){
            mUploadDialog.dismiss();
        }
    }

    /**
     * Request code passed to startActivityForResult for the gallery pick; public and static so
     * code outside this view can read it.
     */
    public static final int CODE_PICKPIC = 120;

}
