/*
 * Builds one fragment per url position for a pager. Each fragment reads its url from its arguments
 * and shows it through MyGlide in a fit-centred ImageView. On tap it flips the static isBottomShow
 * flag and passes the new value to PhotoActivity.displayBottom. The constructor resets the flag to
 * true, so each new adapter starts with the bar counted as shown.
 */
package com.ly.baselibrary.ui.photoview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ly.baselibrary.net.glide.MyGlide;

import java.util.List;

/**
 * One page per image url. Tapping a page hides or shows PhotoActivity's bottom bar.
 */
public class PhotoAdapter extends FragmentStatePagerAdapter {
    private List<String> urls;
    /**
     * Shared by all pages, so a tap on any page flips the same bar.
     */
    private static boolean isBottomShow = true;

    public PhotoAdapter(FragmentManager fm, List<String> urls) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // pages are only started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.urls = urls;
        isBottomShow = true;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        // The url travels in the arguments rather than a field, so a fragment the state adapter
        // recreates from saved state still finds it.
        args.putString("url", urls.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    public static class PhotoFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBottomShow = !isBottomShow;
                    PhotoActivity.displayBottom(isBottomShow);
                }
            });
            MyGlide.display(imageView, getArguments().getString("url"));
            return imageView;
        }
    }
}
