/*
 * Builds a grid of streams and a list of news from two separate background requests started in
 * onCreateView. Each request parses a JSON array element by element with Gson and then posts its
 * view setup to the UI thread. The two run concurrently, so either list may appear first, and a
 * failure in one leaves the other untouched. Stream entries pass through ParseHttpToSecure before
 * the adapter receives them.
 */
package com.calderia.radio.Fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calderia.radio.Adapters.RecyclerGridViewAdapter;
import com.calderia.radio.Adapters.RecyclerViewHorizontalAdapter;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Models.Web.MobileStream;
import com.calderia.radio.Models.Web.News;
import com.calderia.radio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StreamsListFragment extends Fragment {

    private Context _mContext;

    /**
     * Written on the worker thread in InitStreamsList and read on the UI thread in InitGridView
     * after the post.
     */
    ArrayList<MobileStream> _streams;
    private RecyclerGridViewAdapter _recyclerAdapter;

    /**
     * Fixed at four columns whatever the orientation or screen width.
     */
    private int _numberOfColumns = 4;

    public StreamsListFragment() {
        // Required empty public constructor
    }

    public static StreamsListFragment NewInstance(){
        return new StreamsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_streams_list, container, false);

        InitStreamsList(view);
        InitNews(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mContext = context;
    }

    private void InitStreamsList(View view){
        new Thread(() -> {

            // _mContext is read on the worker thread; it is set because onAttach runs before
            // onCreateView in the fragment lifecycle.
            String response = CommonMethods.executeGET(_mContext.getString(R.string.get_stream_list_url));

            // A null or empty response stops here, so the grid never gets an adapter.
            if(response == null || response.isEmpty()) {
                Log.d("StreamsListFragment", "InitStreamsList - failed!");
                return;
            }

            final Gson gson = new Gson();
            try {
                // getString on each element yields that element's JSON text, which Gson then maps
                // onto MobileStream.
                JSONArray jsonArray = new JSONArray(response);
                _streams = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    MobileStream mobileStream = gson.fromJson(jsonArray.getString(i), MobileStream.class);
                    mobileStream.ParseHttpToSecure();
                    _streams.add(mobileStream);
                }
                // The post sits inside the try, so a JSONException on any element skips it and
                // leaves the grid without an adapter, unlike the partial list shown in
                // EmisijeFragment.
                CommonMethods.ExecuteOnUiThreadWithoutActivity(() -> {
                    InitGridView(view);
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }).start();
    }

    private void InitGridView(View view){
        RecyclerView gridView = view.findViewById(R.id.recyclerViewFragmentStreamList);
        gridView.setLayoutManager(new GridLayoutManager(_mContext, _numberOfColumns));
        _recyclerAdapter = new RecyclerGridViewAdapter(_mContext, _streams);
        gridView.setAdapter(_recyclerAdapter);
    }

    private void InitNews(View view){
        new Thread(() -> {

            // Runs independently of InitStreamsList; a failure in either request does not affect
            // the other.
            String response = CommonMethods.executeGET(_mContext.getResources().getString(R.string.get_news_list_url));

            if(response == null || response.isEmpty()) {
                Log.d("StreamsListFragment", "InitNews - failed!");
                return;
            }

            final Gson gson = new Gson();
            try {
                JSONArray jsonArray = new JSONArray(response);
                // A local list captured by the UI lambda, so no field is shared between this
                // thread and the UI thread.
                ArrayList<News> news = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    News newsElement = gson.fromJson(jsonArray.getString(i), News.class);
                    news.add(newsElement);
                }

                CommonMethods.ExecuteOnUiThreadWithoutActivity(() -> {
                    RecyclerView recyclerViewNews = view.findViewById(R.id.recyclerViewFragmentStreamListNews);
                    // Portrait gets a horizontal news strip; any other orientation gets a vertical
                    // list.
                    if (this._mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        recyclerViewNews.setLayoutManager(new LinearLayoutManager(_mContext, LinearLayoutManager.HORIZONTAL, false));
                    else
                        recyclerViewNews.setLayoutManager(new LinearLayoutManager(_mContext, LinearLayoutManager.VERTICAL, false));
                    // The orientation is read when the response arrives, not when the view was
                    // created.
                    recyclerViewNews.setAdapter(new RecyclerViewHorizontalAdapter(_mContext, news));
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }).start();
    }
}
