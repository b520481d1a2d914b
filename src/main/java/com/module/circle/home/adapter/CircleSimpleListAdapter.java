/*
 * Keeps its own list, filled by setCircles, and redraws every row each time it is set. Each row
 * shows a circle's title and description, and a tap passes that circle to CircleRouter.
 */
package com.module.circle.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.router.CircleRouter;
import com.module.circle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of circles (name and description); a tap opens the circle's page.
 */
public class CircleSimpleListAdapter extends RecyclerView.Adapter<CircleSimpleListAdapter.Holder> {

    /**
     * setCircles copies the given items into this list, so later adds or removes on the caller's
     * list are not seen. getCircles returns this list itself, and a change made through it shows
     * only after a notify call.
     */
    private final List<CirCircleModel> circles = new ArrayList<>();

    public void setCircles(List<CirCircleModel> list) {
        circles.clear();
        // A null list simply leaves the adapter empty.
        if (list != null) {
            circles.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<CirCircleModel> getCircles() {
        return circles;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_my_circle_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CirCircleModel circle = circles.get(position);
        holder.title.setText(circle.getTitle());
        holder.description.setText(circle.getDescription());
        // A fresh listener is set on every bind, so a recycled row opens the circle it shows now
        // and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleRouter.openCircleDetail(v.getContext(), circle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.circle_item_title);
            description = (TextView) itemView.findViewById(R.id.circle_item_desc);
        }
    }
}
