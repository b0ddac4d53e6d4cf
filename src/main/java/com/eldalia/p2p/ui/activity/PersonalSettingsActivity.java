/*
 * Lets the signed-in user change their avatar, open the account, help, feedback and about screens,
 * or log out. Tapping the avatar opens TakePhotoDialog: choice 0 starts the camera with request
 * code 2 and a target file kept in photoPath, and choice 1 starts the gallery picker with request
 * code 1. onActivityResult routes a successful result to the matching handler, and both handlers
 * end in uploadAvatar. That method shrinks and saves the image and uploads it; on a success code
 * it stores the new bitmap on the current user and shows it. The static isPhotoPicking flag is
 * raised before either picker starts and lowered in onStart.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.BitmapCache;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.UploadRequest;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.widgets.TakePhotoDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class PersonalSettingsActivity extends BaseActivity {

    private TextView accountManagerView;
    private TextView helpCenterView;
    private TextView feedbackView;
    private TextView aboutUsView;
    private Button exitLoginButton;
    private ImageView avatarView;
    /**
     * Set by takePhoto and read by handleCapturedImage once the camera returns; a gallery pick
     * never writes here.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_settings);
        setStatusBarColor(R.color.transparent);

        initViews();
    }

    // set before the camera or gallery is opened, cleared again in onStart
    public static boolean isPhotoPicking = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible again, including on return from the camera
        // or gallery.
        isPhotoPicking = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.logText(logTag, "onActivityResult resultCode : " + resultCode + ", requestCode : " + requestCode);
        // Any other result code, such as a cancel, leaves the avatar as it was.
        if (resultCode == RESULT_OK) {
            // These codes match the ones passed in pickPhoto (1) and takePhoto (2).
            if (requestCode == 1) {
                handlePickedImage(data);
            } else if (requestCode == 2) {
                handleCapturedImage();
            }
        }
    }

    private void initViews() {
        // title bar
        initTitleBar(R.id.tb_personal_settings);

        accountManagerView = findViewById(R.id.tv_account_manager);
        helpCenterView = findViewById(R.id.tv_help_center);
        feedbackView = findViewById(R.id.tv_feedback);
        aboutUsView = findViewById(R.id.tv_aboutUs);
        exitLoginButton = findViewById(R.id.btn_exit_login);
        avatarView = findViewById(R.id.im_setPhoto);

        accountManagerView.setOnClickListener(this);
        helpCenterView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        exitLoginButton.setOnClickListener(this);

        // Uses the current user's avatar bitmap, or the default drawable when the user has none.
        if(ERongApp.getInstance().getCurrentUser().getAvatar() == null) {
            avatarView.setImageResource(R.drawable.head_default);
        } else {
            avatarView.setImageBitmap(ERongApp.getInstance().getCurrentUser().getAvatar());
        }
    }

    private void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The name is the image directory plus a timestamp and ".jpg", down to the second, so two
        // captures within the same second get the same path.
        photoPath = AppConfig.getImageDir() + DateFormat.format("yyyyMMdd_HHmmss",
                new Date()).toString() + ".jpg";
        // With EXTRA_OUTPUT the camera writes the full image to this file, which is why
        // handleCapturedImage reads photoPath and not the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        startActivityForResult(cameraIntent, 2);
    }

    private void pickPhoto() {
        // ACTION_PICK on external image content returns a content Uri in the result data.
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, 1);
    }

    private void handlePickedImage(Intent data) {
        Uri targetUri = data.getData();
        // get photo path
        String[] columns = {MediaStore.Images.Media.DATA};
        // The DATA column turns the content Uri into a file path, which uploadAvatar needs for
        // decoding.
        Cursor cursor = getContentResolver().query(targetUri, columns, null, null, null);
        // Only the first row is read.
        cursor.moveToFirst();
        // The camera path stored in the photoPath field is left unchanged.
        String pickedPath = cursor.getString(cursor.getColumnIndex(columns[0]));
        cursor.close();

        // upload photo
        uploadAvatar(pickedPath);
    }

    private void handleCapturedImage() {
        // upload photo
        uploadAvatar(photoPath);
    }

    private void uploadAvatar(final String filePath) {
        LogUtils.logText(logTag, "upload : " + filePath);
        showLoadingDialog("正在上传中...");
        // The photo is decoded with a 500 by 500 target, and saveBitmap writes that smaller bitmap
        // to the file that is actually uploaded.
        Bitmap bitmap = BitmapCache.decodeSampledBitmap(filePath, 500, 500);
        final File file = BitmapCache.saveBitmap(this, bitmap);
        // UploadRequest takes the error listener before the success listener, then the saved
        // file's name and the file itself.
        UploadRequest request = new UploadRequest(AppConfig.getPageUrl("user/upload"),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logText(logTag, "upload onErrorResponse : " + error.getMessage());
                        dismissLoadingDialog();
                        showToast("上传头像失败，稍后重试");
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logText(logTag, "upload onResponse : " + response);
                dismissLoadingDialog();
                // The response arrives as a raw string and is parsed here before the code check.
                JSONObject res = JSON.parseObject(response);
                if ("000000".equals(res.getString("code"))) {
                    showToast("上传头像成功");
                    // The avatar is decoded again from the saved file, so the user object and the
                    // view show exactly what was uploaded.
                    try {
                        FileInputStream in = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        ERongApp.getInstance().getCurrentUser().setAvatar(bitmap);
                        avatarView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("上传头像失败，稍后重试");
                }
            }
        }, file.getName(), file, null);

        HttpManager.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.im_setPhoto:
                final TakePhotoDialog dialog = new TakePhotoDialog(PersonalSettingsActivity.this);

                dialog.setOnPhotoChosenListener(new TakePhotoDialog.OnPhotoChosenListener() {
                    @Override
                    public void onPhotoChosen(int which) {
                        // The chooser dialog is closed before the camera or gallery is launched.
                        dialog.cancel();
                        // Any value other than 0 or 1 does nothing and leaves the flag unchanged.
                        if (which == 0) {
                            isPhotoPicking = true;
                            takePhoto();
                        } else if (which == 1) {
                            isPhotoPicking = true;
                            pickPhoto();
                        }
                    }
                });

                dialog.show();
                break;

            case R.id.tv_account_manager:
                openActivity(AccountSettingsActivity.class);
                break;

            case R.id.tv_help_center:
                openActivity(HelpCenterActivity.class);
                break;

            case R.id.tv_feedback:
                openActivity(FeedbackActivity.class);
                break;
            
            case R.id.tv_aboutUs:
                openActivity(AboutUsActivity.class);
                break;

            case R.id.btn_exit_login:
                // Logs out first, then opens the main activity with argument 0.
                AppUtils.logout(this);
                openMainActivity(0);
                break;

        }
    }
}
