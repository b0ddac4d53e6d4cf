/*
 * Shows an announcement dialog at 90% of the screen width with a close button and a seconds
 * countdown. Calling show starts a Handler-driven task that runs once per second, updates the
 * seconds text and closes the dialog when the count runs out. Each path to dismissal clears the
 * pending task, so no tick is left behind after the dialog closes.
 */
package com.eldalia.p2p.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldalia.p2p.R;

/**
 * 网站公告Dialog，dialog上有一个计时器，20秒后自动关闭（可点击关闭按钮关闭）.
 */
public class AnnouncementDialog extends Dialog {
	/**
	 * This is set only here, at construction. Each run of countdownTask lowers it by one.
	 */
	private int secondsLeft = 20;
	private ImageButton closeButton;
	private TextView secondText;

	private Handler handler = new Handler();
	/**
	 * Each run re-posts itself for one second later while the count is still above zero. Otherwise
	 * it closes the dialog, which also clears any pending posts.
	 */
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			secondsLeft--;
			if(secondsLeft > 0) {
				secondText.setText("" + secondsLeft);
				handler.postDelayed(this, 1000);
			} else {
				dismiss();
			}
		}
	};
	

	public AnnouncementDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}
	
	public AnnouncementDialog(Context context) {
		this(context, R.style.NoTitleDialog);
	}

	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(R.layout.layout_announcement_dialog, null);
		
		closeButton = dialogView.findViewById(R.id.imgBtn_announcement_dialog_close);
		secondText = dialogView.findViewById(R.id.tv_announcement_dialog_second);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Window window = getWindow();
		// The cast requires the dialog to be built with an Activity context. Any other Context
		// fails with a ClassCastException here.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// The width is 90% of the display width, for example (int) (0.9 * 1080) = 972 pixels. The
		// height stays as the window's existing value.
		layoutParams.width = (int) (0.9 * display.getWidth());
		window.setAttributes(layoutParams);
	}
	
	@Override
	public void show() {
		super.show();
		// The layout shows 20; the first run comes one second after show and shows 19. Dismissal
		// happens on the 20th run, 20 seconds after show.
		handler.postDelayed(countdownTask, 1000);
	}
	
	@Override
	public void dismiss() {
		// Passing null removes every pending callback and message on this handler. This stops the
		// countdown whether the dialog is closed by the button, by the timer or by the caller.
		handler.removeCallbacksAndMessages(null);
		super.dismiss();
	}
}
