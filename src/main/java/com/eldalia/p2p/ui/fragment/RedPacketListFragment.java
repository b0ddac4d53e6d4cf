/*
 * Lists the user's red packets of one type, fetched from user/hongBao. Arguments are read in
 * onActivityCreated, after onCreateView has built the list. loadPackets keeps requesting the list
 * until one response with code "000000" arrives, and showPackets turns the "wdhb" array into
 * RedPacket items, each stamped with the fragment's type. When the type is "4" and the selection
 * flag is set, tapping a packet either warns that the entered amount is below its use line or
 * sends the packet back to ProjectDetailActivity.
 */
package com.eldalia.p2p.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.RedPacketAdapter;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.RedPacket;
import com.eldalia.p2p.ui.activity.ProjectDetailActivity;
import com.eldalia.p2p.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedPacketListFragment extends BaseFragment {
    /**
     * Empty until onActivityCreated. It is sent as the "type" request parameter and copied onto
     * every packet.
     */
    private String packetType = "";
    private boolean selectable = false;
    /**
     * The caller's investment amount, kept as text; see the fallback in onActivityCreated.
     */
    private String amountInput = "";
    private ListView listView;
    private TextView emptyView;
    private RedPacketAdapter adapter;
    private List<RedPacket> packets = new ArrayList<>();
    /**
     * Set only in showPackets and never reset in this class, so after one successful load every
     * later loadPackets call does nothing.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_red_packet_list, null);
        listView = view.findViewById(R.id.lv_fragment_red_packet_list);
        emptyView = view.findViewById(R.id.tv_fragment_red_packet_empty);
        // The ListView itself shows emptyView while its adapter is missing or empty.
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView already exists when the listener is attached.
        // Arguments must be present, since a null bundle would throw here.
        Bundle bundle = getArguments();
        packetType = bundle.getString("BUNDLE_TYPE");
        selectable = bundle.getBoolean("BUNDLE_SELECT_FLG", false);
        amountInput = bundle.getString("BUNDLE_AMOUNT_INPUT");
        // A missing or empty amount becomes "0" so that Float.valueOf below never parses an empty
        // string. With "0", any packet whose use line is above zero triggers the prompt.
        if(TextUtils.isEmpty(amountInput)){
            amountInput = "0";
        }
        // Only type "4" in selection mode gets a listener; every other list is display-only.
        if("4".equals(packetType) && selectable){
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtils.logText(logTag , "onItemClick");
                    // packets is the list handed to the adapter, so the clicked position indexes
                    // it directly.
                    RedPacket packet = packets.get(position);
                    // The packet's use line is compared as a number with the entered investment
                    // amount. A packet usable from 1000 against an input of 300 shows the prompt
                    // and keeps the user on this screen.
                    if(Float.valueOf(packet.getUseLine())> Float.valueOf(amountInput)){
                        new AlertDialog.Builder(getActivity()).setTitle("提示")
                                .setMessage("当前投资金额不满" + packet.getUseLine() + "元，请重新选择或修改投资金额")
                                .setPositiveButton("确定", null).create()
                                .show();
                    }else{
                        // Sends "hbId,amount" back. CLEAR_TOP returns to the
                        // ProjectDetailActivity already in the task instead of stacking a new one.
                        String hongbao = packet.getHbId() + "," + packet.getAmount();
                        Intent intent = new Intent(getActivity() , ProjectDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("INTENT_HB_PARAMS", hongbao);
                        intent.putExtra("INTENT_BACK_RED_PACKET", true);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    public void loadPackets(){
        // The dialog and the request happen only while dataLoaded is false.
        if(dataLoaded == false){
            showLoadingDialog("加载中...");
            Map<String, String> params = new HashMap<>();
            params.put("type", packetType);
            ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/hongBao"), params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            LogUtils.logText(logTag, "getData onResponse : " + jsonObject.toJSONString());
                            dismissLoadingDialog();
                            showPackets(jsonObject);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.logText(logTag, "getData onErrorResponse : " + error.getMessage());
                    // A failed request only closes the dialog and shows no toast. dataLoaded stays
                    // false, so the next loadPackets tries again.
                    dismissLoadingDialog();
                }
            });
            HttpManager.getInstance(getActivity()).addToRequestQueue(request);
        }
    }

    public void showPackets(JSONObject jsonObject){
        String returnCode = jsonObject.getString("code");
        if("000000".equals(returnCode)){
            JSONObject data = jsonObject.getJSONObject("data");
            // Without a "wdhb" key the list is left unchanged, yet dataLoaded below still becomes
            // true.
            if(data.containsKey("wdhb")){
                JSONArray jsonArray = data.getJSONArray("wdhb");
                // Cleared first so a later response replaces the items instead of duplicating
                // them.
                packets.clear();
                for(int i = 0 ; i < jsonArray.size() ; i ++){
                    JSONObject packetJson = jsonArray.getJSONObject(i);
                    RedPacket packet = new RedPacket();
                    packet.setAmount(packetJson.getString("amount") + "");
                    packet.setHbId(packetJson.getString("hbId"));
                    packet.setGiveTime(packetJson.getString("giveTime"));
                    packet.setOverdueTime(packetJson.getString("overdueTime"));
                    packet.setSource(packetJson.getString("source"));
                    packet.setUseLine(packetJson.getString("useLine"));
                    packet.setType(packetType);
                    packets.add(packet);
                }
                // Visibility is also set directly here, alongside the ListView's own empty-view
                // handling.
                if(packets.size() <= 0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
                // A new adapter over the refilled list is attached on every response that reaches
                // this point.
                adapter = new RedPacketAdapter(getActivity(), packets);
                listView.setAdapter(adapter);
            }
            // Any other code leaves dataLoaded false and shows nothing to the user.
            dataLoaded = true;
        }
    }
}
