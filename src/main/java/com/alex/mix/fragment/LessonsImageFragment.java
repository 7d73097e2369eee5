/*
 * Shows one image from a list of image URLs as a single page. newInstance stores the whole list as
 * a JSON array string, together with an index and a fit-center flag. onCreate parses the list and
 * picks the URL at that index, and onCreateView shows it through the shared ImageLoader. Pulling
 * to refresh loads the same URL again, and tapping the image opens BigImageActivity with the full
 * list and the index. The progress view and refresh spinner are reset in the completed, failed and
 * cancelled callbacks.
 */
package com.alex.mix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alex.mix.R;
import com.alex.mix.activity.BigImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;

public class LessonsImageFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    String url;
    JSONArray jsonArray;
    /**
     * Key for the JSON text of all the URLs, not for a page number.
     */
    static final String URLs = "arg_page_number";
    static final String POSITION = "position";
    static final String SCALETYPE_FIT_CENTER = "fitCenter";
    int position;
    Activity mActivity;

    private ImageView image;
    private View progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static LessonsImageFragment newInstance(String urls, int position, boolean fitCenter) {
        LessonsImageFragment pageFragment = new LessonsImageFragment();
        Bundle arguments = new Bundle();
        arguments.putString(URLs, urls);
        arguments.putInt(POSITION, position);
        arguments.putBoolean(SCALETYPE_FIT_CENTER, fitCenter);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = getArguments().getInt(POSITION);

        try {
            jsonArray = new JSONArray(getArguments().getString(URLs));
            // For example, arguments '["a.jpg","b.jpg"]' with position 1 give url "b.jpg". If
            // parsing or the lookup fails, the exception is only printed and url stays null.
            url = jsonArray.getString(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image, null);

        progressBar = v.findViewById(R.id.progress_circular);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.fbutton_color_orange,
                R.color.fbutton_color_pumpkin,
                R.color.fbutton_color_nephritis,
                R.color.fbutton_default_shadow_color);

        image = (ImageView) v.findViewById(R.id.imagelayout);

        // Without the flag, the ImageView keeps the scale type set in the layout.
        if (getArguments().getBoolean(SCALETYPE_FIT_CENTER)) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, BigImageActivity.class);
                Bundle bundle = new Bundle();
                // The whole array is passed along with the index, not just this URL.
                bundle.putString(BigImageActivity.IMAGES, jsonArray.toString());
                bundle.putInt(BigImageActivity.POSITION, position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        loadImage();

        return v;
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until one of the listener callbacks below turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadImage();
    }

    void loadImage() {
        ImageLoader.getInstance().displayImage(url, image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // On failure, the placeholder drawable replaces whatever image was shown.
                image.setImageResource(R.drawable.nothing);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
