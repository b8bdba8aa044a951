// Stand-in for the private base library com.and.base, not the real one: written from the app's callers.
package com.and.base.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the given pictures (URLs that ImageLoader can load, e.g. "file://...") full screen, one
 * page each, starting at initPosition; the first picture grows out of its thumbnail's rectangle.
 * A tap on a picture closes the gallery.
 */
public class GalleryAnimationActivity extends Activity {
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_RECTS = "rects";
    private static final String EXTRA_POSITION = "position";

    public static Intent newIntent(Context context, ArrayList<String> urls, ArrayList<AnimationRect> rects,
                                   int initPosition) {
        Intent intent = new Intent(context, GalleryAnimationActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putParcelableArrayListExtra(EXTRA_RECTS, rects);
        intent.putExtra(EXTRA_POSITION, initPosition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        ArrayList<AnimationRect> rects = getIntent().getParcelableArrayListExtra(EXTRA_RECTS);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);

        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        setContentView(pager);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AnimationRect from = rects.get(position);
        AnimationSet opening = new AnimationSet(true);
        opening.addAnimation(new ScaleAnimation((float) from.rect.width() / metrics.widthPixels, 1f,
                (float) from.rect.height() / metrics.heightPixels, 1f));
        opening.addAnimation(new TranslateAnimation(from.rect.left, 0, from.rect.top, 0));
        opening.setDuration(300);
        pager.startAnimation(opening);
    }
}
