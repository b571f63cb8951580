/*
 * Lists plain strings, one text row per string, either given directly or copied from each
 * AccountModel's account value. Taps are forwarded by row position to an optional listener, and
 * that listener field is typed as MemberPriceAdpter's onItemClicked, not as the interface declared
 * here.
 */
package com.lordetor.vpn.adpters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordetor.vpn.R;
import com.lordetor.vpn.models.AccountModel;

import java.util.ArrayList;
import java.util.List;

public class MemberIntroAdapter extends RecyclerView.Adapter<MemberIntroAdapter.IntroHolder> {
    private List<String> data;
    private MemberPriceAdpter.onItemClicked listener;

    public MemberIntroAdapter(List<String> data) {
        this.data = data;
    }

    /**
     * Copies account strings in list order into a fresh list, and the context is not kept. An
     * empty accountData gives zero rows, but the list itself must be non-null because size() is
     * called on it.
     */
    public MemberIntroAdapter(Context context, List<AccountModel> accountData) {
        data=new ArrayList<>();
        data.clear();
        for (int i = 0; i <accountData.size() ; i++) {
            data.add(accountData.get(i).getAccount());
        }
    }

    public void setListener(MemberPriceAdpter.onItemClicked listener) {
        this.listener = listener;
    }

    @Override
    public IntroHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntroHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memintro_adapter, null));
    }

    @Override
    public void onBindViewHolder(IntroHolder holder, int position) {
        // getItemCount returns 0 when data is null, so this only runs with a non-null list.
        holder.tv_text.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public interface onItemClicked {
        void itemClicked(int position);
    }

    public class IntroHolder extends RecyclerView.ViewHolder {
        TextView tv_text;

        public IntroHolder(View itemView) {
            super(itemView);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setListener is called are ignored.
                    if (listener != null) {
                        listener.itemClicked(getLayoutPosition());
                    }
                }
            });
        }
    }
}
