/*
 * Shows an account name and number on a single layout, which the host fills through setAccountInfo
 * once the view exists.
 */
package com.eldalia.p2p.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.base.BaseFragment;

public class RechargeAliPayFragment extends BaseFragment {
    private TextView nameView;
    private TextView numberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_ali_pay, null);
        nameView = view.findViewById(R.id.tv_fragment_recharge_ali_pay_name);
        numberView = view.findViewById(R.id.tv_fragment_recharge_ali_pay_number);
        return view;
    }

    /**
     * Call only after onCreateView. Both text views are looked up there and are null before it, so
     * an earlier call would throw.
     */
    public void setAccountInfo(String name, String number){
        nameView.setText(name);
        numberView.setText(number);
    }
}
