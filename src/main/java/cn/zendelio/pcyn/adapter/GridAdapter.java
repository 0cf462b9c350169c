/*
 * Adapts a list of OpenDoorEntity to grid cells. Each cell shows its door's RoadCode and reports a
 * tap with that entity, leaving the action to the page's listener.
 */
package cn.zendelio.pcyn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zendelio.pcyn.R;
import cn.zendelio.pcyn.entity.inner.OpenDoorEntity;

import java.util.List;

/**
 * One cell per door showing its RoadCode; a tap hands that entity to the listener.
 */
public class GridAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(OpenDoorEntity entity);
    }

    private final Context context;
    /**
     * The list is held by reference, not copied, so a page that changes it must call
     * notifyDataSetChanged.
     */
    private final List<OpenDoorEntity> list;
    private final OnItemClickListener listener;

    public GridAdapter(Context context, List<OpenDoorEntity> list, OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item_grid root must be a TextView for this cast to work. Recycled cells are reused
        // as they are.
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false));
        OpenDoorEntity entity = list.get(position);
        cell.setText(entity.getRoadCode());
        // The text and the click listener are set on every call, so a recycled cell never reports
        // the door it showed before.
        cell.setOnClickListener(v -> listener.onItemClick(entity));
        return cell;
    }
}
