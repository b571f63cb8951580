/*
 * Lists VPN server profiles, each row showing a name, a flag image loaded by Glide and two
 * markers. A check icon marks the row whose gateway matches the profile VpnStateService reports as
 * connected, and the selected state marks the row matching the profile passed to setSelected. Both
 * markers compare gateway strings, not object identity. Taps go by position to the listener set
 * with setOnItemListener, and setSelected redraws every row.
 */
package com.lordetor.vpn.adpters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lordetor.vpn.R;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.VpnStateService;

public class VpnLineAdapter extends RecyclerView.Adapter<VpnLineAdapter.LineViewHolder> {
    private List<VpnProfile> vpnProfiles;
    private ExecutorService executorService;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private VpnProfile vpnProfile_selected;

    /**
     * May be null; the connected check is then skipped and no row shows the check icon.
     */
    private VpnStateService mService;

    /**
     * vpnProfiles is kept as given and must be non-null, since getItemCount calls size() on it
     * directly.
     */
    public VpnLineAdapter(List<VpnProfile> vpnProfiles,  Context context,VpnStateService mService) {
        this.vpnProfiles = vpnProfiles;
        this.context = context;
        this.mService = mService;
    }

    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the adapter's own context and a null root.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_vpn_line, null);
        return new LineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LineViewHolder holder, int position, List<Object> payloads) {
        // Only a full bind, with empty payloads, is forwarded to the two-argument
        // onBindViewHolder; a partial update that carries payloads leaves the row unchanged.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(LineViewHolder holder, int position) {
       final VpnProfile profile = vpnProfiles.get(position);

        // The null checks guard the getProfile calls that follow, and only the CONNECTED state
        // earns the check icon. Otherwise a transparent colour resource replaces the icon, so a
        // recycled row loses an old check.
        if (mService != null && mService.getProfile() != null &&
                mService.getState() == VpnStateService.State.CONNECTED &&
                mService.getProfile().getGateway().equals(profile.getGateway())) {
            holder.img_vpn_delay.setImageResource(R.drawable.ic_check);
        }else{
            holder.img_vpn_delay.setImageResource(R.color.transparent);
        }

        if (vpnProfile_selected != null && vpnProfile_selected.getGateway().equals(profile.getGateway())) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        if (profile.getGateway().equals("0.0.0.0")){
            holder.tv_vpn_content.setVisibility(View.VISIBLE);
            holder.tv_vpn_content.setText(R.string.vpn_smart_node_content);
        }else {
            holder.tv_vpn_content.setText("");
            holder.tv_vpn_content.setVisibility(View.GONE);
        }

        holder.tv_vpn_name.setText(profile.getName());
        // DiskCacheStrategy.ALL has Glide cache the image on disk.
        Glide.with(context).load(profile.getImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_country);
        // A new listener is set on every bind and reports the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    public void setSelected(VpnProfile vpnProfile) {
        this.vpnProfile_selected = vpnProfile;
        // Rebinding every row is what moves the selection highlight. Passing null clears it,
        // because the bind check then fails for every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return vpnProfiles.size();
    }

    class LineViewHolder extends RecyclerView.ViewHolder {

        TextView tv_vpn_name, tv_vpn_content, tv_vpn_delay;
        ImageView img_country,img_vpn_delay;

        public LineViewHolder(View itemView) {
            super(itemView);
            tv_vpn_name = (TextView) itemView.findViewById(R.id.tv_vpn_name);
            tv_vpn_content = (TextView) itemView.findViewById(R.id.tv_vpn_content);
            tv_vpn_delay = (TextView) itemView.findViewById(R.id.tv_vpn_delay);
            img_country = (ImageView) itemView.findViewById(R.id.img_country);
            img_vpn_delay = (ImageView) itemView.findViewById(R.id.img_vpn_delay);
        }
    }

    public void setOnItemListener(OnItemClickListener onItemListener){
        onItemClickListener=onItemListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
