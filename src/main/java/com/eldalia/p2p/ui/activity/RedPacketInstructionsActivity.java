/*
 * Shows the red packet instructions over a transparent theme and closes itself when the close
 * image is tapped.
 */
package com.eldalia.p2p.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.base.BaseActivity;

public class RedPacketInstructionsActivity extends BaseActivity {

    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place when the window is
        // created.
        setTheme(R.style.Transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_red_packet_instructions);

        initViews();

    }

    private void initViews(){
        closeButton = findViewById(R.id.img_red_packet_instructions_close);

        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.img_red_packet_instructions_close:
                finish();
                break;
        }
    }
}
