/*
 * Shows category rows with a name and an image, highlighting the selected ones, and lets a tap
 * toggle a row's selection under two rules. The primary category cannot be turned off, and no more
 * than MAX_SELECTED may be on at once. Selection lives in each Category's isSelected flag inside
 * the list passed in, so the caller reads the selection from those same objects. After each change
 * the listener's setTopText receives the current count. A refused tap on the primary sends -1, and
 * a tap refused by the limit sends MAX_SELECTED with true.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.Category;

/**
 * Categories to select, two at most; the primary category (the user's job title) can't be
 * unselected. Each change reports the selection count to the listener's banner.
 */
public class SelectMultipleCategoryAdapter extends RecyclerView.Adapter<SelectMultipleCategoryAdapter.ViewHolder> {
    private static final int MAX_SELECTED = 2;
    private final ArrayList<Category> items;
    private final Context context;
    private final ItemClickInteractionListener listener;
    /**
     * Compared with a tapped category's id, ignoring case; updateSelectedItem replaces it.
     */
    private String primaryCategoryId;

    public interface ItemClickInteractionListener {
        void onUserDetailsClick(int position);

        /**
         * type is the number of selected categories, or -1 when unselecting the primary was
         * refused; maxSelected is true only when the limit refused a tap.
         */
        void setTopText(int type, boolean maxSelected);
    }

    public SelectMultipleCategoryAdapter(ArrayList<Category> items, Context context, ItemClickInteractionListener listener,
                                         int type, String primaryCategoryId) {
        // The caller's list is kept, not copied, so changes made here are visible to the caller
        // and the other way round.
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.primaryCategoryId = primaryCategoryId;
    }

    /**
     * Replaces the contents in place, then reports how many of the new categories arrive already
     * selected.
     */
    public void updateData(List<Category> categories) {
        items.clear();
        items.addAll(categories);
        notifyDataSetChanged();
        listener.setTopText(selectedCount(), false);
    }

    /** The category of a newly chosen job title becomes the primary one, selected. */
    public void updateSelectedItem(int position) {
        // The old primary keeps its selection and only loses its protection, so it can be
        // unselected from now on.
        Category category = items.get(position);
        primaryCategoryId = category.getCategoryId();
        category.isSelected = true;
        notifyDataSetChanged();
        listener.setTopText(selectedCount(), false);
    }

    public void setNoneSelected() {
        for (Category category : items) {
            category.isSelected = false;
        }
        notifyDataSetChanged();
        // Zero is reported directly, because every flag was just cleared.
        listener.setTopText(0, false);
    }

    private int selectedCount() {
        int count = 0;
        for (Category category : items) {
            if (category.isSelected) {
                count++;
            }
        }
        return count;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_job_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = items.get(position);
        holder.name.setText(category.getDefaultCategoryName());
        // Background colour shows selection, and each change rebinds the row, so the colour
        // follows the flag.
        holder.itemView.setBackgroundColor(Color.parseColor(category.isSelected ? "#D6E4F5" : "#FFFFFF"));
        Glide.with(context).load(category.getCategoryImage()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            // The holder's position is read at tap time, because the position it was bound with
            // may have shifted since.
            int pos = holder.getAdapterPosition();
            Category clicked = items.get(pos);
            if (clicked.isSelected && clicked.getCategoryId().equalsIgnoreCase(primaryCategoryId)) {
                listener.setTopText(-1, false);
                return;
            }
            // Example: with two selected, tapping a third is refused with setTopText(2, true),
            // while tapping a selected non-primary row is allowed and drops the count to one.
            if (!clicked.isSelected && selectedCount() >= MAX_SELECTED) {
                listener.setTopText(MAX_SELECTED, true);
                return;
            }
            clicked.isSelected = !clicked.isSelected;
            notifyItemChanged(pos);
            listener.setTopText(selectedCount(), false);
            // onUserDetailsClick is called after the new count is reported, with the tapped
            // position.
            listener.onUserDetailsClick(pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
        }
    }
}
