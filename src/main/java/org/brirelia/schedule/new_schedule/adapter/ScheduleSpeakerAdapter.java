package org.brirelia.schedule.new_schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.taxi.utility.Fonts;

public class ScheduleSpeakerAdapter extends RecyclerView.Adapter<ScheduleSpeakerAdapter.SpeakersViewHolder> {
    private int mSpeakerListPlaceholderDimension;

    private List<Speaker> mSpeakerList;

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private boolean mIsIconClickable = true;

    public ScheduleSpeakerAdapter(Context context) {
        mContext = context;
        // Converts 37dp to pixels for the avatar size. At density 2.0 this gives 74 px, and the
        // cast drops any fraction.
        mSpeakerListPlaceholderDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                37f, context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the caller's list reference instead of a copy, then redraws every row through
     * notifyDataSetChanged.
     */
    public synchronized void setSpeakerList(List<Speaker> mSpeakerList) {
        this.mSpeakerList = mSpeakerList;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setIsIconClickable(boolean isIconClickable) {
        mIsIconClickable = isIconClickable;
    }

    @Override
    public SpeakersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_speaker_schedule, parent, false);

        return new SpeakersViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final SpeakersViewHolder holder, int position) {
        final Speaker speaker = mSpeakerList.get(position);

        // When icons are not clickable, no click handler is attached to the row here.
        if (mIsIconClickable) {
            holder.setOnClick(speaker);
        }

        holder.loadImage(holder, speaker.getAvatar());

        setDataToTextView(holder.mSpeakerNameTextView, speaker.getName());
        setDataToTextView(holder.mSpeakerCompanyTextView, checkSpeakerInfo(speaker.getCompany(), speaker.getPosition()));
    }

    /**
     * Returns "company, position" when both are present, for example "Acme, CTO". It returns only
     * the company when the position is empty, and otherwise the position, which may itself be
     * empty or null and then hides the text view.
     */
    private String checkSpeakerInfo(String company, String position) {
        String result;

        if (!TextUtils.isEmpty(company)) {
            if (!TextUtils.isEmpty(position)) {
                result = String.format("%s, %s", company, position);
            } else {
                result = company;
            }
        } else {
            result = position;
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setSpeakerList is
        // called.
        return mSpeakerList != null ? mSpeakerList.size() : 0;
    }

    private void setDataToTextView(TextView textView, String data) {
        if (!TextUtils.isEmpty(data)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(data);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    class SpeakersViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mSpeakerItem;
        ImageView mSpeakerImageView;
        TextView mSpeakerNameTextView;
        TextView mSpeakerCompanyTextView;

        SpeakersViewHolder(View itemView) {
            super(itemView);

            mSpeakerItem = (LinearLayout) itemView.findViewById(R.id.speakerItem);
            mSpeakerImageView = (ImageView) itemView.findViewById(R.id.speakerImageView);
            mSpeakerNameTextView = (TextView) itemView.findViewById(R.id.speakerNameTextView);
            mSpeakerCompanyTextView = (TextView) itemView.findViewById(R.id.speakerCompanyTextView);

            Fonts.setFontRobotoThin(mSpeakerNameTextView, mContext);
            Fonts.setFontRobotoLight(mSpeakerCompanyTextView, mContext);
        }

        /**
         * For an empty URL, any pending Picasso request on this view is cancelled first. An image
         * from an earlier binding of the recycled view then cannot replace the default avatar.
         */
        void loadImage(SpeakersViewHolder holder, String imageUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(holder.mSpeakerImageView.getContext()).load(imageUrl)
                        .resize(mSpeakerListPlaceholderDimension, mSpeakerListPlaceholderDimension).centerCrop()
                        .into(holder.mSpeakerImageView);
            } else {
                Picasso.with(holder.mSpeakerImageView.getContext()).cancelRequest(holder.mSpeakerImageView);
                holder.mSpeakerImageView.setImageResource(R.drawable.default_avatar);
            }
        }

        public void setOnClick(Speaker speaker) {
            mSpeakerItem.setOnClickListener(new OnClick(speaker));
        }

        /**
         * Holds the speaker bound to the row and reads the adapter's listener only at tap time, so
         * a listener set after binding still works.
         */
        private class OnClick implements View.OnClickListener {
            private Speaker mSpeaker;

            public OnClick(Speaker speaker) {
                mSpeaker = speaker;
            }

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(mSpeaker);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void itemClick(Speaker speaker);
    }
}
