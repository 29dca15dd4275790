package adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row's holder that keeps the context its adapter inflated it with.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public final Context context;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }
}
