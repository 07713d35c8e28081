/*
 * Each row shows the item's default title, and the row at selectedPos gets a fixed highlight while
 * the others stay transparent. A tap moves the selection to that row, rebinds every row and passes
 * the title name and id to the hosting context. That context must implement OnClickTitle, because
 * the click handler casts it.
 */
package im.skillbee.candidateapp.ui.customViews;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.JobTitleItem;

/** Job titles to pick from; a tap marks the row and tells the hosting activity. */
public class SelectJobTitleAdapter extends RecyclerView.Adapter<SelectJobTitleAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<JobTitleItem> items;
    /**
     * Index of the highlighted row; -1, which removeSelection sets, or any index outside the list
     * highlights nothing.
     */
    private int selectedPos;

    public interface OnClickTitle {
        void onClickTitle(String titleName, String titleId);
    }

    public SelectJobTitleAdapter(Context context, ArrayList<JobTitleItem> items, int selectedPos) {
        this.context = context;
        this.items = items;
        this.selectedPos = selectedPos;
    }

    public void removeSelection() {
        selectedPos = -1;
        // A full rebind is needed because the row that was highlighted before, wherever it is,
        // must lose its colour.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_job_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JobTitleItem item = items.get(position);
        holder.title.setText(item.getDefaultTitleName());
        holder.title.setBackgroundColor(position == selectedPos ? Color.parseColor("#D6E4F5") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, because the position given at binding can
            // be out of date after the list changes.
            selectedPos = holder.getAdapterPosition();
            notifyDataSetChanged();
            ((OnClickTitle) context).onClickTitle(item.getDefaultTitleName(), item.getTitleId());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
