/*
 * Shows news items in a horizontal list, each row with its title and an image that Picasso loads
 * from the parsed image URL. Tapping the image copies five fields of that News item into an intent
 * with action CommonMethods.INewsOpen and broadcasts it through LocalBroadcastManager, so the code
 * that opens the article must register a receiver for that action inside the app.
 */
package com.calderia.radio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calderia.radio.Helpers.CommonMethods;
import com.calderia.radio.Models.Web.News;
import com.calderia.radio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerViewHorizontalAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalAdapter.RecyclerViewHorizontalAdapterViewHolder>{

    private Context _mContext;
    /**
     * Held by reference; the item count and every bind read it live.
     */
    private ArrayList<News> _items;
    private LayoutInflater mInflater;


    public RecyclerViewHorizontalAdapter(Context context , ArrayList<News> items){
        this._mContext = context;
        this._items = items;

        mInflater = LayoutInflater.from(_mContext);
    }

    public class RecyclerViewHorizontalAdapterViewHolder extends RecyclerView.ViewHolder{

        TextView textViewNalsov;
        RoundedImageView imageViewItem;

        RecyclerViewHorizontalAdapterViewHolder(View mView){
            super(mView);
            textViewNalsov = mView.findViewById(R.id.textViewNalsov);
            imageViewItem = mView.findViewById(R.id.imageViewHorizontalViewImage);
        }
    }

    @NonNull
    @Override
    public RecyclerViewHorizontalAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here, because RecyclerView attaches the row itself; the parent only
        // supplies the layout params.
        View mItem = mInflater.inflate(R.layout.layout_horizontal_recycler_view_item,parent,false);
        return new RecyclerViewHorizontalAdapterViewHolder(mItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHorizontalAdapterViewHolder holder, final int position) {
        holder.textViewNalsov.setText(_items.get(position).NEWS_TITLE);
        // The image string is parsed into a Uri, and Picasso then loads it asynchronously into the
        // view.
        Picasso.get().load(Uri.parse(_items.get(position).NEWS_IMAGE)).into(holder.imageViewItem);
        holder.imageViewItem.setOnClickListener(v -> {
            News click = _items.get(position);
            // The whole article travels in the extras, not only its id, and each field is read
            // back with the same CommonMethods key.
            Intent intent = new Intent(CommonMethods.INewsOpen);
            intent.putExtra(CommonMethods.BROADCAST_NEWS_ID,click.NEWS_ID);
            intent.putExtra(CommonMethods.BROADCAST_NEWS_CONTENT,click.NEWS_CONTENT);
            intent.putExtra(CommonMethods.BROADCAST_NEWS_DATE,click.NEWS_DATE);
            intent.putExtra(CommonMethods.BROADCAST_NEWS_IMAGE,click.NEWS_IMAGE);
            intent.putExtra(CommonMethods.BROADCAST_NEWS_TITLE,click.NEWS_TITLE);
            LocalBroadcastManager.getInstance(_mContext).sendBroadcast(intent);
        });
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }
}
