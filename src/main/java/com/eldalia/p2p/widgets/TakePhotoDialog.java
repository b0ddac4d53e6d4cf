/*
 * Shows a bottom sheet with three buttons: take a photo, pick from the album, and cancel. Any
 * click is reported to an OnPhotoChosenListener as an index. The window is prepared in onCreate in
 * a fixed order: no title, a transparent dimming background, the content view, button wiring, then
 * full-width bottom placement with an animation.
 */
package com.eldalia.p2p.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.eldalia.p2p.R;

/**
 * 用于显示拍照/从相册选择选项的dialog.
 */
public class TakePhotoDialog extends Dialog implements View.OnClickListener{
    private Context context;

    private Button takePhotoButton;
    private Button pickPhotoButton;
    private Button cancelButton;

    private OnPhotoChosenListener listener;

    public TakePhotoDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws an
        // AndroidRuntimeException. That is why this call comes first.
        setupWindow();

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_take_photo, null);
        setContentView(contentView);

        initButtons(contentView);

        // Layout attributes are applied after the content is set. The dialog is then as wide as
        // the screen and anchored to the bottom.
        applyLayoutParams();
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initButtons(View rootView) {
        takePhotoButton = rootView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = rootView.findViewById(R.id.btn_pick_photo);
        cancelButton = rootView.findViewById(R.id.btn_cancel);

        takePhotoButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void applyLayoutParams() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.take_photo_anim);

        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        attributes.width = dm.widthPixels;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }
    
    public void setOnPhotoChosenListener(OnPhotoChosenListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // The take button gives 0 and the pick button gives 1. Cancel, or any other view, keeps
        // -1.
        int index = -1;
        switch (v.getId()) {
            case R.id.btn_take_photo:
                index = 0;
                break;

            case R.id.btn_pick_photo:
                index = 1;
                break;

            default:
                break;
        }

        // A click only reports the index. The dialog does not dismiss itself here.
        if (listener != null) {
            listener.onPhotoChosen(index);
        }
    }
    
    /**
     * Interface for fragments or activities using this component to do some operation on photo selected.
     */
    public interface OnPhotoChosenListener {

        void onPhotoChosen(int index);
    }
}
