/*
 * Hosts three tab fragments in one container and switches among them by hiding and showing them,
 * never recreating them. onCreate builds the fragments and wires the tab buttons. It then adds all
 * three fragments in one transaction with only home visible, and starts a version check and a
 * one-time announcement dialog. switchTab is the single path for tab changes, both from button
 * clicks and from the jump flag read in onNewIntent. It keeps currentFragment, the selected button
 * and the status bar color in step, and a second back press within two seconds exits the app.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.listener.OnDataLoadedListener;
import com.eldalia.p2p.model.CertificationInfo;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.ui.base.BaseFragment;
import com.eldalia.p2p.ui.fragment.HomeFragment;
import com.eldalia.p2p.ui.fragment.InvestmentFragment;
import com.eldalia.p2p.ui.fragment.PersonalCenterFragment;
import com.eldalia.p2p.widgets.AnnouncementDialog;

public class MainActivity extends BaseActivity {

    private Context context;
    private RelativeLayout rootLayout;
    private Button btnHome, btnInvestment, btnMine;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private InvestmentFragment investmentFragment;
    private PersonalCenterFragment personalCenterFragment;
    /**
     * The fragment now shown; switchTab hides it before showing the new one, so it must point at a
     * fragment already added in initFragments.
     */
    private Fragment currentFragment;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at zero
     * makes the first press show the hint.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getSupportFragmentManager();
        homeFragment = new HomeFragment();
        investmentFragment = new InvestmentFragment();
        personalCenterFragment = new PersonalCenterFragment();
        lastBackPressTime = 0;
        // Kept so the anonymous listeners below can reach the activity as a Context.
        context=this;

        // initViews must run before initFragments, which marks btnHome as selected.
        initViews();

        initFragments();

        checkUpdate();

        showAnnouncementDialog();
    }

    private void initViews() {
        btnHome = findViewById(R.id.btn_main_home);
        btnInvestment = findViewById(R.id.btn_main_investment);
        btnMine = findViewById(R.id.btn_main_mine);

        rootLayout = findViewById(R.id.activity_main);

        btnHome.setOnClickListener(this);
        btnInvestment.setOnClickListener(this);
        btnMine.setOnClickListener(this);
    }

    private void initFragments() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // All three fragments are added once and afterwards only hidden or shown, so each keeps
        // its views and state across tab changes.
        fragmentTransaction.add(R.id.fl_main_content, personalCenterFragment);
        fragmentTransaction.add(R.id.fl_main_content, investmentFragment);
        fragmentTransaction.add(R.id.fl_main_content, homeFragment);
        fragmentTransaction.hide(personalCenterFragment);
        fragmentTransaction.hide(investmentFragment);
        fragmentTransaction.show(homeFragment);
        btnHome.setSelected(true);
        // Must match the fragment left visible here, since switchTab hides currentFragment on the
        // first switch.
        currentFragment = homeFragment;
        fragmentTransaction.commit();

        // The home tab uses a transparent status bar; switchTab gives the other two tabs the theme
        // blue.
        setStatusBarColor(R.color.transparent);
    }

    /**
     * Clears every tab button, then selects the one for tabIndex (0 home, 1 investment, 2 personal
     * center). It then swaps the visible fragment in a new transaction and sets the status bar
     * color for that tab.
     */
    private void switchTab(int tabIndex) {
        btnHome.setSelected(false);
        btnInvestment.setSelected(false);
        btnMine.setSelected(false);

        BaseFragment newFragment = null;
        if (tabIndex == 0) {
            btnHome.setSelected(true);
            newFragment = homeFragment;

            setStatusBarColor(R.color.transparent);
        } else if (tabIndex == 1) {
            btnInvestment.setSelected(true);
            newFragment = investmentFragment;

            setStatusBarColor(R.color.themeBlue);
        } else if (tabIndex == 2) {
            btnMine.setSelected(true);
            newFragment = personalCenterFragment;

            setStatusBarColor(R.color.themeBlue);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(currentFragment);
        fragmentTransaction.show(newFragment);
        currentFragment = newFragment;
        fragmentTransaction.commit();

        // The personal center reloads user info and account state on every switch to it, not only
        // the first time it is shown.
        if (tabIndex == 2){
            personalCenterFragment.loadUserInfo();
            personalCenterFragment.checkAccountState();
        }
    }

    /**
     * Fetches certification info and compares the installed version name with the reported one by
     * plain string equality, so any difference brings up the update dialog.
     */
    private void checkUpdate(){
        AppUtils.loadCertificationInfo(this, new OnDataLoadedListener() {
            @Override
            public void onDataLoaded(CertificationInfo certificationInfo) {
                String currentVersion = AppUtils.getVersionName(context);
                String latestVersion = certificationInfo.getVersion();
                final String downloadUrl = certificationInfo.getDownloadUrl();
                if (!currentVersion.equals(latestVersion)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle("更新提示");
                    String updateMsg = "发现有新版本！";
                    // A forced update makes the dialog non-cancelable and gives it only the update
                    // button. Otherwise the dialog has cancel and update buttons and closes after
                    // either one.
                    if (certificationInfo.isForceUpdate()) {
                        updateMsg += "（必须更新至新版本才能继续正常使用）";
                        builder.setCancelable(false).setPositiveButton("去更新", null).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            // Swallows the search key so the forced update dialog stays open
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return keyCode == KeyEvent.KEYCODE_SEARCH;
                            }
                        });
                    } else {
                        builder.setNegativeButton("取消", null).setPositiveButton("去更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppUtils.openDownloadUrl(context, downloadUrl);
                            }
                        });
                    }
                    AlertDialog updateDialog = builder.setMessage(updateMsg).create();
                    updateDialog.setCanceledOnTouchOutside(false);
                    updateDialog.show();
                    if (certificationInfo.isForceUpdate()) {
                        // Set after show() so the button click does not dismiss the dialog
                        updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppUtils.openDownloadUrl(context, downloadUrl);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The preference flag defaults to true, so the announcement appears on first launch;
     * dismissing it stores false, so it is not shown again.
     */
    private void showAnnouncementDialog() {
        if (PreferenceUtils.getBoolean(this, "SP_SHOW_ANNOUNCEMENT_DIALOG", true)) {
            AnnouncementDialog dialog = new AnnouncementDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    PreferenceUtils.putBoolean(context, "SP_SHOW_ANNOUNCEMENT_DIALOG", false);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see these extras rather than the
        // launch intent.
        setIntent(intent);
        // A missing flag reads as 0 and selects the home tab. A flag of 99 opens a project detail
        // on the home fragment without changing tabs, 2 selects the personal center, and any other
        // value changes nothing.
        int jumpFlag = intent.getIntExtra("INTENT_JUMP_FLAG", 0);
        if (jumpFlag == 99) {
            homeFragment.openProjectDetail();
        } else if (jumpFlag == 2) {
            switchTab(2);
        } else if (jumpFlag == 0) {
            switchTab(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: the first press finds lastBackPressTime at 0, so it shows the hint and
            // records the time. A second press 1500 ms later falls within 2000 ms and exits the
            // app, while one 2500 ms later shows the hint again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else
                ERongApp.getInstance().exitApp();
            // Back is consumed in both branches, so the default back handling never finishes this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_main_home:
                switchTab(0);
                break;
            case R.id.btn_main_investment:
                switchTab(1);
                break;
            case R.id.btn_main_mine:
                // Without a logged-in user the personal tab is not shown. Login is started with
                // jump flag 2, the same value that onNewIntent maps to switchTab(2).
                if (ERongApp.getInstance().getCurrentUser() == null) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("INTENT_JUMP_FLAG", 2);
                    startActivity(loginIntent);
                } else
                    switchTab(2);
                break;
        }
    }

}
