/*
 * Shows message strings one per row, with no click handling.
 */
package com.lordetor.vpn.adpters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordetor.vpn.R;

import java.util.List;

public class UpdataDialogAdpter extends RecyclerView.Adapter<UpdataDialogAdpter.UapdaHolder> {
    /**
     * A null list makes getItemCount return 0.
     */
    private List<String> data;

    public UpdataDialogAdpter(List<String> data) {
        this.data = data;
    }

    @Override
    public UapdaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UapdaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_updata_dailog, null));
    }

    @Override
    public void onBindViewHolder(UapdaHolder holder, int position) {
        // The number field is cleared on every bind, so a recycled row drops any earlier text
        // there and only tv_msg carries content.
        holder.tv_num.setText("");
        holder.tv_msg.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class UapdaHolder extends RecyclerView.ViewHolder {
        TextView tv_msg;
        TextView tv_num;

        public UapdaHolder(View itemView) {
            super(itemView);
            tv_msg = (TextView) itemView.findViewById(R.id.tv_msg);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);

        }
    }
}
