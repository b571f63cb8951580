/*
 * Renders purchase plans from PayModel as rows with a name, a currency-prefixed amount and an
 * optional savings label. Taps are reported by row position through the nested onItemClicked
 * interface. The constructor keeps the context as a PayActivity, and every bind passes it to
 * LocaleHelper to pick the currency sign. setData swaps the list without notifying the
 * RecyclerView, so the caller has to request a refresh afterwards.
 */
package com.lordetor.vpn.adpters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.activities.PayActivity;
import com.lordetor.vpn.models.PayModel;
import com.lordetor.vpn.utils.LocaleHelper;

import java.util.List;

public class MemberPriceAdpter extends RecyclerView.Adapter<MemberPriceAdpter.PriceHolder> {
    private List<PayModel> data;
    private onItemClicked listener;
    private Activity context;


    public MemberPriceAdpter(Context context, List<PayModel>data) {
        // The cast means the context passed in must be a PayActivity.
        this.context = (PayActivity)context;
        this.data = data;
    }

    @Override
    public PriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PriceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memprice_adpter, null));
    }

    @Override
    public void onBindViewHolder(PriceHolder holder, int position) {
        holder.tv_title.setText(data.get(position).getPriceName());
        // A language code of 1001 prefixes the amount with ￥; any other code uses $.
        if (LocaleHelper.getLanguageCode(context)==1001){
            holder.tv_price.setText("￥"+data.get(position).getAmount());
        }else {
            holder.tv_price.setText("$"+data.get(position).getAmount());
        }
        // A discount factor of exactly 1 hides the label. Otherwise the saving is (1 - factor) *
        // 100 truncated to an int; for example, 0.75 gives (1 - 0.75) * 100 = 25, shown as "save
        // 25%".
        if (data.get(position).getShowDiscount() == 1) {
            holder.tv_save.setVisibility(View.GONE);
        } else {
            holder.tv_save.setVisibility(View.VISIBLE);
            holder.tv_save.setText("save " + (int) ((1 - data.get(position).getShowDiscount())*100) + "%" );
        }
    }

    public void setListener(onItemClicked listener) {
        this.listener = listener;
    }

    public void setData(List<PayModel> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class PriceHolder extends RecyclerView.ViewHolder {
        TextView tv_price;
        TextView tv_title;
        TextView tv_save;
        TextView tv_price_o;
        FrameLayout ly_o_price;

        public PriceHolder(View itemView) {
            super(itemView);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_save = (TextView) itemView.findViewById(R.id.tv_save);
            tv_price_o = (TextView) itemView.findViewById(R.id.tv_price_o);
            ly_o_price = (FrameLayout) itemView.findViewById(R.id.ly_original_price);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setListener must be called
                    // before a row can be tapped.
                    listener.itemClicked(getLayoutPosition());
                }
            });
        }
    }

    public interface onItemClicked {
        void itemClicked(int position);
    }
}
