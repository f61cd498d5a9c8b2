/*
 * Shows one list item's HTML description in a WebView. NewInstance copies the item's title,
 * description, image and time into the arguments bundle, onCreate rebuilds an EmisijeListItem from
 * that bundle, and onCreateView inflates the layout and passes it to InitContent, which configures
 * the WebView and loads the description. InitContent reads the rebuilt item, so it depends on
 * onCreate having found arguments.
 */
package com.calderia.radio.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.calderia.radio.Models.EmisijeListItem;
import com.calderia.radio.R;

public class EmisijaSingleFragment extends Fragment {

    private Context _mContext;
    private EmisijeListItem _emisijeListItem;

    public EmisijaSingleFragment() {
        // Required empty public constructor
    }

    /**
     * The item is stored in the arguments bundle rather than in fields, so a fragment the system
     * recreates through the empty constructor still gets the same data back.
     */
    public static EmisijaSingleFragment NewInstance(EmisijeListItem emisijaItem){
        EmisijaSingleFragment emisijaSingleFragment = new EmisijaSingleFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", emisijaItem.Title);
        bundle.putString("desc", emisijaItem.Desc);
        bundle.putString("image", emisijaItem.Image);
        bundle.putLong("time", emisijaItem.Time);

        emisijaSingleFragment.setArguments(bundle);

        return emisijaSingleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keys must match those written in NewInstance; note the constructor takes title,
            // time, desc, image in that order, not the order they were put. A missing "time" key
            // reads as 0, and missing strings read as null.
            _emisijeListItem = new EmisijeListItem(getArguments().getString("title"), getArguments().getLong("time"), getArguments().getString("desc"), getArguments().getString("image"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_emisija_single, container, false);

        InitContent(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mContext = context;
    }

    private void InitContent(View view){
        WebView webView = view.findViewById(R.id.webViewContent);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // File access is switched off on all three settings while JavaScript stays on, so script
        // in the description cannot read local files through file: URLs.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);


        // With a null base URL the page runs as about:blank, so relative links or image paths
        // inside Desc do not resolve; only absolute URLs load.
        webView.loadDataWithBaseURL(null, _emisijeListItem.Desc, "text/html; charset=utf-8", "utf-8", null);
    }
}
