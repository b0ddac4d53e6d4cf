/*
 * Shows one project's details in a ViewPager with a tab row: an information page, a borrower page
 * only when the jump flag from the arguments is 2, and an investment record page. onCreateView
 * reads the bid id and flag, builds the pages and resets both load flags. loadData then requests
 * the detail. A detail response with code "000000" fills the information page, marks the detail as
 * loaded and chains straight into the record request, whose handler fills the record list. One
 * loading dialog spans both requests and is closed by the record response or by whichever step
 * fails.
 */
package com.eldalia.p2p.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.BorrowerCertificationAdapter;
import com.eldalia.p2p.adapter.BorrowerImageAdapter;
import com.eldalia.p2p.adapter.InvestmentRecordAdapter;
import com.eldalia.p2p.adapter.ProjectDetailPagerAdapter;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.InvestmentRecord;
import com.eldalia.p2p.ui.activity.ScanImageActivity;
import com.eldalia.p2p.ui.base.BaseFragment;
import com.eldalia.p2p.widgets.CustBottomListView;
import com.eldalia.p2p.widgets.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectDetailSecondFragment extends BaseFragment{
    private TextView projectName;
    private TextView projectArea;
    private TextView projectUse;
    private TextView projectAmount;
    private TextView projectDate;
    private TextView projectSource;
    private TextView projectDescription;
    private ExpandGridView certificationGrid;
    private ExpandGridView showGrid;
    private CustBottomListView investmentRecordList;
    private TextView detailTab;
    private TextView borrowerTab;
    private TextView recordTab;
    private View borrowerLine;
    private ViewPager viewPager;
    /**
     * Read from the arguments on each onCreateView. The value 2 adds the borrower tab and page;
     * any other value hides them.
     */
    private int jumpFlag;
    private String bidId;
    /**
     * The two flags let loadData skip finished work. dataLoaded turns true only after a detail
     * response with code "000000", and recordLoaded only after a record response with that code.
     */
    private boolean dataLoaded = false;
    private boolean recordLoaded = false;
    /**
     * Holds the visible tabs in page order, so tab i always matches pager page i: detail and
     * record, with borrower between them when that page exists.
     */
    private List<TextView> tabViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be supplied, since getString on a null bundle would throw here.
        Bundle bundle = getArguments();
        bidId = bundle.getString("BUNDLE_BID_ID");
        jumpFlag = bundle.getInt("BUNDLE_JUMP_FLAG");
        // A recreated view is empty, so the next loadData fetches everything again.
        dataLoaded = false;
        recordLoaded = false;
        View view = inflater.inflate(R.layout.fragment_project_detail_second, null);
        initViews(view);
        return view;
    }

    /**
     * Picks the first unfinished step. The first call fetches the detail, and the records follow
     * by chaining. If the record request failed, the next call fetches only the records. Once both
     * flags are true it does nothing and shows no dialog.
     */
    public void loadData(){
        if(dataLoaded == false){
            showLoadingDialog("加载中...");
            loadDetail();
        }else{
            if(recordLoaded == false) {
                showLoadingDialog("加载中...");
                loadRecord();
            }

        }
    }

    private void loadDetail(){
        Map<String, String> params = new HashMap<>();
        params.put("bidId", bidId);
        // Both requests send only the bid id and differ only in endpoint.
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("bid/publics/bidItem"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LogUtils.logText(logTag, "getDetail onResponse : " + jsonObject.toJSONString());
                        showDetail(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logText(logTag, "getDetail onErrorResponse : " + error.getMessage());
                // No record request follows a failed detail, so the dialog is closed here.
                // dataLoaded stays false, so the next loadData asks for the detail again.
                dismissLoadingDialog();
                showToast("加载数据失败");
            }
        });
        HttpManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void showDetail(JSONObject response){
        // Only the "000000" branch reads data; any other code shows the server's description
        // instead.
        String returnCode = response.getString("code");
        if("000000".equals(returnCode)){
            JSONObject data = response.getJSONObject("data");
            projectName.setText(data.getString("qyName"));
            projectArea.setText(data.getString("area"));
            projectUse.setText(data.getString("bidUse"));
            projectAmount.setText(data.getString("amount"));
            projectDate.setText(data.getString("endDate"));
            projectSource.setText(data.getString("repaySource"));
            projectDescription.setText(data.getString("desc"));

            // the image grid only exists when the borrower page was inflated
            if(data.containsKey("gkfj") && showGrid != null){
                JSONArray jsonArray = data.getJSONArray("gkfj");
                // Declared final so the click listener below can hand this same list to the image
                // viewer.
                final ArrayList<String> imageUrls = new ArrayList<>();
                for(int i = 0 ; i < jsonArray.size() ; i++){
                    String url = jsonArray.getJSONObject(i).getString("F04");
                    // Each element's "F04" value goes through AppConfig.getFullUrl before it is
                    // shown or passed on.
                    imageUrls.add(AppConfig.getFullUrl(url));
                }
                showGrid.setAdapter(new BorrowerImageAdapter(getActivity(), 1, imageUrls));
                showGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), ScanImageActivity.class);
                        // The viewer gets every URL plus the tapped position, so it can open at
                        // that image and page through the rest.
                        intent.putStringArrayListExtra("INTENT_URLS", imageUrls);
                        intent.putExtra("INTENT_INDEX", position);
                        startActivity(intent);
                    }
                });
            }

            // Set before loadRecord so that a later loadData fetches only the records, even if the
            // record request then fails. The dialog stays open here; the record callbacks close
            // it.
            dataLoaded = true;
            loadRecord();
        }else{
            // No record request follows on this path, so this is the only place the dialog opened
            // in loadData gets closed.
            dismissLoadingDialog();
            showToast(response.getString("description"));
        }
    }

    private void loadRecord(){
        Map<String, String> params = new HashMap<>();
        params.put("bidId", bidId);
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("bid/publics/tbRecord"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Closed before parsing so the dialog goes away whatever code the record
                        // response carries.
                        dismissLoadingDialog();
                        showRecords(jsonObject);
                        LogUtils.logText(logTag, "getRecord onResponse : " + jsonObject.toJSONString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                showToast("加载数据失败");
                LogUtils.logText(logTag, "getRecord onResponse : " + error.getMessage());
            }
        });
        HttpManager.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void showRecords(JSONObject jsonObject){
        String returnCode = jsonObject.getString("code");
        if("000000".equals(returnCode)){
            // Here data is an array, unlike the object that the detail response carries.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            List<InvestmentRecord> records = new ArrayList<>();
            for(int i = 0 ; i < jsonArray.size(); i ++){
                JSONObject json = jsonArray.getJSONObject(i);
                InvestmentRecord record = new InvestmentRecord();
                String name = json.getString("tbName");
                // Masks the name, keeping the first 3 and last 4 characters, for example
                // "abcdefghijk" becomes "abc****hijk". A name under four characters stays as it is.
                if (name != null && name.length() >= 4) {
                    name = name.substring(0, 3) + "****" + name.substring(name.length() - 4);
                }
                record.setPhone(name);
                record.setAmount("￥" + json.getString("tbAmount"));
                record.setDate(json.getString("tbTime"));
                records.add(record);
            }
            // A new adapter each time replaces any earlier list instead of adding to it.
            investmentRecordList.setAdapter(new InvestmentRecordAdapter(getActivity(), records));
            // On any other code recordLoaded stays false, so the next loadData retries the
            // records. The dialog was already closed in onResponse.
            recordLoaded = true;
        }else{
            showToast(jsonObject.getString("description"));
        }
    }

    private void initViews(View v){
        //Pager
        viewPager = v.findViewById(R.id.vp_fragment_project_detail_second_pager);
        detailTab = v.findViewById(R.id.tv_fragment_project_detail_second_detail);
        borrowerTab = v.findViewById(R.id.tv_fragment_project_detail_second_borrower);
        borrowerLine = v.findViewById(R.id.v_fragment_project_detail_second_borrower_line);
        recordTab = v.findViewById(R.id.tv_fragment_project_detail_second_record);
        detailTab.setOnClickListener(this);
        borrowerTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        //Page
        List<View> views = new ArrayList<>();
        // initViews runs on every onCreateView, but tabViews is a field. Without this clear, a
        // recreated view would append a second set of tabs and the tab indices would stop matching
        // the pages.
        tabViews.clear();
        View detailView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_project_information, null);
        initInformationViews(detailView);
        views.add(detailView);
        tabViews.add(detailTab);
        // With jumpFlag 2 the pages are detail, borrower and record (three). Otherwise they are
        // detail and record (two), and the borrower tab and its divider are hidden.
        if(jumpFlag == 2){
            LogUtils.logText(logTag , "jumpFlag == FLAG_INVESTMENT_FRAGMENT");
            borrowerTab.setVisibility(View.VISIBLE);
            borrowerLine.setVisibility(View.VISIBLE);
            View borrowerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_borrower, null);
            initBorrowerViews(borrowerView);
            views.add(borrowerView);
            tabViews.add(borrowerTab);
        }else{
            borrowerTab.setVisibility(View.GONE);
            borrowerLine.setVisibility(View.GONE);
        }
        View recordView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_investment_record, null);
        initRecordViews(recordView);
        views.add(recordView);
        tabViews.add(recordTab);
        // The pager starts on page 0, so the first tab is marked here before any page change event
        // arrives.
        selectTab(0);
        viewPager.setAdapter(new ProjectDetailPagerAdapter(views));
        // Swiping keeps the tab highlight in step. Tab clicks in onClick move the pager, which
        // then fires onPageSelected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Marks only the tab at index as selected and clears the rest. An index outside the list
     * clears them all.
     */
    private void selectTab(int index){
        for(int i = 0 ; i < tabViews.size() ; i ++){
            TextView tabView = tabViews.get(i);
            if(i == index){
                tabView.setSelected(true);
            }else{
                tabView.setSelected(false);
            }
        }
    }

    private void initInformationViews(View v){
        projectName = v.findViewById(R.id.tv_project_information_name);
        projectArea = v.findViewById(R.id.tv_project_information_area);
        projectUse = v.findViewById(R.id.tv_project_information_use);
        projectAmount = v.findViewById(R.id.tv_project_information_amount);
        projectDate = v.findViewById(R.id.tv_project_information_date);
        projectSource = v.findViewById(R.id.tv_project_information_resource);
        projectDescription = v.findViewById(R.id.tv_project_information_description);
    }

    private void initBorrowerViews(View v){
        certificationGrid = v.findViewById(R.id.egv_borrower_certification_list);
        showGrid = v.findViewById(R.id.egv_borrower_show_list);

        List<String> certifications = new ArrayList<>();
        certifications.add("信用报告");
        certifications.add("身份认证");
        certifications.add("手机认证");
        certifications.add("资产认证");
        // The certification grid always shows these four fixed labels; nothing from the server
        // changes them.
        certificationGrid.setAdapter(new BorrowerCertificationAdapter(getActivity(), certifications));
    }

    private void initRecordViews(View v){
        investmentRecordList = v.findViewById(R.id.lv_investment_record_list);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_fragment_project_detail_second_detail:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_fragment_project_detail_second_borrower:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_fragment_project_detail_second_record:
                // The record page is always last, so its index is tabViews.size() - 1: 2 with the
                // borrower page and 1 without it. The borrower tab's fixed index 1 can only be
                // clicked when that tab is visible.
                viewPager.setCurrentItem(tabViews.size() - 1);
                break;
            default:
                break;
        }
    }
}
