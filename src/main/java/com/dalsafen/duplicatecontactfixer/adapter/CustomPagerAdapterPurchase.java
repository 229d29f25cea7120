/*
 * Feeds a ViewPager with one page per FeatureModel, showing each model's image and headline in a
 * pager_item_purchase layout. The page view returned by instantiateItem is also its key:
 * isViewFromObject matches it by identity and destroyItem casts it back to a View to remove it.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dalsafen.duplicatecontactfixer.FeatureModel;
import com.dalsafen.duplicatecontactfixer.R;

import java.util.List;

public class CustomPagerAdapterPurchase extends PagerAdapter {
    List<FeatureModel> pager;
    Context context;

    public CustomPagerAdapterPurchase(Context context, List<FeatureModel> pager) {
        this.context=context;
        this.pager=pager;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);

    }
    @Override
    public int getCount() {
        return pager.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        LayoutInflater inflater= LayoutInflater.from(context);
        // Inflated without attaching so the container's layout params apply; the view is then
        // added once, explicitly, just before it is returned.
        View layout= inflater.inflate(R.layout.pager_item_purchase,container,false);

        ImageView image= layout.findViewById(R.id.img_image_purchase);
        TextView tv_title_purchase=layout.findViewById(R.id.tv_title_purchase);



        // The image is set as the view's background rather than as its source drawable.
        image.setBackgroundResource(pager.get(position).getImage());
        tv_title_purchase.setText(pager.get(position).getHeadline());


        container.addView(layout);
        return layout;
    }
}
