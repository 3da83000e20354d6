/*
 * Form block that shows the block's ID photo fields as a two-column grid and fills each cell from
 * the camera, the gallery or a deletion. Tapping a cell stores its index in selectIndex and opens
 * a bottom chooser. The camera path starts ICBCTakePicAvtivity, whose result returns as a
 * TakePhotoMessage matched by block tag. The gallery path starts a pick with CODE_PICKIDPIC; the
 * host answers with a SelectedIDPhotoMessage, which is compressed, uploaded and stored. Previewing
 * opens BigPhotoActivity, which may answer with a DeletePhotoMessage. Every change to a cell
 * notifies the OnInputListener, and the block only hears bus messages while it is attached to a
 * window.
 */
package com.ellezo.remotesign.sign.launch.view.blockview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.SelectInputResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;
import com.ellezo.remotesign.bean.result.UploadOtherResult;
import com.ellezo.remotesign.message.DeletePhotoMessage;
import com.ellezo.remotesign.message.SelectedIDPhotoMessage;
import com.ellezo.remotesign.message.TakePhotoMessage;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.sign.cars.view.OnAdapterClickListener;
import com.ellezo.remotesign.sign.launch.multiple.ICBC.ICBCTakePicAvtivity;
import com.ellezo.remotesign.sign.launch.view.listener.OnImgItemClickListener;
import com.ellezo.remotesign.sign.launch.view.listener.OnInputListener;
import com.ellezo.remotesign.sign.photo.BigPhotoActivity;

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

/**身份证正反面照片
 */
public class BlockIdListView extends LinearLayout implements BlockParent {

    /**
     * Request code of a gallery pick for an ID card cell; the host Activity answers it with a
     * SelectedIDPhotoMessage.
     */
    public static final int CODE_PICKIDPIC = 121;

    /**
     * The block this view was built from; its name is the title and its value list becomes the
     * cells.
     */
    private SignFieldsResult.BlockInfo blockInfo;
    /**
     * One field per grid cell, in order; a message or adapter index is a position in this list,
     * and setPhoto and onDeletePhoto write into these objects before notifying the adapter.
     */
    private List<SignFieldsResult.FieldInfo> fieldInfoList;
    private IdImgAdapter idImgAdapter;
    /**
     * The two chooser options: key "1" picks from the gallery and key "-1" takes a picture.
     */
    private List<SelectInputResult.SelectData> mSelectList;
    /**
     * Built on the first tap and reused for every later one.
     */
    private PopupWindow mSelectDataPop;
    private OnInputListener onInputListener;
    /**
     * Progress dialog shown from compression until the upload answers; built on first use.
     */
    private Dialog mUploadDialog;
    /**
     * Cell waiting for a gallery pick, -1 when none.
     */
    private int selectIndex = -1;

