/*
 * Shows selected recipients as name capsules in a RecyclerView. The adapter keeps its own copy of
 * the items. Tapping a capsule's remove icon deletes that entry from the copy, tells the
 * registered OnItemRemovedListener which item went, and redraws the list. When removal is enabled,
 * the icon is hidden once one item remains, so the list cannot be emptied from the UI.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.ui.base.Selectable;

import adapters.BaseViewHolder;

import java.util.ArrayList;

public class SelectedItemsAdapter extends RecyclerView.Adapter<SelectedItemsAdapter.SelectedItemsViewHolder> {
    public Context context;
    public ArrayList<Selectable> items;
    public boolean removable;
    public OnItemRemovedListener listener;

    /**
     * Copies the incoming list, so removals here never change the caller's list. A list of any
     * Selectable subtype is accepted.
     */
    public SelectedItemsAdapter(Context context, ArrayList<? extends Selectable> items, boolean removable) {
        this.context = context;
        this.items = new ArrayList<>(items);
        this.removable = removable;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedItemsViewHolder holder, int position) {
        holder.tv_name.setText(items.get(position).getItemName());

        // the last remaining item cannot be removed
        if (removable) {
            if (items.size() == 1) {
                holder.iv_remove.setVisibility(View.GONE);
            } else {
                holder.iv_remove.setVisibility(View.VISIBLE);
            }
        } else {
            holder.iv_remove.setVisibility(View.GONE);
        }

    }


    @NonNull
    @Override
    public SelectedItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_capsule_click_to_remove, parent, false);
        return new SelectedItemsViewHolder(view);
    }

    /**
     * Replaces the contents in place, keeping the same list object, and redraws every row.
     */
    public void setItems(ArrayList<Selectable> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class SelectedItemsViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_remove)
        public ImageView iv_remove;
        @BindView(R.id.tv_name)
        public TextView tv_name;

        public SelectedItemsViewHolder(View itemView) {
            super(SelectedItemsAdapter.this.context, itemView);
            // Fills iv_remove and tv_name; both are null until this call.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.iv_remove)
        public void onRemoveItemClicked() {
            int position = getAdapterPosition();
            // NO_POSITION means the holder has no current adapter position, so the tap is ignored
            // rather than removing the wrong entry.
            if (position != RecyclerView.NO_POSITION) {
                Selectable removedItem = items.remove(position);
                if (listener != null) {
                    listener.onItemRemoved(removedItem);
                }
                // A full refresh also rebinds the remaining rows, so the last row loses its remove
                // icon once only one item is left.
                notifyDataSetChanged();

            }
        }
    }

    public interface OnItemRemovedListener{
        void onItemRemoved(Selectable removedItem);
    }

    /**
     * May be null; removals still happen and only the callback is skipped.
     */
    public void setListener(OnItemRemovedListener listener) {
        this.listener = listener;
    }
}
