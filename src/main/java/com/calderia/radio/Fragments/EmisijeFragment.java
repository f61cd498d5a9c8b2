/*
 * Fetches a JSON array of shows on a background thread, turns each entry into an EmisijeListItem
 * and then builds a RecyclerView from the list on the UI thread. The two callbacks given to
 * NewInstance are handed unchanged to the adapter. InitRecyclerView uses _mContext, which onAttach
 * sets before onCreateView starts the fetch.
 */
package com.calderia.radio.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderia.radio.Adapters.RecyclerViewEmisijeAdapter;
import com.calderia.radio.Callbacks.IEmptyCall;
import com.calderia.radio.Callbacks.IParametrizedCallback;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Models.EmisijeListItem;
import com.calderia.radio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmisijeFragment extends Fragment {

    private Context _mContext;

    /**
     * Replaced by a new list on every fetch rather than cleared; the adapter receives whichever
     * list exists when InitRecyclerView runs.
     */
    private ArrayList<EmisijeListItem> listOfEmisije = new ArrayList<>();

    private IEmptyCall _callback;
    private IParametrizedCallback<EmisijeListItem> parametrizedCallback;

    public EmisijeFragment() {
        // Required empty public constructor
    }

    /**
     * The callbacks live in plain fields, not in the arguments bundle, so a fragment recreated
     * through the empty constructor has both set to null.
     */
    public static EmisijeFragment NewInstance(IEmptyCall iEmptyCall,  IParametrizedCallback<EmisijeListItem> iParametrizedCallback){
        EmisijeFragment emisijeFragment = new EmisijeFragment();
        emisijeFragment._callback = iEmptyCall;
        emisijeFragment.parametrizedCallback = iParametrizedCallback;
        return emisijeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emisije, container, false);

        // The view is returned at once and the list is filled later, once the background request
        // finishes.
        GetEmisijeFromServer(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mContext = context;
    }

    private void InitRecyclerView(View view){

        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewFragmenEmisije);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mContext));
        RecyclerViewEmisijeAdapter adapter = new RecyclerViewEmisijeAdapter(_mContext, listOfEmisije, _callback, parametrizedCallback);
        recyclerView.setAdapter(adapter);
    }

    private void GetEmisijeFromServer(final View view){
        Thread t = new Thread() {

            @Override
            public void run() {
                // Network access runs on this worker thread because Android rejects network calls
                // on the main thread; a null result is treated as failure below.
                String response = CommonMethods.executeGET(getResources().getString(R.string.all_news_url));
                listOfEmisije = new ArrayList<EmisijeListItem>();
                try {
                    if (response == null)
                    {
                        Log.d("ERROR" , "Error in getting news try again later!");
                        // Returning here leaves run before the UI post, so InitRecyclerView is
                        // never called and the RecyclerView gets no adapter.
                        return;
                    }
                    // A parse error at any entry keeps the items added before it, and the catch
                    // falls through to the UI post; for example, if the third object lacks
                    // SHOW_IMAGE, the list shows two items.
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        String id = jsonObject.getString("SHOW_ID");
                        // getLong and getString throw when a key is missing, which ends the loop
                        // through the catch below.
                        long time = jsonObject.getLong("SHOW_DATE");
                        String title = jsonObject.getString("SHOW_TITLE");
                        String image = jsonObject.getString("SHOW_IMAGE");
                        String desc = jsonObject.getString("SHOW_CONTENT");

                        EmisijeListItem listItem = new EmisijeListItem(title, time, desc, image);
                        listOfEmisije.add(listItem);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                // After we finish execuciton of service fill the recycler view
                CommonMethods.ExecuteOnUiThreadWithoutActivity(() -> {
                    // Views may only be changed on the UI thread, so the adapter is created and
                    // attached here rather than on the worker thread.
                    InitRecyclerView(view);
                });
            }
        };
        t.start();
    }
}
