/*
 * Lists a poll's answers with image, name, description and a like button, and tracks which answer
 * ids the user has liked. answerList is seeded from answers already marked liked when the adapter
 * is built, added to again while binding, and edited by changedFavorite on each tap; callers read
 * the selection through getAnswerId and getArraySize. The poll's isMultiple flag decides whether
 * several answers may be liked at once or whether a tap on a second answer is refused with a
 * toast.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.primitives.Ints;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;

public class SurveyAnswerRecyclerAdapter extends RecyclerView.Adapter<SurveyAnswerRecyclerAdapter.AnswerItemViewHolder> {

    private Context mContext;
    private Poll mPoll;
    private Drawable likeOn;
    private Drawable likeOff;
    /**
     * Ids of liked answers, kept free of duplicates; it mirrors the liked flags of the answer
     * objects.
     */
    private List<Integer> answerList;
    private int arraySize;

    public SurveyAnswerRecyclerAdapter(Context context, Poll poll) {
        this.mContext = context;
        this.mPoll = poll;
        likeOn = context.getResources().getDrawable(R.drawable.ic_heart_red);
        likeOff = context.getResources().getDrawable(R.drawable.ic_heart_border_gray);
        answerList = new ArrayList<>();
        // A null poll leaves the selection empty and the adapter shows no rows.
        if (poll != null) {
            for (PollAnswer answer : poll.getPollAnswers()) {
                if (answer.getLiked() && !answerList.contains(answer.getId())) {
                    answerList.add(answer.getId());
                }
            }
        }
    }

    @Override
    public AnswerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.survey_answer_item, parent, false);
        return new AnswerItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnswerItemViewHolder holder, int position) {
        PollAnswer pollAnswer = mPoll.getPollAnswers().get(position);
        // A null image URL is replaced by an empty string so loadLogoImage falls back to the
        // default avatar.
        loadLogoImage(mContext, holder.answerImg, pollAnswer.getImage() != null ? pollAnswer.getImage() : "");
        holder.txtName.setText(pollAnswer.getName());
        holder.txtDescr.setText(pollAnswer.getDescription());
        initLikeState(pollAnswer, holder);
        // Re-registers the like listener on every bind so it refers to this position and answer,
        // not those of a recycled row.
        holder.onClick(position, pollAnswer, holder);
    }

    @Override
    public int getItemCount() {
        return mPoll != null ? mPoll.getPollAnswers().size() : 0;
    }

    private void loadLogoImage(Context context, ImageView img, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).fit().centerCrop().into(img);
        } else {
            img.setImageResource(R.drawable.default_avatar_big);
        }
    }

    private void initLikeState(PollAnswer pollAnswer, AnswerItemViewHolder holder){
        if(pollAnswer.getLiked()){
            holder.btnLike.setImageDrawable(likeOn);
            // items are rebound on scroll, so keep each id only once
            if (!answerList.contains(pollAnswer.getId())) {
                answerList.add(pollAnswer.getId());
            }

        } else {
            holder.btnLike.setImageDrawable(likeOff);
        }
    }

    private void changedFavorite(int position, PollAnswer pollAnswer, AnswerItemViewHolder holder) {
            if (pollAnswer.getLiked()) {
                pollAnswer.setLiked(false);
                holder.btnLike.setImageDrawable(likeOff);
                // The cast selects List.remove(Object); passing the int would call remove(int
                // index), so an answer with id 3 would remove whatever sits at index 3.
                answerList.remove((Integer)pollAnswer.getId());
            } else {
                pollAnswer.setLiked(true);
                holder.btnLike.setImageDrawable(likeOn);
                answerList.add(pollAnswer.getId());
            }
        // Writes the same, already mutated answer object back into the poll's list at its
        // position.
        mPoll.getPollAnswers().set(position, pollAnswer);
    }

    public int[] getAnswerId(){
        // Converts the boxed ids with Guava's Ints.toArray, keeping insertion order; an empty
        // selection gives an empty array.
        int[] answer = Ints.toArray(answerList);
        return answer;
    }

    public int getArraySize(){
        arraySize = answerList.size();
        return  arraySize;
    }

    public class AnswerItemViewHolder extends RecyclerView.ViewHolder{
        public ImageView answerImg;
        public TextView txtName;
        public TextView txtDescr;
        public ImageButton btnLike;

        public AnswerItemViewHolder(View itemView) {
            super(itemView);
            answerImg = (ImageView)itemView.findViewById(R.id.answerImage);
            txtName = (TextView)itemView.findViewById(R.id.name);
            txtDescr = (TextView)itemView.findViewById(R.id.description);
            btnLike = (ImageButton) itemView.findViewById(R.id.imgBtnLike);
        }

        public void onClick(final int position, final PollAnswer pollAnswer, final AnswerItemViewHolder holder) {

            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPoll.isMultiple()){
                        changedFavorite(position,pollAnswer,holder);
                    } else {
                        // In single-choice polls a tap goes through only when nothing is liked yet
                        // or when it targets the one liked answer, which then toggles it off; e.g.
                        // with id 5 liked, tapping id 7 only shows the toast.
                        if(!answerList.isEmpty() && !answerList.contains(pollAnswer.getId())){
                            Toast.makeText(mContext,"This poll has only one answer option", Toast.LENGTH_LONG).show();
                        } else {
                            changedFavorite(position,pollAnswer,holder);
                        }
                    }
                }
            });
        }
    }
}
