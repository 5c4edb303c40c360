/*
 * Shows one image in a fragment: the factory puts the path in the arguments, afterCreate copies it
 * into imagePath, and initData loads it into the iv_photo view through ImageLoadUtil.
 */
package com.syvetia.gvg.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseFragment;
import com.syvetia.gvg.utils.ImageLoadUtil;

public class ImageFragment extends BaseFragment {
    private ImageView imageView;
    public String imagePath;
    
    /**
     * The path goes in the arguments Bundle, so a fragment the framework recreates still has it.
     */
    public static ImageFragment newIntance(String path){
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("imagePath", path);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    protected void afterCreate(Bundle args) {
        imagePath = getArguments().getString("imagePath");
    }
    
    @Override
    protected void initView(View view) {
        imageView = view.findViewById(R.id.iv_photo);
    }

    @Override
    public void initData() {
        // Needs imageView from initView and imagePath from afterCreate to be set first. The path
        // goes to ImageLoadUtil unchanged, and icon_photo_default is the drawable it is given as
        // the default.
        ImageLoadUtil.loadImage(getActivity() , imageView , imagePath , R.drawable.icon_photo_default);
    }
    

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image;
    }
}
