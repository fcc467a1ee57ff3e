package games.my.mrgs.showcase.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items tell the click listener their position when tapped.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class ClickableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    @Nullable private OnItemClickListener onItemClickListener = null;

    public void setOnItemClickListener(@Nullable OnItemClickListener listener)
    {
        onItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position)
    {
        holder.itemView.setOnClickListener(view -> {
            // The position at tap time, since items before it may have been removed meanwhile.
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION)
            {
                onItemClickListener.onItemClick(adapterPosition);
            }
        });
    }
}
