/*
 * Feeds a ViewPager with one page per App_Model in the given list, inflating pager_item and
 * filling its image and four text fields from the model at that position. instantiateItem builds
 * and attaches each page and returns the page view itself as its key, which isViewFromObject
 * compares by identity and destroyItem removes from the container.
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

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.model.App_Model;

import java.util.List;

public class CustomPagerAdapter  extends PagerAdapter{

    List<App_Model> pager;
    Context context;

    public CustomPagerAdapter(Context context, List<App_Model> pager) {
        this.context=context;
        // The list is kept by reference and its size is read on every getCount call, so it must
        // not be null.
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
        // Defers to PagerAdapter, which reports every existing page as unchanged, so pages already
        // built keep their contents after a data change.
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
        View layout= inflater.inflate(R.layout.pager_item,container,false);

        ImageView image= layout.findViewById(R.id.image);
        TextView tv_name_app=layout.findViewById(R.id.tv_name_app);
        TextView tv_top_header=layout.findViewById(R.id.tv_top_header);
        TextView tv_top_subheader=layout.findViewById(R.id.tv_top_subheader);
        TextView tv_app_des=layout.findViewById(R.id.tv_app_des);

        image.setBackgroundResource(pager.get(position).getImage());
        tv_name_app.setText(pager.get(position).getApp_name());
        tv_top_header.setText(pager.get(position).getHeader_top());
        tv_top_subheader.setText(pager.get(position).getSubheader_top());
        tv_app_des.setText(pager.get(position).getApp_des());

        container.addView(layout);
        return layout;
    }
}
