/*
 * Shows one news item passed in through Intent extras: the title goes into a TextView and the HTML
 * content is rendered in a WebView with JavaScript enabled. onCreate reads the extras and finds
 * the views before setData uses both, so that order must stay. Tapping the close text or the web
 * view finishes the activity.
 */
package com.calderia.radio;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DetailUniversal extends AppCompatActivity {
    WebView webViewFragmentUniversalDetailDesc;
    TextView textViewFragmentUniversalDetailTitle;
    TextView textViewEmisijaFragmentClose;

    String NEWS_CONTENT;
    String NEWS_DATE;
    String NEWS_DATE_PARSED;
    String NEWS_ID;
    String NEWS_IMAGE;
    String NEWS_TITLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_universal);
        getDataFromIntent();
        initComponents();
        setData();
    }

    private void setData() {
        textViewFragmentUniversalDetailTitle.setText(NEWS_TITLE);
        // The content string is loaded as HTML declared as UTF-8, with no base URL and no history
        // URL.
        webViewFragmentUniversalDetailDesc.loadDataWithBaseURL(null, NEWS_CONTENT, "text/html; charset=utf-8", "utf-8", null);
        setListeners();
    }

    private void setListeners() {
        webViewFragmentUniversalDetailDesc.setOnClickListener(view -> finish());
        textViewEmisijaFragmentClose.setOnClickListener(view -> finish());
    }

    private void initComponents() {
        webViewFragmentUniversalDetailDesc = findViewById(R.id.webViewFragmentUniversalDetailDesc);
        textViewFragmentUniversalDetailTitle = findViewById(R.id.textViewFragmentUniversalDetailTitle);
        textViewEmisijaFragmentClose = findViewById(R.id.textViewEmisijaFragmentClose);
        webViewFragmentUniversalDetailDesc.setWebChromeClient(new WebChromeClient());
        // Scripts inside the news HTML run, and the next setting lets them open windows without a
        // user gesture.
        webViewFragmentUniversalDetailDesc.getSettings().setJavaScriptEnabled(true);
        webViewFragmentUniversalDetailDesc.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        // Each extra is null when the sender did not add it; only the title and content are
        // displayed.
        NEWS_CONTENT        = intent.getStringExtra("contentDetails");
        NEWS_DATE           = intent.getStringExtra("dateDetails");
        NEWS_DATE_PARSED    = intent.getStringExtra("parsedDateDetails");
        NEWS_ID             = intent.getStringExtra("idDetails");
        NEWS_IMAGE          = intent.getStringExtra("imageDetails");
        NEWS_TITLE          = intent.getStringExtra("titleDetails");
    }
}
