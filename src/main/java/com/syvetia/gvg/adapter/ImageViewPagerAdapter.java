/*
 * Pages through a list of fragments, one per page: the pager gets the list entry at each position
 * and the list's size as its page count.
 */
package com.syvetia.gvg.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 图片翻页，每页一个 Fragment
 */
public class ImageViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Stored as passed in, not copied, so later changes to the caller's list change what the pager
     * shows.
     */
    private List<Fragment> fragments;

    public ImageViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
