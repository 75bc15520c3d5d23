/*
 * A RecyclerView adapter with one text row per PhotoFilter value, in enum order, each labelled
 * with the constant's name. Tapping a row passes that constant to the FilterListener given to the
 * constructor.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.filters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * The filter strip: one row per PhotoFilter, named after it. A tap hands that filter to the
 * listener.
 */
public class SMCNTRSUNDMNCTS_FilterViewAdapter extends RecyclerView.Adapter<SMCNTRSUNDMNCTS_FilterViewAdapter.ViewHolder>
{
    private final FilterListener mFilterListener;
    /**
     * Read from the enum once, so positions map one to one onto values(): row 0 is the first
     * constant.
     */
    private final PhotoFilter[] mFilters = PhotoFilter.values();

    public SMCNTRSUNDMNCTS_FilterViewAdapter(FilterListener filterListener)
    {
        mFilterListener = filterListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        TextView row = new TextView(parent.getContext());
        row.setPadding(24, 24, 24, 24);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        ((TextView) holder.itemView).setText(mFilters[position].name());
    }

    @Override
    public int getItemCount()
    {
        return mFilters.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        ViewHolder(View itemView)
        {
            super(itemView);
            // Set once per holder, the listener reads the position only when tapped, so a recycled
            // holder reports the filter it currently shows without a new listener.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mFilterListener.onFilterSelected(mFilters[getAdapterPosition()]);
                }
            });
        }
    }
}
