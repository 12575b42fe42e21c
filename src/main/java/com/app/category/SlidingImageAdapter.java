/*
 * Pages through banner images in a ViewPager, one page per SliderDetails entry. instantiateItem
 * inflates a page, starts an asynchronous image load and attaches a tap handler. destroyItem
 * removes the page, and isViewFromObject matches pages by their view because the page view itself
 * is the key object. A tap logs the banner to Firebase Analytics and to Mixpanel, each in its own
 * try block, then opens ProductTabsDefault in category or brand mode.
 */
package com.app.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.app.product.ProductTabsDefault;
import com.solteza.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import org.json.JSONObject;

public class SlidingImageAdapter extends PagerAdapter {


    private Context context;
    private LayoutInflater inflater;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;

    /**
     * Held by reference, so getCount follows the caller's list. The pager needs
     * notifyDataSetChanged after it changes.
     */
    ArrayList<SliderDetails>  sliders;

   public SlidingImageAdapter(Context context, ArrayList<Integer> IMAGES, ArrayList<SliderDetails> sliders) {
        this.context = context;
        this.sliders=sliders;
        this.inflater = LayoutInflater.from(context);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 3;
        bitmapOptions.inScaled = true;

        // No stub, fail or empty-URI image is set, so a page stays blank until its image loads.
        // The bitmap options are passed to the loader together with EXACTLY scaling.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .decodingOptions(bitmapOptions)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        imageLoader = ImageLoader.getInstance();
}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return sliders.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        // Inflated with attachToRoot false because the page is added to the container below.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        ImageView imageView = (ImageView) imageLayout
                .findViewById(R.id.image);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        // Final so the tap handler reads the banner for this position.
        final SliderDetails slider =  sliders.get(position);

        final ImageViewAware imageAware = new ImageViewAware(imageView, false);
        imageLoader.displayImage(slider.getImage_url(), imageAware, displayOptions);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try
                {
                    // Sends the banner's object id, name and navigation type as a "Banners_Click"
                    // event. An exception is printed and does not stop the steps that follow.
                    Bundle params = new Bundle();
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    params.putString("category_id", slider.getNavigation_object_id());
                    params.putString("category_name", slider.getDisplay_category_name());
                    params.putString("navigation_type", slider.getNavigation_type());

                    mFirebaseAnalytics.logEvent("Banners_Click", params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // A separate try block, so a Mixpanel failure neither hides the Firebase event nor
                // blocks the navigation.
                try {
                    String token = "YOUR_MIXPANEL_TOKEN";
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, token);
                    JSONObject props = new JSONObject();
                    props.put("banner_id", slider.getNavigation_object_id());
                    props.put("type", slider.getNavigation_type());
                    mixpanel.track("Banner Creative", props);
                }
                catch (Exception exMP)
                {
                   exMP.printStackTrace();
                }



                // Only an exact, case-sensitive "Category" opens category mode; any other value,
                // for example "category" or "Brand", takes the brand branch. A null type throws
                // here, outside the try blocks, after both events have been sent.
                if (slider.getNavigation_type().equals("Category")) {
               System.out.println("On Category");
                Intent categoryIntent = new Intent(context, ProductTabsDefault.class);
                categoryIntent.putExtra("category_id", slider.getNavigation_object_id());
                categoryIntent.putExtra("category_name", slider.getDisplay_category_name());
                categoryIntent.putExtra("view_type","Category");

                context.startActivity(categoryIntent);
            }
            else
                    {
                        System.out.println("else  On Category");
                        // Brand mode passes the same object id as both category_id and
                        // navigation_object_id, plus screen_product true and view_type "brand".
                        Intent brandIntent = new Intent(context, ProductTabsDefault.class);
                        brandIntent.putExtra("category_id", slider.getNavigation_object_id());
                        brandIntent.putExtra("category_name", slider.getDisplay_category_name());
                        brandIntent.putExtra("navigation_object_id", slider.getNavigation_object_id());
                        brandIntent.putExtra("screen_product", true);
                        brandIntent.putExtra("view_type", "brand");
                        context.startActivity(brandIntent);

            }
        }
        });

        // PagerAdapter requires the page to be added to the container before it is returned.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity match, since instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null means the pager has no adapter state to restore, so restoreState has nothing
     * to read.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

}
