/*
 * Binds a list of drawable ids to thumbnail rows and highlights at most one row, the one at
 * selectedPosition, by painting that row's background in the selected colour. The owner calls
 * setSelectedPosition after a tap. That call redraws every row, so the old highlight clears and
 * the new one appears.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import one.way.girlfrndphotoeditor.R;
import utils.Constants;

/**
 * Background thumbnails (drawable ids), the selected one framed in the selected colour. Taps
 * are read by the activity's RecyclerItemClickListener.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.Holder> {
    private final Context context;
    private final ArrayList<Integer> backgrounds;
    /**
     * -1 matches no row, so no thumbnail is framed until setSelectedPosition is first called.
     */
    private int selectedPosition = -1;

    public BackgroundAdapter(Context context, ArrayList<Integer> backgrounds) {
        this.context = context;
        this.backgrounds = backgrounds;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row instead of only the old and new ones, since the previous selection is
        // not kept.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_background, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.thumbnail.setImageResource(backgrounds.get(position));
        // Every bind sets the background, so a recycled row never keeps an old highlight. With
        // selectedPosition 2, only the third thumbnail gets the colour and the rest are
        // transparent.
        holder.itemView.setBackgroundColor(position == selectedPosition ? ContextCompat.getColor(context, Constants.selectedColorRes) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgBackground);
        }
    }
}