    /**
     * The view tag is not set here, so setBlockTag must run before any camera or preview use,
     * because messages are matched against getBlockTag().
     */
    public BlockIdListView(Context context, SignFieldsResult.BlockInfo blockInfo) {
        super(context);
        this.blockInfo = blockInfo;
        // attachToRoot is true, so the inflated layout becomes this LinearLayout's children and
        // findViewById below finds its views.
        LayoutInflater.from(context).inflate(R.layout.launch_block_list, this, true);
        TextView titleTv = findViewById(R.id.tv_launch_block_list_title);
        RecyclerView childrenRv = findViewById(R.id.rv_launch_block_list);
        titleTv.setText(blockInfo.getBlockName());
        fieldInfoList = blockInfo.getBlockValue();
        idImgAdapter = new IdImgAdapter(context, fieldInfoList);
        childrenRv.setLayoutManager(new GridLayoutManager(context, 2));
        childrenRv.setAdapter(idImgAdapter);
        idImgAdapter.setOnItemClickListener(new OnImgItemClickListener() {
            @Override
            public void onTakePhotoClick(int index) {
                // Remember the tapped cell before the chooser opens; the gallery result is later
                // matched against it.
                selectIndex = index;
                showSelectPhotoType();
            }

            @Override
            public void onShowPhotoClick(int index) {
                startBigPhoto(index);
            }
        });
        mSelectList = new ArrayList<>();
        SelectInputResult.SelectData localData = new SelectInputResult.SelectData();
        localData.setDataKey("1");
        localData.setDataValue("通过本地图片上传");
        SelectInputResult.SelectData cameraData = new SelectInputResult.SelectData();
        cameraData.setDataKey("-1");
        cameraData.setDataValue("通过拍摄上传");
        mSelectList.add(localData);
        mSelectList.add(cameraData);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach ties message delivery to the time the
        // block is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void showSelectPhotoType() {
        if (mSelectDataPop == null) {
            View popView = LayoutInflater.from(getContext()).inflate(R.layout.pop_show_select, null);
            mSelectDataPop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches and focus let a tap outside or the back key close the popup, which
            // runs the dismiss listener below.
            mSelectDataPop.setOutsideTouchable(true);
            mSelectDataPop.setFocusable(true);
            mSelectDataPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the window alpha and drops the pending cell, so a closed chooser
                    // leaves no pick waiting.
                    darkenBackground(1.0f);
                    selectIndex = -1;
                }
            });
            RecyclerView selectRv = popView.findViewById(R.id.rv_selectbank_banks);
            selectRv.setLayoutManager(new LinearLayoutManager(getContext()));
            SelectDataAdapter adapter = new SelectDataAdapter(mSelectList, getContext());
            adapter.setOnItemClickListener(new OnAdapterClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The dismiss listener resets selectIndex to -1, so the index is copied before
                    // dismiss() is called.
                    final int index = selectIndex;
                    mSelectDataPop.dismiss();
                    // Key "-1" takes a picture; every other key opens the gallery.
                    if ("-1".equals(mSelectList.get(position).getDataKey())) {
                        startTakePhoto(index);
                    } else {
                        // Put the index back after dismissal cleared it, so onIdPhotoSelected
                        // accepts the gallery result for this cell.
                        selectIndex = index;
                        ((Activity) getContext()).startActivityForResult(
                                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CODE_PICKIDPIC);
                    }
                }
            });
            selectRv.setAdapter(adapter);
        }
        // The context must be an Activity whose layout holds rl_sign_launch_main; the popup is
        // anchored to the bottom of that view.
        mSelectDataPop.showAtLocation((View) ((Activity) getContext()).findViewById(R.id.rl_sign_launch_main), Gravity.BOTTOM, 0, 0);
        // Dims the whole Activity window to 40% while the chooser is open.
        darkenBackground(0.4f);
    }

    /**
     * The camera screen gets the cell index and block tag and sends them back in the
     * TakePhotoMessage.
     */
    private void startTakePhoto(int index) {
        Intent intent = new Intent(getContext(), ICBCTakePicAvtivity.class);
        intent.putExtra("pic_index", index);
        intent.putExtra("pic_tag", getBlockTag());
        getContext().startActivity(intent);
    }

    /**
     * The delete flag decides whether the preview may offer deletion; a deletion comes back as a
     * DeletePhotoMessage with this index and tag.
     */
    private void startBigPhoto(int index) {
        Intent intent = new Intent(getContext(), BigPhotoActivity.class);
        intent.putExtra("pic_index", index);
        intent.putExtra("pic_tag", getBlockTag());
        intent.putExtra("pic_delete", fieldInfoList.get(index).isCanDelete());
        intent.putExtra("big_pic_path", fieldInfoList.get(index).getPicUrl());
        getContext().startActivity(intent);
    }

    @Subscribe
    public void onIdPhotoSelected(SelectedIDPhotoMessage message) {
        // Only the block whose cell asked for the pick takes it.
        if (message == null || selectIndex < 0) {
            return;
        }
        // Every attached block gets this message, but only one has selectIndex at 0 or above;
        // clearing it at once makes a second message or another block ignore the pick.
        final int index = selectIndex;
        selectIndex = -1;
        // The dialog is shown before compression, and every failure path below dismisses it.
        showUploadDialog();
        // Luban compresses the picked file first; onSuccess receives the compressed file that is
        // uploaded.
        Luban.with(getContext()).load(new File(message.getPicPath())).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // Uses the captured index, since selectIndex is already -1 by now.
                uploadSelectedPhoto(index, file);
            }

            @Override
            public void onError(Throwable e) {
                dismissUploadDialog();
                Toast.makeText(getContext(), "图片压缩异常", Toast.LENGTH_SHORT).show();
            }
        }).launch();
    }

    @Subscribe
    public void onTakePhoto(TakePhotoMessage message) {
        // Only the block whose tag started the camera takes the picture; other blocks compare tags
        // and skip it.
        if (message != null && TextUtils.equals(message.getTag(), getBlockTag())) {
            setPhoto(message.getIndex(), message.getPicPath(), message.getPicUrl());
        }
    }

    @Subscribe
    public void onDeletePhoto(DeletePhotoMessage message) {
        if (message != null && TextUtils.equals(message.getTag(), getBlockTag())) {
            // The cell is cleared to empty strings, not null, so checkInput treats a required cell
            // as unfilled again.
            SignFieldsResult.FieldInfo fieldInfo = fieldInfoList.get(message.getIndex());
            fieldInfo.setPicPath("");
            fieldInfo.setPicUrl("");
            fieldInfo.setCanDelete(false);
            idImgAdapter.notifyDataSetChanged();
            inputEnd();
        }
    }

    private void setPhoto(int index, String path, String url) {
        SignFieldsResult.FieldInfo fieldInfo = fieldInfoList.get(index);
        fieldInfo.setPicPath(path);
        fieldInfo.setPicUrl(url);
        // Only a filled cell can be deleted from the preview.
        fieldInfo.setCanDelete(true);
        idImgAdapter.notifyDataSetChanged();
        // Each change is reported so the form can check all inputs again.
        inputEnd();
    }

    private void uploadSelectedPhoto(final int index, final File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The compressed file is sent as the multipart field "img" under its own file name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(), requestBody);
        RetrofitHelper.getInstance().create(RequestService.class).updateOtherImg(part).enqueue(new Callback<UploadOtherResult>() {
            @Override
            public void onResponse(Call<UploadOtherResult> call, Response<UploadOtherResult> response) {
                // The dialog closes first on every answer, success or not.
                dismissUploadDialog();
                UploadOtherResult result = response.body();
                // Success needs an HTTP 2xx, a parsed body and code "0"; for example, a 200 with
                // code "1" shows the server's message instead.
                if (response.isSuccessful() && result != null && "0".equals(result.getCode())) {
                    // The local path is kept for display and the returned URL is what checkInput
                    // tests.
                    setPhoto(index, file.getAbsolutePath(), result.getData().getImgUrl());
                } else {
                    // Shows the server's message when a body was parsed, otherwise a generic
                    // failure text.
                    Toast.makeText(getContext(), result != null ? result.getMsg() : "材料上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UploadOtherResult> call, Throwable t) {
                dismissUploadDialog();
                // A timeout gets its own text asking the user to check the network; any other
                // failure gets the generic one.
                Toast.makeText(getContext(), t instanceof SocketTimeoutException ? "材料上传超时，请检查网络后重试" : "材料上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void inputEnd() {
        if (onInputListener != null) {
            onInputListener.onInputEnd();
        }
    }

    @Override
    public void setOnItemInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }

    @Override
    public void setBlockTag(String tag) {
        // An empty tag is ignored and the old tag kept; until a tag is set, getBlockTag returns
        // null.
        if (!TextUtils.isEmpty(tag)) {
            setTag(tag);
        }
    }

    @Override
    public String getBlockTag() {
        // The cast holds because setBlockTag only ever stores a String.
        return (String) getTag();
    }

    @Override
    public boolean checkInput() {
        // A block with no fields never passes.
        if (fieldInfoList == null || fieldInfoList.isEmpty()) {
            return false;
        }
        for (SignFieldsResult.FieldInfo fieldInfo : fieldInfoList) {
            // Only required fields need a URL; for example, a filled required front and an empty
            // optional back give true.
            if (fieldInfo.isFieldRequired() && TextUtils.isEmpty(fieldInfo.getPicUrl())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setInputInfo(String inputInfo) {
        if (!TextUtils.isEmpty(inputInfo)) {
            // Empty saved input leaves the cells as built.
            idImgAdapter.setInputInfo(inputInfo);
        }
    }

    private void darkenBackground(float alpha) {
        // Changes the alpha of the whole host Activity window, so the context must be an Activity.
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    private void showUploadDialog() {
        if (mUploadDialog == null) {
            mUploadDialog = new Dialog(getContext());
            // Outside taps don't close the dialog while compression or the upload runs.
            mUploadDialog.setCanceledOnTouchOutside(false);
            mUploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mUploadDialog.getWindow() != null) {
                mUploadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            mUploadDialog.setContentView(R.layout.dialog_upload);
        }
        mUploadDialog.show();
    }

    private void dismissUploadDialog() {
        // Guarded so a call before the dialog exists, or after it closed, does nothing.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
    }
}
