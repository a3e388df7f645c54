/*
 * Lists CloudContact persons in item_find_tags_person rows, each with a circular logo, a name and
 * a fan count. The constructor builds the inflater that createItemHolder uses, and the three views
 * are cached in the holder. bindPerson fills those views. It attaches a click handler only if a
 * listener is already set, and a tap reports the row view and its position.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;

import java.util.ArrayList;

/**
 * 描述:标签Adapter
 */

public class FindTagsPersonAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<CloudContact> persons;

    private OnPersonClickListener listener;

    public FindTagsPersonAdapter(Context context, ArrayList<CloudContact> persons) {
        // The inflater is built once from the constructor's context and reused for each row.
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.persons = persons;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View addLayout = inflater.inflate(R.layout.item_find_tags_person, parent, false);
        ViewHolder viewHolder = new ViewHolder(addLayout);
        viewHolder.logoView = (CircleImg) addLayout.findViewById(R.id.logo);
        viewHolder.nameView = (TextView) addLayout.findViewById(R.id.tv_name);
        viewHolder.contentView = (TextView) addLayout.findViewById(R.id.tv_content);

        return viewHolder;
    }

    public void bindPerson(final ViewHolder holder, final int position) {
        ImageLoader.getInstance().display(context, holder.logoView,persons.get(position).getLogo());
        holder.nameView.setText(persons.get(position).getName());
        // Prefixes the fan count with "粉:"; for example, 25 fans shows "粉:25".
        holder.contentView.setText("粉:"+persons.get(position).getFansCount());
        // Rows bound before a listener is set receive no click handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound.
                    listener.onPersonClick(holder.itemView, position);
                }
            });
        }
    }

    public void setOnPersonClickListener(OnPersonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null persons list makes this call throw.
        return persons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPerson((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The view fields are assigned in createItemHolder, not in this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImg logoView;

        TextView nameView;

        TextView contentView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnPersonClickListener {
        void onPersonClick(View view, int position);
    }
}
