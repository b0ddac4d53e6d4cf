package com.eldalia.p2p.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.a.a.a.d;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.ui.base.BaseFragment;

/**
 * Title: ImageDetailFragment
 * Usage: com.eldalia.p2p.ui.fragment.ImageDetailFragment
 */
public class ImageDetailFragment extends BaseFragment {
    private ImageView imageView;
    private d photoAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, null);
        imageView = (ImageView) view.findViewById(R.id.iv_fragment_image_detail_image);
        photoAttacher = new d(imageView);
        // Both callbacks finish the host activity.
        photoAttacher.a(new d.d_2() {
            @Override
            public void a(View view, float x, float y) {
                getActivity().finish();
            }

            @Override
            public void a() {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws if the fragment was created without arguments, because getArguments() then
        // returns null.
        String url = getArguments().getString("BUNDLE_IMAGE_URL");
        HttpManager.getInstance(getActivity())
                .getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
                photoAttacher.j();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure a fixed error image replaces the content.
                imageView.setImageResource(R.drawable.ic_load_error);
            }
        });
    }
}
