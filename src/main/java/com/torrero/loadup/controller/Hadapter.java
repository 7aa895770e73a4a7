/*
 * Shows history records, each row with its code and date, and deletes a record straight away, with
 * no prompt, when its icon is tapped. The adapter keeps the list it was given; removeItem changes
 * that list, deletes the stored record and then tells RecyclerView which row left.
 */
package com.torrero.loadup.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrero.loadup.R;
import com.torrero.loadup.models.HistData;

import java.util.List;

public class Hadapter extends RecyclerView.Adapter<Hadapter.myViewholder>  {

    List<HistData> items;
    Context context;
    LayoutInflater inflater;

    public class myViewholder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView dateView;
        ImageView iconView ;

        public myViewholder(View v) {
            super(v);
            v = itemView;
            dateView = v.findViewById(R.id.history_date);
            numberView = v.findViewById(R.id.history_number);
            iconView = v.findViewById(R.id.history_icon);
        }
    }

    public Hadapter(Context ctx, List<HistData> codesItem){
        context = ctx;
        items = codesItem;
        inflater = LayoutInflater.from(ctx);
    }
    @Override
    public myViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_card, parent,false);
        return new myViewholder(view);
    }

    @Override
    public void onBindViewHolder(myViewholder holder, final int position) {

        holder.numberView.setText(items.get(position).getCode());
        holder.dateView.setText(items.get(position).getDate());
        // The entry is captured at bind time and removeItem looks up its current index, so a tap
        // still removes the right entry after earlier rows have gone.
        final HistData item = items.get(position);
        holder.iconView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeItem(item);
            }
        });


    }

    /**
     * The entry leaves the list before notifyItemRemoved so the count matches. An entry already
     * removed (a second tap before its row has left) is skipped.
     */
    public void removeItem(HistData wdata) {
        int position = items.indexOf(wdata);
        if (position == -1)
            return;
        items.remove(position);
        wdata.delete();
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (items == null) ? 0 : items.size();
    }

}
