/*
 * Camera screen that captures a food photo or a nutrition-label photo, or picks one from the
 * gallery, and hands it back to the caller. Every exit sets result code 9001 with a two-item
 * string list under "CameraFood": the image path, empty when there is none, and the mode held in
 * type. onCreate reads the remaining count num and the starting mode from the intent, then sets up
 * the tabs and popups, and starts CameraX once the camera permission is granted. Capture can only
 * work after startCamera has bound the camera, since imageCapture stays null until then. The type
 * field is shared by the tabs, the popups and every result path, so its value at exit is what the
 * caller receives.
 */
package com.renletor.renletor.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.renletor.renletor.unimodule.CustomUnderlineSpan;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.xs.base.utils.SharedPreferencesUtil;
import com.xs.smartlink.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;
    private PreviewView previewView;
    /**
     * Null until the startCamera listener has run; takePhoto relies on this to ignore taps made
     * before the camera is bound.
     */
    private ImageCapture imageCapture;
    private ExecutorService cameraExecutor;
    /**
     * Mode sent back as the second result item. 0 and 1 come from the intent or the tabs, while 2
     * and 4 are set just before finishing with an empty path.
     */
    private int type = 0;
    private String imgFilePath;
    /**
     * Mirrors the "sp_key_Ad_agree" preference; when true, tapping layoutAi returns at once
     * without the consent popup.
     */
    private boolean isAgree = false;

    /**
     * Only the CAMERA permission is checked.
     */
    private boolean allPermissionsGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The provider future's listener runs on the main executor. There it creates fresh Preview and
     * ImageCapture use cases for the back camera and binds them to this activity's lifecycle.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                // 预览
                Preview preview = new Preview.Builder().build();

                // 拍照
                imageCapture = new ImageCapture.Builder()
                        .build();

                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                // 绑定使用 PreviewView
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // 解绑之前绑定的所有用例
                cameraProvider.unbindAll();
                // The unbindAll call just before this clears use cases left from an earlier call,
                // for example when onRequestPermissionsResult starts the camera again, so a second
                // call replaces the bound use cases rather than adding to them.
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);

            } catch (ExecutionException | InterruptedException e) {
                // A failed or interrupted provider lookup is only logged; imageCapture then stays
                // null and the capture button does nothing.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Saves one JPEG from the bound ImageCapture into the app's external files directory. Once it
     * is written, the activity finishes with that absolute path and the current type.
     */
    private void takePhoto() {
        if (imageCapture == null) return;

        // The name is "food_" plus the current time in milliseconds plus ".jpg", so captures taken
        // in different milliseconds go to different files.
        File photoFile = new File(
                getExternalFilesDir(null),
                new StringBuilder("food_").append(System.currentTimeMillis()).append(".jpg").toString()
        );

        ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(photoFile).build();

        imageCapture.takePicture(options, ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                        // 拍照完成后返回结果
                        ArrayList<String> result = new ArrayList<>();
                        result.add(photoFile.getAbsolutePath()); // 图片绝对路径
                        result.add("" + type); // 模式，食物/营养成分
                        Intent resultIntent = new Intent();
                        resultIntent.putStringArrayListExtra("CameraFood", result);

                        // The caller has to check for result code 9001, not RESULT_OK, to read
                        // this list.
                        setResult(9001, resultIntent);

                        finish();

                    }

                    // When a capture fails, no result is set and the activity stays open.
                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        // 拍照失败
                    }
                }
        );
    }

    /**
     * Builds the out-of-quota popup. Its confirm listener sets type to 2 and finishes with an
     * empty path, the same result that returnFoodResult produces.
     */
    @NonNull
    private CPopupAdTip createAdTipPopup() {
        CPopupAdTip adTip = new CPopupAdTip(CameraActivity.this);
        adTip.setOnClickListener(edtView -> {
            ArrayList<String> result = new ArrayList<>();
            type = 2;
            result.add("");
            result.add(type + ""); // 模式，食物/营养成分
            Intent resultIntent = new Intent();
            resultIntent.putStringArrayListExtra("CameraFood", result);

            setResult(9001, resultIntent);
            CameraActivity.this.finish();
        });
        return adTip;
    }


    // 以空路径和模式 2 结束页面
    private void returnFoodResult(View view) {

        // type is overwritten before it is added, so the caller gets "2" here whichever tab was
        // selected.
        type = 2;
        ArrayList<String> result = new ArrayList<>();
        result.add("");
        result.add(type + "");
        Intent resultIntent = new Intent();
        resultIntent.putStringArrayListExtra("CameraFood", result);
        setResult(9001, resultIntent);
        finish();

    }

    /**
     * Clones the layout's current constraints, ties both the start and the end of t1 to the given
     * guideline so that t1 is centred on it, and applies the result back. onCreate passes
     * guideline4 for the food tab and guideline7 for the nutrition tab.
     */
    private void setConstraint(TextView t1, Guideline g1, ConstraintLayout layout) {

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        constraintSet.connect(t1.getId(), ConstraintSet.START, g1.getId(), ConstraintSet.START);
        constraintSet.connect(t1.getId(), ConstraintSet.END, g1.getId(), ConstraintSet.END);

        // 应用回去
        constraintSet.applyTo(layout);
    }

    /**
     * Any type other than 0 gets the nutrition-label hint, the same split CPopupInfo makes on
     * tipMode.
     */
    private void setTip(TextView tipView) {
        if (type == 0) {
            tipView.setText("将菜肴类食物放入取景框后按下拍照进行识别");
        } else {
            tipView.setText("将包装上的营养成分表放入取景框进行拍照识别");
        }
    }


    private void setSelectedTab(TextView tv, boolean isSelected) {
        // toString() drops any existing spans, so both branches start from plain text and a tab
        // can be toggled many times without stacking underlines.
        String text = tv.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        if (isSelected) {
            CustomUnderlineSpan underlineSpan = new CustomUnderlineSpan(Color.WHITE, 8f, 30);
            spannableString.setSpan(underlineSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            tv.setText(spannableString);
            tv.setTextSize(18);
            tv.setTextColor(Color.WHITE);
            tv.setTypeface(null, Typeface.BOLD);
            // The selected tab gets bottom padding 20 and the unselected branch resets it to 0;
            // left, top and right padding are kept as they are.
            tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), tv.getPaddingRight(), 20);
        } else {
            tv.setText(text); // 清除下划线
            tv.setTextSize(16);
            tv.setTextColor(Color.parseColor("#888888")); // 灰色
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), tv.getPaddingRight(), 0);
        }
    }


    // 复制 URI 到应用目录
    public String copyUriToInternalFile(Context context, Uri fileUri) {
        // The nested try-with-resources blocks close the output stream and then the input stream,
        // even when the copy throws.
        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
            File outFile = new File(getExternalFilesDir(null), "food_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream outputStream = new FileOutputStream(outFile)) {

                // Copies in 4096-byte chunks and writes only len bytes each time, because a read
                // can fill just part of the buffer; read returns -1 at the end of the stream.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            }

            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 接收相册选中结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored, and the camera screen stays open.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri fileUri = data.getData();
                // The picked content is copied into a new food_<millis>.jpg, so the caller
                // receives a file path rather than a content URI.
                String path = copyUriToInternalFile(this, fileUri);
                Log.d("ImagePath", "选中的图片路径: " + path);
                // When the copy fails, the activity shows a toast and stays open with no result
                // set.
                if (path == null) {
                    Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                ArrayList<String> result = new ArrayList<>();
                result.add(path);
                // The current type is sent, so a gallery image is labelled with whichever tab is
                // selected at the time of the pick.
                result.add(type + "");
                Intent resultIntent = new Intent();
                resultIntent.putStringArrayListExtra("CameraFood", result);
                setResult(9001, resultIntent);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When a result arrives for request code 10, re-checks the camera permission. Starts the
        // camera if granted, otherwise shows a notice without asking again.
        if (requestCode == 10) {
            if (allPermissionsGranted()) {
                startCamera();
            } else {
                Toast.makeText(this, "未获得相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置状态栏颜色

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        // Enabled from the start, so the system back action and btnBack both end here. The screen
        // then finishes with an empty path and type 4 instead of a plain cancel.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.d("BackPress", "拦截返回");

                ArrayList<String> result = new ArrayList<>();
                type = 4;
                result.add("");
                result.add(type + ""); // 模式，食物/营养成分
                Intent resultIntent = new Intent();
                resultIntent.putStringArrayListExtra("CameraFood", result);

                setResult(9001, resultIntent);
                CameraActivity.this.finish();

            }
        });

        // Read once when the activity is created; after that the consent popup's listener updates
        // isAgree and the stored preference together.
        isAgree = SharedPreferencesUtil.prefs.getBoolean("sp_key_Ad_agree", false);

        setContentView(R.layout.activity_camera);

        // num defaults to 0 when the caller does not pass it, which sends both capture and gallery
        // taps to the out-of-quota popup.
        int num = getIntent().getIntExtra("num", 0);
        type = getIntent().getIntExtra("type", 0);
        ConstraintLayout layout = findViewById(R.id.rootLayout);
        LinearLayout layoutAi = findViewById(R.id.layoutAi);

        previewView = findViewById(R.id.viewFinder);
        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView btnInfo = findViewById(R.id.btnInfo);
        ImageView btnGallery = findViewById(R.id.btnGallery);
        ImageView btnCapture = findViewById(R.id.btnCapture);

        Guideline g1 = findViewById(R.id.guideline4);
        Guideline g2 = findViewById(R.id.guideline7);
        TextView tvCount = findViewById(R.id.txtCount);//剩余次数
        TextView tipView = findViewById(R.id.tvTip); //提示词


        tvCount.setText("AI拍照今日限免还剩" + num + "次");

        // A count of 1000 or more hides layoutAi, so the consent flow cannot be reached; num 999,
        // for example, still shows it.
        if (num >= 1000) {
            layoutAi.setVisibility(View.GONE);
        } else {
            layoutAi.setVisibility(View.VISIBLE);
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the back dispatcher to the callback above, so btnBack returns the
                // same type 4 result as the system back action.
                onBackPressed();

            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // type is read at click time, so the hint matches the tab that is selected when
                // the button is pressed.
                BasePopupView popupView = (new CPopupInfo(CameraActivity.this, type));
                // Every popup in this class gets field a copied from a new XPopup.Builder before
                // r() is called on it.
                popupView.a = new XPopup.Builder(CameraActivity.this).a;
                popupView.r();


            }
        });
        layoutAi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once consent is stored, tapping layoutAi skips the popup and returns the
                // empty-path type 2 result directly.
                if (isAgree) {
                    returnFoodResult(v);
                } else {
                    CPopupAdInfo adInfo = new CPopupAdInfo(CameraActivity.this);
                    adInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Agreement-row clicks only flip and store isAgree, which stays in
                            // step with the popup's own agreed flag because both start false and
                            // flip on the same click. Any other view arriving here is the confirm
                            // button, which finishes with the type 2 result.
                            if (v.getId() == R.id.layoutAgree) {
                                isAgree = !isAgree;
                                SharedPreferencesUtil.editor.putBoolean("sp_key_Ad_agree", isAgree).apply();
                            } else {
                                returnFoodResult(v);
                            }

                        }
                    });
                    adInfo.a = new XPopup.Builder(CameraActivity.this).a;
                    adInfo.r();
                }
            }
        });
        // num is the value read from the intent in onCreate and is not read again, so the quota
        // check uses the count the caller passed in.
        btnCapture.setOnClickListener(v -> onCaptureClicked(num, v));
        setTip(tipView); //根据type设置提示词
        cameraExecutor = Executors.newSingleThreadExecutor();
        TextView t1 = findViewById(R.id.tvModeFood);// 食物模式
        TextView t2 = findViewById(R.id.tvModeNutrition);// 营养成分


        t1.setOnClickListener(v -> selectFoodTab(t1, t2, g1, layout, tipView, v));

        // The nutrition-tab counterpart of selectFoodTab: t1 is moved onto g2 and type becomes 1.
        t2.setOnClickListener((View v) -> {


            setSelectedTab(t1, false);
            setSelectedTab(t2, true);
            setConstraint(t1, g2, layout);

            type = 1;
            tipView.setText("将包装上的营养成分表放入取景框进行拍照识别");
        });


        btnGallery.setOnClickListener(v -> onGalleryClicked(num, v));


        // 默认选中第一个
        setSelectedTab(t1, true);
        setSelectedTab(t2, false);
        setConstraint(t1, g1, layout);


        // The intent's type overrides the defaults set just above: 0 keeps the food tab, while any
        // other value, for example 1, selects the nutrition tab and centres t1 on g2.
        if (type == 0) {
            setSelectedTab(t1, true);
            setSelectedTab(t2, false);
            setConstraint(t1, g1, layout);
        } else {
            setSelectedTab(t1, false);
            setSelectedTab(t2, true);
            setConstraint(t1, g2, layout);


        }


        // 权限检查
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            // Request code 10 is the one onRequestPermissionsResult checks before it starts the
            // camera.
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.CAMERA}, 10);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraExecutor.shutdown();
    }

    /**
     * Highlights t1, dims t2, centres t1 on g1, and resets type to 0 together with the food hint.
     */
    public void selectFoodTab(TextView t1, TextView t2, Guideline g1, ConstraintLayout layout, TextView tipView, View v) {
        setSelectedTab(t1, true);
        setSelectedTab(t2, false);
        setConstraint(t1, g1, layout);

        type = 0;
        tipView.setText("将菜肴类食物放入取景框后按下拍照进行识别");
    }

    /**
     * A num below 1, for example 0, shows the out-of-quota popup instead of taking a photo; any
     * positive count goes to takePhoto.
     */
    public void onCaptureClicked(int num, View v) {
        if (num < 1) {
            BasePopupView adTip = createAdTipPopup();
            adTip.a = new XPopup.Builder(CameraActivity.this).a;
            adTip.r();
        } else {

            takePhoto();
        }
    }

    public void onGalleryClicked(int num, View v) {
        if (num < 1) {
            BasePopupView adTip = createAdTipPopup();
            adTip.a = new XPopup.Builder(CameraActivity.this).a;
            adTip.r();
        } else {
            // The picker's result comes back to onActivityResult under REQUEST_CODE_PICK_IMAGE.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*"); // 只选图片
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }

}
