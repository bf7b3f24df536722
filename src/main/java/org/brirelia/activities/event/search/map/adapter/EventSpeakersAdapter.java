/*
 * Shows a list of speakers in a RecyclerView, ordered by each speaker's sort value. Each row shows
 * a rounded avatar loaded with Picasso, plus name, company and role text views that collapse when
 * their value is empty. setSpeakerList must be called to supply data, and a click on a row passes
 * that row's speaker to the listener, if one is set.
 */
package org.brirelia.activities.event.search.map.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.RoundedTransformation;

public class EventSpeakersAdapter extends RecyclerView.Adapter<EventSpeakersAdapter.SpeakersViewHolder> {

	private List<CheckInPeopleResponse> mSpeakerList;

	private Context mContext;
	/**
	 * Used as both the width and the height, in pixels, passed to Picasso's resize for every
	 * avatar.
	 */
	private int mSpeakerListPlaceholderDimension;

	private OnItemClickListener mOnItemClickListener;

	public EventSpeakersAdapter(Context context) {
		mContext = context;
		mSpeakerListPlaceholderDimension = 90;
	}

	/**
	 * Sorts the given list in place, so the caller's own list is reordered too, and the list must
	 * not be null. It then redraws every row.
	 */
	public synchronized void setSpeakerList(List<CheckInPeopleResponse> speakerList) {
		this.mSpeakerList = sortCollection(speakerList);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	@Override
	public SpeakersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.speaker_item, parent, false);
		return new SpeakersViewHolder(view);
	}

	@Override
	public void onBindViewHolder(SpeakersViewHolder holder, int position) {
		// Positions index the sorted list, so row 0 is the speaker with the lowest sort value.
		CheckInPeopleResponse speaker = mSpeakerList.get(position);

		// Holders are recycled, so the click target is replaced on every bind. Without this, a
		// reused row would report the speaker it showed before.
		holder.setOnClick(speaker);
		// A non-empty avatar wins; otherwise avatarUrl is loaded, and an empty one loads nothing.
		holder.loadImage(holder, speaker.getAvatar() != null && !TextUtils.isEmpty(speaker.getAvatar()) ?
				speaker.getAvatar() : speaker.getAvatarUrl());
		setDataToTextView(holder.mSpeakerNameTextView, speaker.getName());
		setDataToTextView(holder.mSpeakerCompanyTextView, speaker.getCompany());
		setDataToTextView(holder.mSpeakerPositionTextView, speaker.getRole());
	}

	@Override
	public int getItemCount() {
		// Before setSpeakerList is first called the list is null, and the adapter reports zero
		// rows instead of failing.
		return mSpeakerList != null ? mSpeakerList.size() : 0;
	}


	/**
	 * GONE rather than INVISIBLE, so an empty company or role takes no space and the remaining
	 * lines close up.
	 */
	private void setDataToTextView(TextView textView, String data) {
		if (!TextUtils.isEmpty(data)) {
			textView.setText(data);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private List<CheckInPeopleResponse> sortCollection(List<CheckInPeopleResponse> profiles) {
		Collections.sort(profiles, new Comparator<CheckInPeopleResponse>() {
			@Override
			public int compare(CheckInPeopleResponse p1, CheckInPeopleResponse p2) {
				// Ascending order: for sort values 3 and 1 this returns 2, so the speaker with 1
				// comes first.
				return (int) (p1.getSort() - p2.getSort());
			}
		});
		return profiles;
	}

	public interface OnItemClickListener {
		void itemClick(CheckInPeopleResponse speaker);
	}

	class SpeakersViewHolder extends RecyclerView.ViewHolder {
		LinearLayout mSpeakerItem;
		ImageView mSpeakerImageView;
		TextView mSpeakerNameTextView;
		TextView mSpeakerCompanyTextView;
		TextView mSpeakerPositionTextView;

		SpeakersViewHolder(View itemView) {
			super(itemView);

			mSpeakerItem = (LinearLayout) itemView.findViewById(R.id.speakerItem);
			mSpeakerImageView = (ImageView) itemView.findViewById(R.id.speakerImageView);
			mSpeakerNameTextView = (TextView) itemView.findViewById(R.id.speakerNameTextView);
			mSpeakerCompanyTextView = (TextView) itemView.findViewById(R.id.speakerCompanyTextView);
			mSpeakerPositionTextView = (TextView) itemView.findViewById(R.id.speakerPositionTextView);

			// Typefaces are set once when a holder is created, not on each bind.
			Fonts.setFontRobotoRegular(mSpeakerNameTextView, mContext);
			Fonts.setFontRobotoRegular(mSpeakerCompanyTextView, mContext);
			Fonts.setFontRobotoLight(mSpeakerPositionTextView, mContext);
		}

		void loadImage(SpeakersViewHolder holder, String url) {
			// NO_CACHE and NO_STORE make Picasso skip its memory cache for these avatars, so each
			// bind loads the image again. default_avatar is shown when a load fails.
			Picasso.with(holder.mSpeakerImageView.getContext())
					.load(TextUtils.isEmpty(url) ? null : url)
					.error(R.drawable.default_avatar)
					.transform(new RoundedTransformation(8, 1))
					.resize(mSpeakerListPlaceholderDimension,
						mSpeakerListPlaceholderDimension)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.centerCrop()
					.into(holder.mSpeakerImageView);
		}

		public void setOnClick(CheckInPeopleResponse speaker) {
			mSpeakerItem.setOnClickListener(new OnClick(speaker));
		}

		/**
		 * Captures the speaker at bind time, but reads mOnItemClickListener only when clicked, so
		 * a listener set after binding still receives clicks.
		 */
		private class OnClick implements View.OnClickListener {

			private CheckInPeopleResponse mSpeaker;

			public OnClick(CheckInPeopleResponse speaker) {
				mSpeaker = speaker;
			}

			@Override
			public void onClick(View v) {
				// With no listener set, clicks are ignored.
				if (mOnItemClickListener != null) {
					mOnItemClickListener.itemClick(mSpeaker);
				}
			}
		}
	}

}
