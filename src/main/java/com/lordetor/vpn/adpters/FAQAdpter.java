/*
 * Shows a list of FAQ questions, one row per FAQModel, and opens the answer page when a row is
 * tapped. The holder's click listener reads the same list the adapter binds from: it reports the
 * item's id through PublicPoast, then starts WebActivity with the item's URL as the "url" extra.
 */
package com.lordetor.vpn.adpters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.activities.WebActivity;
import com.lordetor.vpn.models.FAQModel;
import com.lordetor.vpn.net.PublicPoast;

import java.util.List;

public class FAQAdpter extends RecyclerView.Adapter<FAQAdpter.FAQHolder> {
    /**
     * Backing list; null is treated as empty by getItemCount, so no rows are bound.
     */
    private List<FAQModel> data;

    public FAQAdpter(List<FAQModel> data) {
        this.data = data;
    }

    @Override
    public FAQHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout parameters on the row's XML root are not
        // applied.
        return new FAQHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq_adpter, null));
    }

    @Override
    public void onBindViewHolder(FAQHolder holder, int position) {
        holder.tv_title.setText(data.get(position).getQuestion());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class FAQHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public FAQHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the item used is the one the
                    // tapped row shows now, not one captured when the holder was created.
                    PublicPoast.postFQAClickTimes(data.get(getLayoutPosition()).getFaqId());
                    v.getContext().startActivity(new Intent(v.getContext(), WebActivity.class)
                            .putExtra("url", data.get(getLayoutPosition()).getUrl()));
                }
            });
        }
    }
}
