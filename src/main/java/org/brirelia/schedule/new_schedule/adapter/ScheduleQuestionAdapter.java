/*
 * Feeds a RecyclerView with one row per question, showing the asker's name and the question text.
 * The adapter keeps its own list, which addQuestionList refills. Each bind reads the question at
 * the row's position from that list, and each holder keeps the two text views it looked up once
 * when its row was inflated.
 */
package org.brirelia.schedule.new_schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.schedule.api.Question;

/**
 * The questions of a session: author and text. A new list replaces the old one.
 */
public class ScheduleQuestionAdapter extends RecyclerView.Adapter<ScheduleQuestionAdapter.QuestionHolder> {
    private final Context mContext;
    private final List<Question> mQuestions = new ArrayList<>();

    public ScheduleQuestionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Clears before copying, so the call replaces rather than appends, and later changes to the
     * caller's list don't reach the adapter; an empty list leaves no rows.
     */
    public void addQuestionList(List<Question> questions) {
        mQuestions.clear();
        mQuestions.addAll(questions);
        // Every row is redrawn because the whole list may differ from the old one.
        notifyDataSetChanged();
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuestionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_schedule_question, parent, false));
    }

    @Override
    public void onBindViewHolder(QuestionHolder holder, int position) {
        Question question = mQuestions.get(position);
        holder.author.setText(question.getUserName());
        holder.text.setText(question.getQuestion());
    }

    @Override
    public int getItemCount() {
        return mQuestions.size();
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView text;

        QuestionHolder(View itemView) {
            super(itemView);
            author = (TextView) itemView.findViewById(R.id.questionAuthor);
            text = (TextView) itemView.findViewById(R.id.questionText);
        }
    }
}
