/*
 * Base for the app's fragments, the fragment counterpart of BaseActivity. It offers toasts, a
 * loading dialog owned by the host activity, and a helper that starts activities. When a fragment
 * is destroyed, it cancels the HTTP requests on the shared queue that are tagged with the
 * fragment, and it closes the dialog if the host activity owns it. Subclasses that tag their
 * requests with themselves, as HomeFragment does, get that cancellation without any code of their
 * own.
 */
package com.eldalia.p2p.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.ToastUtils;
import com.eldalia.p2p.widgets.LayoutDialog;

/**
 * Title: BaseFragment
 * Usage: com.eldalia.p2p.ui.base.BaseFragment
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected String logTag = "ERong:" + getClass().getSimpleName();
    /**
     * Static and separate from BaseActivity's dialog; it is shared by the fragments of one
     * activity until dismissLoadingDialog clears it.
     */
    private static LayoutDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default returns null, so a subclass must override this to show any view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Requests tagged with this fragment are not answered once it is gone.
        HttpManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);
        // The owner is the host activity, so this also closes a dialog that a sibling fragment in
        // the same activity opened.
        if (loadingDialog != null && loadingDialog.getOwnerActivity() == getActivity()) {
            dismissLoadingDialog();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void showToast(CharSequence message) {
        ToastUtils.showShortToast(getActivity(), message);
    }

    protected void showLoadingDialog(String message) {
        // Fragments of the same activity reuse one dialog; a second call only changes its text.
        if (loadingDialog != null && loadingDialog.getOwnerActivity() != getActivity()) {
            dismissLoadingDialog();
        }
        if (loadingDialog == null) {
            loadingDialog = new LayoutDialog(getActivity(), R.layout.layout_load_dialog
                    , R.style.LoadDialog);
            loadingDialog.setOwnerActivity(getActivity());
        }
        View view = loadingDialog.getContentView();
        TextView tv = view.findViewById(R.id.CtvInitTip);
        tv.setText(message);
        tv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            // Cleared so the next show builds a new dialog for whichever activity then hosts the
            // fragment.
            loadingDialog = null;
        }
    }

    protected void openActivity(Class<?> activity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
    }

    /**
     * Empty, so subclasses can call super.onClick without side effects.
     */
    @Override
    public void onClick(View v) {

    }
}
