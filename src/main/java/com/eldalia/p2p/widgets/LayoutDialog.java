/*
 * Inflates the given layout in the constructor, so callers can look up its views through
 * getContentView before the dialog is shown. The same view becomes the dialog's content in
 * onCreate.
 */
package com.eldalia.p2p.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 显示一个包含指定layout内容的dialog.
 */
public class LayoutDialog extends Dialog {
	private Context context;
	private View contentView;

	public LayoutDialog(Context context, int layoutId, int theme) {
		super(context, theme);

		this.context = context;

		// The layout is inflated with a null parent, so it has no root layout parameters until
		// setContentView attaches it.
		contentView = LayoutInflater.from(this.context).inflate(layoutId, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(contentView);
	}

	public View getContentView() {
		return contentView;
	}
}
