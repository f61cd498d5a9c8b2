/*
 * Fills a grid of stream tiles from a list of MobileStream entries, one inflated tile per entry
 * showing its name and an image that Picasso fetches asynchronously. Tapping a tile's image
 * changes nothing locally: it copies six fields of that entry into an intent with action
 * CommonMethods.IChangeStream and sends it through LocalBroadcastManager, so only receivers
 * registered inside this app's process get it.
 */
package com.calderia.radio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Models.Web.MobileStream;
import com.calderia.radio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerGridViewAdapter extends RecyclerView.Adapter<RecyclerGridViewAdapter.RecyclerGridViewAdapterViewHolder> {

    private Context _mContext;
    /**
     * Held by reference, not copied; getItemCount and every bind read it live, so a caller that
     * changes the list must notify the adapter.
     */
    private ArrayList<MobileStream> _gridItems;
    private LayoutInflater mInflater;


    public RecyclerGridViewAdapter(Context context , ArrayList<MobileStream> items){
        this._mContext = context;
        this._gridItems = items;

        // Built once from the constructor context and reused for every tile.
        mInflater = LayoutInflater.from(_mContext);
    }


    @NonNull
    @Override
    public RecyclerGridViewAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the tile's layout params resolve.
        View mItem = mInflater.inflate(R.layout.layout_stream_grid_item,parent,false);
        return new RecyclerGridViewAdapterViewHolder(mItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerGridViewAdapterViewHolder holder, final int position) {
        holder.streamText.setText(_gridItems.get(position).STREAM_NAME);
        // Picasso loads the image off the main thread and sets it on the view when it arrives.
        Picasso.get().load(_gridItems.get(position).STREAM_IMG).into(holder.streamImage);
        holder.streamImage.setOnClickListener(v -> {
            // The entry is looked up again at click time, using the position captured when the
            // tile was bound.
            MobileStream click = _gridItems.get(position);
            // Each extra is keyed by a CommonMethods constant, and a receiver must read it back
            // with the same key; the stream type and song-name URL travel with the playback URL.
            Intent intent = new Intent(CommonMethods.IChangeStream);
            intent.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_IMG_URL,click.STREAM_IMG);
            intent.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_ID,click.STREAM_ID);
            intent.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_STREAM_NAME,click.STREAM_NAME);
            intent.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_STREAM_URL,click.STREAM_URL);
            intent.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_STREAM_TYPE,click.STREAM_TYPE);
            intent.putExtra(CommonMethods.BROADCAST_STREAM_CHANGE_SONGNAME_URL,click.SONGNAME_URL);
            LocalBroadcastManager.getInstance(_mContext).sendBroadcast(intent);
        });
    }

    @Override
    public int getItemCount() {
        return _gridItems.size();
    }

    /**
     * Finds the two child views once per inflated tile, so binding does not search the view tree
     * again.
     */
    public class RecyclerGridViewAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView streamText;
        RoundedImageView streamImage;
        RecyclerGridViewAdapterViewHolder(View mView){
            super(mView);
            streamText = mView.findViewById(R.id.textViewLayoutStreamGridItem);
            streamImage = mView.findViewById(R.id.imageViewLayoutStreamGridItem);
        }
    }
}
