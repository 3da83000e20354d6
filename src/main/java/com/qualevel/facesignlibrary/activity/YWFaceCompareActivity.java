/*
 * Compares a freshly captured face photo against reference images on the server and shows a
 * verdict the caller can act on. initData reads the extras, binds the views, shows the local photo
 * with a spinning wait icon, and posts the compare request. On success the response scores are
 * stored, the card front image replaces the left photo, and showCompareResult turns the scores
 * into a state code and a special-face flag. Tapping the next button returns both values with
 * RESULT_OK.
 */
package com.qualevel.facesignlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.CompareDataBean;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.T;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class YWFaceCompareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView originalPhoto;
    private ImageView counterpartPhoto;
    private ImageView waitingImage;
    private TextView resultText;
    private Button nextButton;
    private LinearLayout similarLayout;
    private TextView similarScore;
    private LinearLayout policeLayout;
    private TextView policeScore;
    private LinearLayout cardLayout;
    private TextView cardScore;

    /**
     * Read once in initData. localPhotoPath is a file path loaded into counterpartPhoto, and
     * photoPath is sent to the server as compareUrl.
     */
    private String localPhotoPath;
    private String photoPath;
    private String orderNumber;
    private String fvNumber;
    private int clientId;
    private int status;

    /**
     * Score strings copied from the compare response. showCompareResult parses them with
     * Double.parseDouble, so a null or non-numeric value throws there.
     */
    private String similarity;
    private String personPoliceSimilarity;
    private String cardPoliceSimilarity;
    private String cardFrontUrl;

    private int state;//0、10比对失败，1、11比对成功
    /**
     * Set true only when the main similarity passes but both police scores are under 70. It is
     * returned to the caller as isSpecialFace.
     */
    private boolean specialFace;

    @Override
    public int getLayoutId() {
        return R.layout.sdk_face_compare_layout;
    }

    public void initViews() {
        originalPhoto = findViewById(R.id.sdk_original_photo);
        counterpartPhoto = findViewById(R.id.sdk_counterpart_photo);
        waitingImage = findViewById(R.id.sdk_img_waiting);
        resultText = findViewById(R.id.sdk_compare_result);
        nextButton = findViewById(R.id.sdk_compare_next);
        similarLayout = findViewById(R.id.sdk_compare_similar);
        similarScore = findViewById(R.id.sdk_similar_score);
        policeLayout = findViewById(R.id.sdk_compare_police);
        policeScore = findViewById(R.id.sdk_police_score);
        cardLayout = findViewById(R.id.sdk_compare_card);
        cardScore = findViewById(R.id.sdk_card_score);

        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returns whatever state holds at tap time. If the request failed and showCompareResult
        // never ran, state is still 0 and specialFace is false.
        Intent intent = new Intent();
        intent.putExtra("state",state);
        intent.putExtra("isSpecialFace",specialFace);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        localPhotoPath = getIntent().getStringExtra("localPhotoPath");
        photoPath = getIntent().getStringExtra("photoPath");
        orderNumber = getIntent().getStringExtra("orderNumber");
        fvNumber = getIntent().getStringExtra("fvNumber");
        // clientId defaults to -1 and is then sent as the text "-1". status defaults to 0, which
        // selects the 0/1 state codes rather than 10/11.
        clientId = getIntent().getIntExtra("clientId",-1);
        status = getIntent().getIntExtra("status",0);
        // Views must be bound before the photo load, the animation and the request callbacks touch
        // them.
        initViews();
        showPhotosAndWait();
        loadCompareResult();
    }

    /**
     * On success it stores the three scores and the card image URL, loads that image into
     * originalPhoto, stops the spinner and renders the verdict. On error it only logs, toasts and
     * hides loading, so the wait icon keeps spinning and the result views stay as they were.
     */
    private void loadCompareResult(){
        Map<String,String> params = new HashMap<>();
        params.put("clientId", "" + clientId);
        params.put("orderNumber", orderNumber);
        params.put("fvNumber", fvNumber);
        params.put("compareUrl", photoPath);
        L.d(params.toString());
        HttpService.create()
                .post("order/clients/upload/photo/compare", params)
                .subscribe(new BaseObserver<CompareDataBean>() {
                    @Override
                    public void onSuccess(CompareDataBean bean) {
                        L.d(bean.toString());
                        hideLoading();
                        similarity = bean.getSimilarity();
                        personPoliceSimilarity = bean.getPersonPoliceSimilarity();
                        cardPoliceSimilarity = bean.getCardPoliceSimilarity();
                        cardFrontUrl = bean.getCardFront();

                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.placehole_img);
                        Glide.with(YWFaceCompareActivity.this)
                                .load(cardFrontUrl)
                                .apply(options)
                                .into(originalPhoto);

                        // The rotation must be cleared before showCompareResult swaps in the
                        // result icon, or the success or failure image would keep spinning.
                        waitingImage.clearAnimation();
                        showCompareResult();
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                        T.s(e.getMessage());
                        hideLoading();
                    }
                });
    }

    /**
     * A linear interpolator keeps the rotation speed constant across each cycle instead of easing
     * in and out.
     */
    private void showPhotosAndWait(){
        File localFile = new File(localPhotoPath);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.placehole_img);
        Glide.with(this)
                .load(localFile)
                .apply(options)
                .into(counterpartPhoto);

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_waiting);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        waitingImage.startAnimation(operatingAnim);
    }

    /**
     * Example: similarity 85, person-police 60, card-police 65 gives a max of 65, below 70, so
     * state is 1 (11 when status is non-zero) and specialFace becomes true. Similarity 50 gives 0
     * or 10, and the police scores are never parsed.
     */
    private void showCompareResult(){
        if(Double.parseDouble(similarity) >= 70){
            // Only the better of the two police scores needs to reach 70. Both must be under 70 to
            // flag a special face.
            double policeSim = Math.max(Double.parseDouble(personPoliceSimilarity), Double.parseDouble(cardPoliceSimilarity));
            if(policeSim < 70){
                if(status == 0){
                    state = 1;
                } else {
                    state = 11;
                }
                specialFace = true;
            } else {
                if(status == 0){
                    state = 1;
                } else {
                    state = 11;
                }
            }
        } else {
            if(status == 0){
                state = 0;
            } else {
                state = 10;
            }
        }

        // Success means exactly state 1 or 11. Every other value gets the failure icon, the
        // failure text and the retry label.
        if (state != 1 && state != 11) {
            waitingImage.setImageResource(R.drawable.compare_fail);
            resultText.setText("人脸比对失败，相似度为");
            nextButton.setText("重新识别");
        } else {
            waitingImage.setImageResource(R.drawable.compare_success);
            resultText.setText("人脸比对成功，相似度为");
            nextButton.setText("确定");
        }
        // The server strings are displayed unchanged, with no rounding or reformatting.
        similarScore.setText(similarity);
        policeScore.setText(personPoliceSimilarity);
        cardScore.setText(cardPoliceSimilarity);
        similarLayout.setVisibility(View.VISIBLE);
        policeLayout.setVisibility(View.VISIBLE);
        cardLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }
}
