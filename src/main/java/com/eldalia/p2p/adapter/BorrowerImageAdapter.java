/*
 * An ArrayAdapter of image URLs. Each row's ImageView is filled through the shared Volley
 * ImageLoader from HttpManager.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.HttpManager;

import java.util.ArrayList;

/**
 * 申请借款界面图片适配器
 */
public class BorrowerImageAdapter extends ArrayAdapter<String> {

	public BorrowerImageAdapter(Context context, int resId, ArrayList<String> imagePaths) {
		super(context, resId, imagePaths);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_borrower_image, null);
		}
		ImageView imageIv = convertView.findViewById(R.id.iv_item_borrower_image);
		String imageUrl = getItem(position);
		// ic_load_error serves as both the placeholder while loading and the image shown on
		// failure. The bitmap is limited to at most 200×200 pixels.
		HttpManager.getInstance(getContext()).getImageLoader().get(imageUrl, ImageLoader.getImageListener(
				imageIv, R.drawable.ic_load_error, R.drawable.ic_load_error), 200, 200);
		return convertView;
	}

}
