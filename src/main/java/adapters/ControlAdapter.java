/*
 * Shows a row of icon-and-title controls from a list of ControlItem and forwards taps to the
 * hosting Context by position. The Context passed in is used both to inflate rows and to receive
 * clicks. It must therefore be an object implementing OnControlClickListener, or the cast in the
 * click handler throws ClassCastException on the first tap.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import models.ControlItem;
import one.way.girlfrndphotoeditor.R;

/**
 * The editor's control row. A tap reports its position to the Context, which must implement
 * OnControlClickListener.
 */
public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.Holder> {
    private final Context context;
    private final ArrayList<ControlItem> items;

    /**
     * Implemented by the Context; position indexes the same list given to the constructor.
     */
    public interface OnControlClickListener {
        void onControlClick(int position);
    }

    public ControlAdapter(Context context, ArrayList<ControlItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_control, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Icon is a drawable id and title a String, both read fresh on each bind.
        holder.icon.setImageResource(items.get(position).getIcon());
        holder.title.setText(items.get(position).getTitle());
        // The listener is replaced on every bind, so a recycled row reports the position it shows
        // now, captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnControlClickListener) context).onControlClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgControl);
            title = view.findViewById(R.id.txtControl);
        }
    }
}
