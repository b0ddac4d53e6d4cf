/*
 * Stands in for PhotoView's uk.co.senab.photoview.PhotoViewAttacher (served: PhotoView 1.2.4)
 * under the obfuscated name b.a.a.a.d, with OnPhotoTapListener as d.d_2. Only the members the app
 * calls.
 */
package b.a.a.a;

import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * PhotoViewAttacher: zoom and taps on an ImageView.
 */
public class d extends PhotoViewAttacher {

    public d(ImageView imageView) {
        super(imageView);
    }

    /**
     * setOnPhotoTapListener(listener). PhotoView 1.2.4 has no onOutsidePhotoTap: a tap outside
     * the photo reaches the view-tap listener, which hands it to listener.a().
     */
    public void a(final d_2 listener) {
        setOnPhotoTapListener(listener);
        setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.a();
            }
        });
    }

    /** update() */
    public void j() {
        update();
    }

    /** OnPhotoTapListener: a(view, x, y) = onPhotoTap(...), a() = onOutsidePhotoTap() */
    public interface d_2 extends OnPhotoTapListener {
        void a(View view, float x, float y);

        void a();

        @Override
        default void onPhotoTap(View view, float x, float y) {
            a(view, x, y);
        }
    }
}
