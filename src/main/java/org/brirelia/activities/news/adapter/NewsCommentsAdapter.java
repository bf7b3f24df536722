/*
 * Shows the comments of one news item newest first and lets the signed-in user delete their own
 * comments through a server request. The list passed in is sorted and kept by reference, so
 * addComment and successful deletes change the caller's list too. newsId is sent with each delete
 * request. A deleted row leaves only after the server replies, and the optional
 * DeleteCommentListener is told first.
 */
package org.brirelia.activities.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.collect.ComparisonChain;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.news.api.DeleteCommentsRequest;
import org.brirelia.activities.news.listeners.DeleteCommentListener;
import org.brirelia.activities.news.model.Comment;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class NewsCommentsAdapter extends RecyclerView.Adapter<NewsCommentsAdapter.CommentHolder> {

    private List<Comment> commentList;
    private Context context;
    private long newsId;
    private DeleteCommentListener deleteCommentListener;

    public void setDeleteCommentListener(DeleteCommentListener deleteCommentListener) {
        this.deleteCommentListener = deleteCommentListener;
    }

    public NewsCommentsAdapter(Context context, List<Comment> commentList, long id) {
        // The caller's list is reordered here, because the reference is stored as it is.
        Collections.sort(commentList, getComparator());
        this.commentList = commentList;
        this.context = context;
        this.newsId = id;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.news_comment_list_item, parent, false));
    }

    /**
     * A new comment is placed by its createdAt, not at the end; e.g. one with 300 added to [250,
     * 100] ends at index 0. The full redraw rebinds every row, so each click handler gets its new
     * position.
     */
    public void addComment(Comment comment) {
        commentList.add(comment);
        Collections.sort(commentList, getComparator());
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, final int position) {
        // Null entries are skipped, so the recycled row keeps its old content.
        if (commentList.get(position) != null) {
            holder.message.setText(commentList.get(position).getText());
            if (!TextUtils.isEmpty(commentList.get(position).getUserAvatar())) {
                Picasso.with(context).load(commentList.get(position).getUserAvatar()).into(holder.avatar);
            } else {
                // Cancelling first stops a load started for this recycled view's earlier comment
                // from filling it after it is cleared.
                Picasso.with(context).cancelRequest(holder.avatar);
                holder.avatar.setImageDrawable(null);
            }
            if (commentList.get(position).getCreatedAt() != 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", UserPreferences.getLocale());
                holder.time.setText(simpleDateFormat.format(new Date(TimeUnit.SECONDS.toMillis(commentList.get(position).getCreatedAt()))));
            } else {
                holder.time.setText("");
            }
            // Both ids are compared as ints, so each must be a decimal integer string or parseInt
            // throws. Only the author's own rows show the delete button.
            if (Integer.parseInt(UserPreferences.getUserId()) == Integer.parseInt(commentList.get(position).getUserId())) {
                holder.deleteMessageButton.setVisibility(View.VISIBLE);
                // The click handler takes the comment at the bound position; the row to remove is
                // looked up again when the server replies.
                holder.deleteMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Comment comment = commentList.get(position);
                        DeleteCommentsRequest request = new DeleteCommentsRequest(comment.getCommentId(),
                                newsId,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // indexOf works by equals at reply time. A result of -1
                                        // means the comment is already gone, e.g. removed by an
                                        // earlier reply after a double tap, so nothing changes.
                                        int index = commentList.indexOf(comment);
                                        if (index < 0) {
                                            return;
                                        }
                                        // The listener is called while the comment is still in the
                                        // list.
                                        if (deleteCommentListener != null) {
                                            deleteCommentListener.onDelete(comment);
                                        }
                                        commentList.remove(index);
                                        notifyItemRemoved(index);
                                        notifyDataSetChanged();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only a missing connection is reported to the user; other
                                // failures give no message, and the row stays.
                                if (error instanceof NoConnectionError) {
                                    Toast.makeText(context, context.getResources().getString(R.string.err_oops_looks_like_we_are_offline), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        RequestQueueUtil.addRequest(context, request);
                    }
                });
            } else {
                // Must be set on every bind because holders are reused; INVISIBLE keeps the row
                // layout the same for every author.
                holder.deleteMessageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    class CommentHolder extends RecyclerView.ViewHolder {
        TextView message;
        TextView time;
        ImageView avatar;
        ImageView deleteMessageButton;

        public CommentHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message);
            time = (TextView) itemView.findViewById(R.id.time);
            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            deleteMessageButton = (ImageView) itemView.findViewById(R.id.deleteMessageButton);
        }
    }

    Comparator<Comment> byTime = new Comparator<Comment>() {

        @Override
        public int compare(Comment commentVO1, Comment commentVO2) {

            // Same newest-first order as the news list: larger createdAt first, and ties return 0
            // and keep their order under the stable sort.
            return commentVO1.getCreatedAt() > commentVO2.getCreatedAt() ? -1 : (commentVO1.getCreatedAt() < commentVO2.getCreatedAt() ) ? 1:0 ;
        }

    };

    /**
     * A single-step ComparisonChain over byTime, giving the same order.
     */
    public Comparator<Comment> getComparator() {
        return new Comparator<Comment>() {

            @Override
            public int compare(Comment s, Comment s2) {
                return ComparisonChain.start().compare(s, s2, byTime).result();
            }
        };
    }
}
