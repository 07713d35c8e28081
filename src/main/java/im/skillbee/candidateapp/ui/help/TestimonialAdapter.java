/*
 * Each row shows a video's name and a thumbnail loaded with Glide. A tap on the card passes the
 * video URL and the card itself to the listener, and the transition name set while binding makes
 * that card identifiable to whoever handles the tap.
 */
package im.skillbee.candidateapp.ui.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.Video;

/** Testimonial video cards; a tap asks the listener to play the card's video. */
public class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Video> videos;
    /**
     * Given at construction and called on every card tap without a null check.
     */
    private final clickListener listener;

    public interface clickListener {
        void playVideo(String videoUrl, CardView videoCardView);
    }

    public TestimonialAdapter(Context context, ArrayList<Video> videos, clickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_testimonial, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Video video = videos.get(position);
        // Names follow the position, such as testimonial3, so they are unique within the list, and
        // a screen that matches the card must use the same name.
        ViewCompat.setTransitionName(holder.card, "testimonial" + position);
        holder.name.setText(video.getName());
        // Glide ties the load to the context and replaces any earlier request on this recycled
        // ImageView, so an old thumbnail does not land on a new row.
        Glide.with(context).load(video.getThumbnailUrl()).into(holder.thumbnail);
        holder.card.setOnClickListener(v -> listener.playVideo(video.getVideoUrl(), holder.card));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a CardView, because the root itself is cast.
            card = (CardView) itemView;
            thumbnail = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.name);
        }
    }
}
