/*
 * Binds each ActionTypeItem to a row that shows its icon and title. A tap first records the item
 * in lastSelectedItem and then runs the item's own listener, so that listener can read the choice.
 * The list is fixed when the adapter is built.
 */
package rs.launcher3.rs_settings.custom_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import rs.launcher3.R;

/**
 * The actions to choose from; a tap remembers the item as lastSelectedItem and runs its listener.
 */
public class WidgetActionsAdapter extends RecyclerView.Adapter<WidgetActionsAdapter.ViewHolder> {
    public final List<ActionTypeItem> currentItems;
    public ActionTypeItem lastSelectedItem;
    private final Context context;

    public WidgetActionsAdapter(Context context, List<ActionTypeItem> items) {
        this.context = context;
        // A copy, so later changes to the caller's list do not change the rows.
        this.currentItems = new ArrayList<>(items);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_widget_action, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ActionTypeItem item = currentItems.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> {
            // Set before the listener runs, so the listener already sees the new choice.
            lastSelectedItem = item;
            // Every item needs its listener set before it can be tapped.
            item.getListener().onClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return currentItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // Both views come from R.layout.item_widget_action, so the layout must contain
            // action_icon and action_title.
            icon = itemView.findViewById(R.id.action_icon);
            title = itemView.findViewById(R.id.action_title);
        }
    }
}
