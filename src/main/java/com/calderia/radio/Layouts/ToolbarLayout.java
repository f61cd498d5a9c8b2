/*
 * Binds the toolbar's hamburger image so that each tap runs the supplied callback; the instance
 * keeps no other state.
 */
package com.calderia.radio.Layouts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calderia.radio.Callbacks.IEmptyCall;
import com.calderia.radio.R;

public class ToolbarLayout {
    private Context _mContext;
    private ImageView _imageViewLayoutToolbarHamburger;

    public ToolbarLayout(Context ctx, View layoutToolbar, IEmptyCall onHamburgerClick) {
        _mContext = ctx;
        _imageViewLayoutToolbarHamburger = layoutToolbar.findViewById(R.id.imageViewLayoutToolbarHamburger);
        // The listener captures onHamburgerClick, so the callback lives as long as the view.
        _imageViewLayoutToolbarHamburger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHamburgerClick.Call();
            }
        });
    }
}
