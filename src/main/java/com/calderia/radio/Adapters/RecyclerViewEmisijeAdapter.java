/*
 * Lists program entries as rows, each with a title, a plain-text description, a formatted time and
 * an image loaded by Picasso. The adapter only renders rows. Tapping a row passes that item to the
 * caller's IParametrizedCallback through its single-item Call, so whatever happens next is decided
 * by the caller. Times arrive as seconds since the Unix epoch and are shown as wall-clock text at
 * a fixed GMT+2 offset.
 */
package com.calderia.radio.Adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.calderia.radio.Callbacks.IEmptyCall;
import com.calderia.radio.Callbacks.IParametrizedCallback;
import com.calderia.radio.Models.EmisijeListItem;
import com.calderia.radio.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RecyclerViewEmisijeAdapter extends RecyclerView.Adapter<RecyclerViewEmisijeAdapter.RecyclerViewEmisijeAdapterViewHolder> {

    private Context _mContext;
    private ArrayList<EmisijeListItem> _items;
    private LayoutInflater mInflater;
    private IEmptyCall _callback;
    /**
     * Receives the tapped row's item; it must not be null, because the row listener calls it
     * without a check.
     */
    private IParametrizedCallback<EmisijeListItem> _itemIParametrizedCallback;


    public RecyclerViewEmisijeAdapter(Context context, ArrayList<EmisijeListItem> items, IEmptyCall backButtonCallback, IParametrizedCallback<EmisijeListItem> parametrizedDataCallback){
        this._mContext = context;
        this._items = items;
        this._callback = backButtonCallback;
        this._itemIParametrizedCallback = parametrizedDataCallback;
        mInflater = LayoutInflater.from(_mContext);
    }


    /**
     * Holds the five row views, looked up once when the row is inflated.
     */
    public class RecyclerViewEmisijeAdapterViewHolder extends RecyclerView.ViewHolder{

        TextView textViewTitle;
        TextView textViewTime;
        TextView textViewShortDesc;
        RoundedImageView emisijaImage;
        RelativeLayout relativeLayoutEmisijeParent;

        RecyclerViewEmisijeAdapterViewHolder(View mView){
            super(mView);
            textViewTitle = mView.findViewById(R.id.textViewLayoutFragmenEmisijeTitle);
            textViewTime = mView.findViewById(R.id.textViewLayoutFragmentEmisijeTime);
            textViewShortDesc = mView.findViewById(R.id.textViewLayoutFragmentEmisijeDesc);
            emisijaImage = mView.findViewById(R.id.imageViewLayoutFragmentEmisijeAdapterBg);
            relativeLayoutEmisijeParent = mView.findViewById(R.id.relativeLayoutEmisijeParent);
        }
    }

    @NonNull
    @Override
    public RecyclerViewEmisijeAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mItem = mInflater.inflate(R.layout.layout_fragment_emisije_adapter,parent,false);
        return new RecyclerViewEmisijeAdapterViewHolder(mItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewEmisijeAdapterViewHolder holder, final int position) {
        holder.textViewTitle.setText(_items.get(position).Title);
        // Html.fromHtml parses the description's markup and toString drops the styling, so tags
        // are stripped and entities are decoded to plain text.
        holder.textViewShortDesc.setText(Html.fromHtml(_items.get(position).Desc).toString());
        holder.textViewTime.setText(calculateTime(_items.get(position).Time));

        Picasso.get().load(_items.get(position).Image).into(holder.emisijaImage);

        // The listener sits on the row's root layout, so the whole row is tappable, not just the
        // image.
        holder.relativeLayoutEmisijeParent.setOnClickListener( v -> {
            _itemIParametrizedCallback.Call(_items.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }


    /**
     * Multiplies seconds by 1000 to get the milliseconds Date expects, then formats in a fixed
     * GMT+2 zone with no daylight-saving shift; for example 0 becomes 1970-01-01 02:00:00 and 3600
     * becomes 1970-01-01 03:00:00.
     */
    private String calculateTime(long time){
        Date mDate = new Date(time * 1000L);
        // A new formatter is made on each call; SimpleDateFormat is not thread-safe, so sharing
        // one instance would need care.
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mFormat.setTimeZone(TimeZone.getTimeZone("GMT+2"));
        return mFormat.format(mDate);
    }

}
