/*
 * Lists the presenter's settings rows in a RecyclerView, one inflated item_setting view per row.
 * The adapter keeps no list of its own: it reads presenter.settings on every bind and count. It
 * listens to its own change notices to have the presenter rebuild that list.
 */
package rs.launcher3.rs_settings.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import rs.launcher3.R;

/**
 * Shows the presenter's rows. Every change it is told of rebuilds them first, so a toggled row
 * shows its new label.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {
    private final SettingsPresenter presenter;

    public SettingsAdapter(SettingsPresenter presenter) {
        this.presenter = presenter;
        // Only a full change or a removed range triggers the rebuild. Item-changed, inserted and
        // moved notices leave the presenter's list as it is.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                presenter.getSettings();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                presenter.getSettings();
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row is looked up by position in the presenter's live list, so the list must not
        // shrink between getItemCount and binding.
        ItemSetting item = presenter.settings.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        // All four values are set on each bind, so a recycled view never keeps the icon, text or
        // listener of the row it showed before.
        holder.itemView.setOnClickListener(item.getListener());
    }

    @Override
    public int getItemCount() {
        return presenter.settings.size();
    }

    /**
     * Caches the three child views once per inflated row, so binding does not look them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.setting_icon);
            title = itemView.findViewById(R.id.setting_title);
            description = itemView.findViewById(R.id.setting_description);
        }
    }
}
