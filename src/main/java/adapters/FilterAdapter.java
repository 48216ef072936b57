/*
 * Lists filter names as text rows, each coloured by whether it is the selected one. A tap first
 * stores the new selection and redraws all rows, then tells the Context, which must implement
 * OnFilterClickListener or the cast throws. The owner can also call setSelectedPosition directly
 * to move the highlight without any callback.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import one.way.girlfrndphotoeditor.R;
import utils.Constants;

/**
 * Filter names, the selected one in the selected colour. A tap selects the filter and reports
 * its index to the Context, which must implement OnFilterClickListener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
    private final Context context;
    private final ArrayList<String> filters;
    /**
     * Defaults to 0, so the first filter shows as selected before any tap or call.
     */
    private int selectedPosition;

    public interface OnFilterClickListener {
        void onFilterClick(int position);
    }

    public FilterAdapter(Context context, ArrayList<String> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.name.setText(filters.get(position));
        // Both branches set a colour explicitly, so a recycled row never keeps the previous row's
        // colour.
        holder.name.setTextColor(ContextCompat.getColor(context, position == selectedPosition ? Constants.selectedColorRes : Constants.unselectedColorRes));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the callback, so the highlight follows the tap
                // whatever the listener does.
                setSelectedPosition(position);
                ((OnFilterClickListener) context).onFilterClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            // The inflated layout's root must itself be a TextView, or this cast throws.
            name = (TextView) view;
        }
    }
}
