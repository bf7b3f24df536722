/*
 * Shows each sponsor as a grid cell with its company name and a logo loaded through Picasso, and
 * passes a tapped sponsor to an optional OnSponsorsClick. The listener can be set or replaced at
 * any time, because each click reads the current one. A tap when no listener is set does nothing.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.OnSponsorsClick;
import org.brirelia.activities.event.fragment.entity.Sponsors;

/**
 * Grid cells of the sponsors: logo and company name; a tap goes to OnSponsorsClick.
 */
public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SponsorViewHolder> {

    private final Context mContext;
    private final List<Sponsors> mSponsors;
    private OnSponsorsClick mOnSponsorsClick;

    public SimpleAdapter(Context context, List<Sponsors> sponsors) {
        mContext = context;
        mSponsors = sponsors;
    }

    public void setOnSponsorsClick(OnSponsorsClick onSponsorsClick) {
        mOnSponsorsClick = onSponsorsClick;
    }

    @Override
    public SponsorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SponsorViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sponsor, parent, false));
    }

    @Override
    public void onBindViewHolder(SponsorViewHolder holder, int position) {
        final Sponsors sponsor = mSponsors.get(position);
        holder.name.setText(sponsor.getCompanyName());
        // A recycled holder may still have a load running for an earlier sponsor. When there is no
        // image, that request is cancelled and the old picture cleared; otherwise a new load into
        // the same view takes the old one's place.
        if (!TextUtils.isEmpty(sponsor.getImage())) {
            Picasso.with(mContext).load(sponsor.getImage()).into(holder.logo);
        } else {
            Picasso.with(mContext).cancelRequest(holder.logo);
            holder.logo.setImageDrawable(null);
        }
        // The sponsor is captured per bind, so the tap reports the item the cell shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSponsorsClick != null) {
                    mOnSponsorsClick.sponsorClick(sponsor);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSponsors.size();
    }

    static class SponsorViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        SponsorViewHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.sponsorLogo);
            name = (TextView) view.findViewById(R.id.sponsorName);
        }
    }
}
