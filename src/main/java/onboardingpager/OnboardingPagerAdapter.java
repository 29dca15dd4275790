/*
 * Feeds a ViewPager one centred ImageView for each drawable resource id in the given list. Each
 * page's view is created when the pager asks for it and removed when the pager drops it. The view
 * itself serves as the page's key object.
 */
package onboardingpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * The intro's slides: one full-size image a page.
 */
public class OnboardingPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<Integer> images;

    public OnboardingPagerAdapter(Context context, ArrayList<Integer> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(images.get(position));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The identity check holds because instantiateItem returns the very view it added to the
        // container.
        return view == object;
    }
}
