/*
 * Shows one News item: its title in a TextView, its HTML content in a WebView, and a close control
 * that sends a local broadcast. NewInstance flattens the model into arguments under the
 * CommonMethods key constants, onCreate rebuilds a News from them, and InitPage reads that rebuilt
 * copy. The fragment does not remove itself on close; that is left to whatever receiver listens
 * for the IBackPressed action.
 */
package com.calderia.radio.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Models.Web.News;
import com.calderia.radio.R;

public class UniversalDetailFragment extends Fragment {

    private Context _mContext;
    private News _model;

    public UniversalDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The same key constants are read back in onCreate, so renaming one changes both sides
     * together.
     */
    public static UniversalDetailFragment NewInstance(News model){
        UniversalDetailFragment fragment=  new UniversalDetailFragment();
        Bundle args = new Bundle();
        args.putInt(CommonMethods.BROADCAST_NEWS_ID, model.NEWS_ID);
        args.putString(CommonMethods.BROADCAST_NEWS_CONTENT, model.NEWS_CONTENT);
        args.putLong(CommonMethods.BROADCAST_NEWS_DATE, model.NEWS_DATE);
        args.putString(CommonMethods.BROADCAST_NEWS_IMAGE, model.NEWS_IMAGE);
        args.putString(CommonMethods.BROADCAST_NEWS_TITLE, model.NEWS_TITLE);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing id or date fall back to -1; missing strings come back as null.
            int id = getArguments().getInt(CommonMethods.BROADCAST_NEWS_ID, -1);
            String content = getArguments().getString(CommonMethods.BROADCAST_NEWS_CONTENT);
            long date = getArguments().getLong(CommonMethods.BROADCAST_NEWS_DATE, -1);
            String image = getArguments().getString(CommonMethods.BROADCAST_NEWS_IMAGE);
            String title = getArguments().getString(CommonMethods.BROADCAST_NEWS_TITLE);
            // The News constructor takes id, date, title, image, content, which differs from the
            // order the values were put.
            _model = new News(id, date,title, image, content);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_universal_detail, container, false);
        // InitPage reads _model, which onCreate sets only when arguments exist; a fragment built
        // without NewInstance leaves it null.
        InitPage(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mContext = context;
    }

    private void InitPage(View view){
        TextView title = view.findViewById(R.id.textViewFragmentUniversalDetailTitle);
        title.setText(_model.NEWS_TITLE);

        WebView webView = view.findViewById(R.id.webViewFragmentUniversalDetailDesc);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // File access is disabled on all three settings while JavaScript stays on, so page script
        // cannot reach local files through file: URLs.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A null base URL makes the page run as about:blank, so only absolute links and image URLs
        // in NEWS_CONTENT load.
        webView.loadDataWithBaseURL(null, _model.NEWS_CONTENT, "text/html; charset=utf-8", "utf-8", null);

        TextView closeButton = view.findViewById(R.id.textViewEmisijaFragmentClose);
        closeButton.setOnClickListener(v -> {
            // LocalBroadcastManager delivers the intent only to receivers registered inside this
            // app's process, matched by the IBackPressed action.
            Intent intent = new Intent(CommonMethods.IBackPressed);
            LocalBroadcastManager.getInstance(_mContext).sendBroadcast(intent);
        });
    }
}
