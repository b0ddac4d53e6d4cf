/*
 * Shows one image full screen with pinch zoom, and closes the host activity on any tap.
 * onCreateView attaches a PhotoViewAttacher to the image view, which adds zoom and reports taps on
 * the photo and on the space around it. onActivityCreated then reads the URL from the arguments
 * and loads it through the shared Volley ImageLoader, shows the bitmap, and tells the attacher to
 * update. If loading fails, an error image is shown.
 */
package com.eldalia.p2p.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.ui.base.BaseFragment;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Title: ImageDetailFragment
 * Usage: com.eldalia.p2p.ui.fragment.ImageDetailFragment
 */
public class ImageDetailFragment extends BaseFragment {
    private ImageView imageView;
    private PhotoViewAttacher photoAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, null);
        imageView = view.findViewById(R.id.iv_fragment_image_detail_image);
        // Created before the load starts, since the load callback calls update on it.
        photoAttacher = new PhotoViewAttacher(imageView);
        // A tap on the photo or beside it finishes the host activity.
        photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The caller has to supply arguments that contain BUNDLE_IMAGE_URL.
        String url = getArguments().getString("BUNDLE_IMAGE_URL");
        HttpManager.getInstance(getActivity())
                .getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader first calls this at once with a cached bitmap or null, then
                // calls it again when the download ends.
                imageView.setImageBitmap(response.getBitmap());
                // Makes the attacher measure the new bitmap, so zoom and bounds fit it.
                photoAttacher.update();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(R.drawable.ic_load_error);
            }
        });
    }
}
