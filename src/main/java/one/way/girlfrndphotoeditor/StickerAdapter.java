/*
 * Binds a list of drawable ids to sticker cells and passes taps to a listener given at
 * construction. Each holder attaches its click handler once when created. It reads the position
 * with getAdapterPosition at tap time, so it reports the cell's current place rather than one
 * captured at bind.
 */
package one.way.girlfrndphotoeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid of sticker drawables; a tap on one reports its index to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

    /**
     * Told which sticker of the list was tapped.
     */
    public interface OnStickerClickListener {
        /**
         * index is a position in stickerIds; getAdapterPosition can give RecyclerView.NO_POSITION
         * (-1) while updates are pending.
         */
        void onStickerClick(int index);
    }

    private final Context context;
    private final ArrayList<Integer> stickerIds;
    private final OnStickerClickListener listener;

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds, OnStickerClickListener listener) {
        this.context = context;
        this.stickerIds = stickerIds;
        this.listener = listener;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        holder.image.setImageResource(stickerIds.get(position));
    }

    @Override
    public int getItemCount() {
        return stickerIds.size();
    }

    /**
     * Non-static so the click handler can reach the adapter's listener.
     */
    class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;

        StickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.stickerImage);
            // Attached once per holder, not on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onStickerClick(getAdapterPosition());
        }
    }
}
