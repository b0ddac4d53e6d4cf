/*
 * Base screen that the app's activities extend. On create each activity adds itself to the
 * ERongApp instance, and on destroy it removes itself; pause and resume are reported to
 * MobclickAgent. It also gives subclasses toasts, a tinted status bar, a title bar whose left
 * button finishes the screen through onClick, a loading dialog shared in a static field, and
 * helpers that start other activities. initTitleBar looks the bar up with findViewById, so it has
 * to run after the content view is set; until then getTitleBar returns null.
 */
package com.eldalia.p2p.ui.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.ToastUtils;
import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.widgets.LayoutDialog;
import com.eldalia.p2p.widgets.TitleBar;
import com.umeng.analytics.MobclickAgent;

/**
 * Title: BaseActivity
 * Usage: com.eldalia.p2p.ui.base.BaseActivity
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built from the runtime class, so a subclass logs under its own name, for example
     * "ERong:MainActivity".
     */
    protected String logTag = "ERong:" + getClass().getSimpleName();
    /**
     * Static, so one dialog is shared by every activity of this type. It is created with the
     * activity that shows it and reused by that activity until dismissLoadingDialog clears it.
     */
    private static LayoutDialog loadingDialog;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the app instance holds only activities that
        // have not yet been destroyed.
        ERongApp.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume, so the analytics library can time how long each
        // screen stays in front.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, while the activity is still fully usable.
        ERongApp.getInstance().removeActivity(this);
        // Closes this activity's dialog, so the static field does not keep a destroyed activity.
        if (loadingDialog != null && loadingDialog.getOwnerActivity() == this) {
            dismissLoadingDialog();
        }
        super.onDestroy();
    }

    protected void showToast(CharSequence message) {
        ToastUtils.showShortToast(this, message);
    }

    protected void showLongToast(CharSequence message) {
        ToastUtils.showLongToast(this, message);
    }

    /**
     * Does nothing below API 21. The layout flags let content extend under the tinted status bar.
     */
    protected void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(option);
            getWindow().setStatusBarColor(getResources().getColor(colorRes));
        }
    }

    protected void initTitleBar(int id) {
        setStatusBarColor(R.color.titleBlue);
        // The bar is looked up only on the first call; a later call with another id keeps using
        // the first bar.
        if (titleBar == null) {
            titleBar = this.findViewById(id);
        }
        // The title comes from the activity's own title, and the left button is wired to onClick
        // below, which finishes the screen.
        titleBar.setTitle(this.getTitle());
        titleBar.setLeftButtonImage(R.drawable.ic_back);
        titleBar.setLeftButtonOnclickListener(this);
    }

    protected TitleBar getTitleBar() {
        return titleBar;
    }

    protected void showLoadingDialog(String message) {
        // A dialog made for another activity is closed, and a new one is built for this one.
        if (loadingDialog != null && loadingDialog.getOwnerActivity() != this) {
            dismissLoadingDialog();
        }
        if (loadingDialog == null) {
            loadingDialog = new LayoutDialog(this, R.layout.layout_load_dialog
                    , R.style.LoadDialog);
            loadingDialog.setOwnerActivity(this);
        }
        // A null or empty message hides the tip text, so the dialog shows without it.
        View view = loadingDialog.getContentView();
        ((TextView) view.findViewById(R.id.CtvInitTip)).setText(message);
        ((TextView) view.findViewById(R.id.CtvInitTip)).setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // A touch outside the dialog does not close it; dismissLoadingDialog closes it.
        loadingDialog.setCanceledOnTouchOutside(false);
        // While the activity is finishing, the dialog is built or updated but not shown.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            // Cleared so the next showLoadingDialog builds a new dialog; calling this again with
            // nothing open does nothing.
            loadingDialog = null;
        }
    }

    protected void openActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    protected void openMainActivity(int type) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, any activities above an existing MainActivity in the task are closed;
        // the type reaches MainActivity as INTENT_JUMP_FLAG.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_JUMP_FLAG", type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled, so a subclass that overrides onClick should
        // call super to keep that back action.
        switch (v.getId()) {
            case R.id.btn_title_bar_left:
                finish();
                break;
        }
    }
}
