/*
 * Shows a fixed set of three membership cards. Each card is a coloured CircleView with two nested
 * lists, an intro list and a price list, and only one of them is visible at a time. The buy and
 * back buttons switch lists by starting the CircleView's spring animation, running
 * AnimaUtils.translationRight with the outgoing list first, and then toggling which button is
 * shown. Every bind creates new MemberPriceAdpter and MemberIntroAdapter instances with null data,
 * so the nested lists show no rows unless other code gives them data.
 */
package com.lordetor.vpn.adpters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.lordetor.vpn.R;
import com.lordetor.vpn.utils.AnimaUtils;
import com.lordetor.vpn.widgets.CircleView;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberHolder> {
    private Context context;

    public MembersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_adpter, null));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        // New nested adapters are created on each bind, and with null lists their getItemCount
        // returns 0. The price adapter receives this adapter's context, which its constructor
        // casts to PayActivity, so that context must be a PayActivity.
        MemberPriceAdpter priceAdpter=new MemberPriceAdpter(context,null);
        MemberIntroAdapter introAdapter=new MemberIntroAdapter(null);

        holder.memberIntroList.setLayoutManager(new LinearLayoutManager(context));
        holder.memberIntroList.setHasFixedSize(true);
        holder.memberIntroList.setAdapter(introAdapter);

        holder.memberPriceList.setLayoutManager(new LinearLayoutManager(context));
        holder.memberPriceList.setHasFixedSize(true);
        holder.memberPriceList.setAdapter(priceAdpter);

      // Positions 0 and 1 each get their own background colour; position 2, the last of the three,
      // takes the else branch.
      if (position==0){
          holder.mAnimView.setBkColor(Color.parseColor("#FFFFC107"));
      }else if (position==1){
          holder.mAnimView.setBkColor(Color.parseColor("#FF3BAE56"));
      }else {
          holder.mAnimView.setBkColor(Color.parseColor("#FF4492D8"));
      }
    }

    @Override
    public int getItemCount() {
        // A fixed count of three cards, independent of any data.
        return 3;
    }

    public class MemberHolder extends RecyclerView.ViewHolder {
        private CircleView mAnimView;
        private RecyclerView memberIntroList;
        private RecyclerView memberPriceList;
        private Button btn_buy;
        private ImageButton btn_back;

        public MemberHolder(View itemView) {
            super(itemView);

            mAnimView = (CircleView) itemView.findViewById(R.id.animView);
            memberIntroList = (RecyclerView) itemView.findViewById(R.id.view1);
            memberPriceList = (RecyclerView) itemView.findViewById(R.id.view2);
            btn_buy = (Button) itemView.findViewById(R.id.btn_buy);
            btn_back = (ImageButton) itemView.findViewById(R.id.btn_back);

            // init sets the starting state: intro list and buy button shown, price list and back
            // button hidden. It runs once per holder in the constructor, not on each bind, so a
            // recycled holder keeps whichever list it last showed.
            init();
            btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAnimView.startSpring();
                    // The intro list is passed first as the one leaving and the price list second;
                    // the back handler passes them in the reverse order.
                    new AnimaUtils().translationRight(memberIntroList, memberPriceList, btn_buy, btn_back);
                    btn_back.setVisibility(View.VISIBLE);
                    btn_buy.setVisibility(View.GONE);
                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAnimView.startSpring();
                    new AnimaUtils().translationRight(memberPriceList, memberIntroList, btn_buy, btn_back);
                    btn_back.setVisibility(View.GONE);
                    btn_buy.setVisibility(View.VISIBLE);
                }
            });
        }

        private void init() {
            memberIntroList.setVisibility(View.VISIBLE);
            memberPriceList.setVisibility(View.GONE);
            btn_buy.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.GONE);
        }
    }
}
