/*
 * Shows one news item: its title, HTML body, time, image, view and comment counts, and the user's
 * like or dislike. When the view is ready it fills these from the News passed to setNews. It then
 * shows comments from the local database cache while a Volley request fetches the current ones
 * from the server. Posting a comment, inline or through a dialog, and toggling like or dislike
 * change the screen and the News object first, save it on a background thread and send the
 * matching request. Comment deletions reported by the adapter remove the cached database row.
 */
package org.brirelia.activities.news.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.news.adapter.NewsCommentsAdapter;
import org.brirelia.activities.news.api.DeleteNewsLikesRequest;
import org.brirelia.activities.news.api.GetNewsCommentsRequest;
import org.brirelia.activities.news.api.LikeNewsRequest;
import org.brirelia.activities.news.api.SendNewsCommentRequest;
import org.brirelia.activities.news.async.SaveNewsCommentsThread;
import org.brirelia.activities.news.async.SaveNewsThread;
import org.brirelia.activities.news.listeners.DeleteCommentListener;
import org.brirelia.activities.news.model.Comment;
import org.brirelia.activities.news.model.Likes;
import org.brirelia.activities.news.model.News;
import org.brirelia.core.BaseFragment;
import org.brirelia.utils.GsonUtils;

public class NewsFragment extends BaseFragment implements View.OnClickListener, DeleteCommentListener{
    /**
     * Simple class name, usable as a tag when this fragment is added or looked up.
     */
    public static final String FRAGMENT_TAG = NewsFragment.class.getSimpleName();
    /**
     * Item shown by this page. It must be set through setNews before initView runs, because the
     * loaders skip their work while it is null.
     */
    private News news;
    private ImageView newsImage;
    private TextView likeCountTextView;
    private TextView viewsCountTextView;
    private TextView commentsCountTextView;
    private TextView newsText;
    private TextView newsTitle;
    private TextView newsTime;
    private EditText message;
    private ImageView sendMessageButton;
    private ImageView userAvatar;
    /**
     * Null until a nonempty list is first shown. sendMessage appends to it when it exists and
     * otherwise builds the list itself.
     */
    private NewsCommentsAdapter adapter;
    private RecyclerView commentRecyclerView;
    /**
     * Shared by the cache and network loaders. Null means neither has delivered yet, which lets a
     * late cache result give way to a server result that arrived first.
     */
    private List<Comment> commentList;
    private TextView disLikeCount;
    private ImageView likeButton;
    private ImageView disLikeButton;
    private LinearLayout commentButton;
    private ScrollView newsScrollView;
    private View listLineDevider;

    public static NewsFragment getInstance() {
        return new NewsFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.news_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if(getView() != null){
            newsScrollView = (ScrollView) getView().findViewById(R.id.newsScrollView);
            newsImage = (ImageView) getView().findViewById(R.id.news_image);
            newsText = (TextView) getView().findViewById(R.id.content);
            newsTitle = (TextView) getView().findViewById(R.id.news_title);
            newsTime = (TextView) getView().findViewById(R.id.news_time);
            sendMessageButton = (ImageView) getView().findViewById(R.id.sendMessageButton);
            userAvatar = (ImageView) getView().findViewById(R.id.userAvatar);
            likeCountTextView = (TextView) getView().findViewById(R.id.likeCountTextView);
            viewsCountTextView = (TextView) getView().findViewById(R.id.viewsCountTextView);
            commentsCountTextView = (TextView) getView().findViewById(R.id.commentsCountTextView);
            commentButton = (LinearLayout) getView().findViewById(R.id.comment);
            disLikeCount = (TextView) getView().findViewById(R.id.dislikeCount);
            likeButton = (ImageView) getView().findViewById(R.id.likeButton);
            disLikeButton = (ImageView) getView().findViewById(R.id.dislikeButton);
            listLineDevider = getView().findViewById(R.id.listLineDevider);
            commentRecyclerView =  (RecyclerView)getView().findViewById(R.id.commentRecyclerView);
            message = (EditText) getView().findViewById(R.id.message);
            setOnClickListeners();
        }
        // Order matters: the cache read resets commentList to null before the network request is
        // queued, so whichever result lands first is shown and a cache result arriving later is
        // dropped.
        loadNews();
        getCommentsInBd();
        loadNewsComments();
    }

    // Loads the cached comments of this news from the local database.
    private void getCommentsInBd(){
        // The worker thread and its UI callback use this captured activity instead of calling
        // getActivity later.
        final Activity activity = getActivity();
        commentList = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAdded() && news != null) {
                        // OpenHelperManager counts getHelper calls, and the matching releaseHelper
                        // in the finally block keeps that count balanced even when the query
                        // throws.
                        DatabaseHelper helper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
                        try {
                            QueryBuilder<Comment, Long> scheduleQueryBuilder = helper.getNewsCommentsDao().queryBuilder();
                            // Selects every cached row whose news_id column matches this item's
                            // id.
                            scheduleQueryBuilder.where().eq("news_id", news.getId());
                            final List<Comment> cachedList = scheduleQueryBuilder.query();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped when the server response has already set
                                    // commentList, so cached rows never replace fresher ones.
                                    if (commentList == null) {
                                        commentList = cachedList;
                                        initCommentList(cachedList);
                                    }
                                }
                            });
                        } finally {
                            OpenHelperManager.releaseHelper();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void setOnClickListeners() {
        likeButton.setOnClickListener(this);
        disLikeButton.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showCommentDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.comment_dialog_layout);
        dialog.setTitle("Enter comment");
        ImageView sendMessageButton = (ImageView) dialog.findViewById(R.id.sendMessageButton);
        final EditText message = (EditText) dialog.findViewById(R.id.message);
        ImageView userAvatar = (ImageView) dialog.findViewById(R.id.userAvatar);

        // The avatar is loaded only when a URL is stored; otherwise the layout's default image
        // stays.
        if(!TextUtils.isEmpty(UserPreferences.getUserAvatarUrl())){
            Picasso.with(getActivity()).load(UserPreferences.getUserAvatarUrl()).into(userAvatar);
        }
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes without waiting for the response, and the outcome is reported
                // through the handlers in sendMessage.
                sendMessage(message);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fills the header views from news and does nothing when news is null.
     */
    public void loadNews() {
        if (news != null) {
            initNewsImages();
            // The body is parsed as HTML so its markup is rendered, and a null body becomes empty.
            newsText.setText(Html.fromHtml(news.getText() != null ? news.getText() : ""));
            newsTitle.setText(news.getTitle() != null ? news.getTitle() : "");
            newsTitle.setText(news.getTitle() != null ? news.getTitle() : "");
            commentsCountTextView.setText(String.valueOf(news.getCommentCount()));
            viewsCountTextView.setText(String.valueOf(news.getViewCount()));
            initLikesView();
            // A zero timestamp leaves the time view as laid out. createdAt is in seconds, so it is
            // converted to milliseconds for Date: 90 becomes 90000.
            if (news.getCreatedAt() != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", UserPreferences.getLocale());
                newsTime.setText(sdf.format(new Date(TimeUnit.SECONDS.toMillis(news.getCreatedAt()))));
            }
        }
    }

    /**
     * The image view is shown only after Picasso succeeds and is hidden on a load error or an
     * empty URL. The user's avatar for the inline comment box is loaded here as well.
     */
    private void initNewsImages() {
        if(!TextUtils.isEmpty(news.getImage())){
            Picasso.with(getActivity()).load(news.getImage()).into(newsImage, new Callback() {
                @Override
                public void onSuccess() {
                    newsImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    newsImage.setVisibility(View.GONE);
                }
            });
        }else{
            newsImage.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(UserPreferences.getUserAvatarUrl())){
            Picasso.with(getActivity()).load(UserPreferences.getUserAvatarUrl()).into(userAvatar);
        }
    }

    /**
     * Maps myLikeType to the button icons: 1 highlights like, 2 highlights dislike, and any other
     * value shows both plain. The counts come from the same Likes object.
     */
    private void initLikesView() {
        Likes likes = news.getLikes();
        if(likes.getMyLikeType() == 1){
            likeButton.setImageResource(R.drawable.like_red);
            disLikeButton.setImageResource(R.drawable.ic_thumb_down);
        }else if(likes.getMyLikeType() == 2){
            disLikeButton.setImageResource(R.drawable.ic_thumb_down_green);
            likeButton.setImageResource(R.drawable.like);
        }else{
            likeButton.setImageResource(R.drawable.like);
            disLikeButton.setImageResource(R.drawable.ic_thumb_down);
        }
        setLikesCount(likes.getCountLikes());
        setDisLikesCount(likes.getCountDislikes());
    }

    private void setLikesCount(int count) {
        likeCountTextView.setText(String.valueOf(count));
    }

    private void setDisLikesCount(int count) {
        disLikeCount.setText(String.valueOf(count));
    }

    /**
     * Requests every comment of this news. On success the parsed list replaces commentList, is
     * saved to the local cache on a background thread, and is drawn.
     */
    private void loadNewsComments() {
        if (news != null) {
            GetNewsCommentsRequest request = new GetNewsCommentsRequest(news.getId().intValue(), new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The anonymous TypeToken subclass keeps the generic List<Comment> type, so
                    // Gson builds Comment elements instead of maps.
                    Type myListType = new TypeToken<List<Comment>>() {
                    }.getType();
                    commentList = GsonUtils.getGson().fromJson(response.toString(), myListType);
                    new SaveNewsCommentsThread(getActivity(), commentList, news).start();
                    initCommentList(commentList);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The toast is shown only while the fragment is attached, since getString
                    // fails on a detached fragment.
                    if(isAdded()){
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            requestQueue.add(request);
        }
    }


    /**
     * Builds a fresh layout manager and adapter on each call. Nothing happens when the fragment is
     * detached or the list is null or empty, so an empty server result leaves any earlier list on
     * screen.
     */
    private void initCommentList(List<Comment> commentList) {
        if(isAdded()){
            if (commentList != null && commentList.size() > 0) {
                commentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new NewsCommentsAdapter(getActivity(), commentList, news.getId().intValue());
                adapter.setDeleteCommentListener(this);
                commentRecyclerView.setAdapter(adapter);
                // Turning off nested scrolling lets the list move with the enclosing ScrollView
                // instead of scrolling on its own.
                commentRecyclerView.setNestedScrollingEnabled(false);
            }
        }
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    /**
     * Posts a comment with the given field's text, and blank text sends nothing. On success the
     * comment is shown, the field may be cleared, and the news comment count is raised and saved
     * locally.
     */
    private void sendMessage(final TextView messageTextView) {
        final String sentText = messageTextView.getText().toString();
        if (!TextUtils.isEmpty(sentText)) {
            SendNewsCommentRequest request = new SendNewsCommentRequest(news.getId().intValue(), sentText, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    // The server response supplies the comment's own fields; the text, author data
                    // and time below are filled in locally.
                    Comment comment = gson.fromJson(response.toString(), Comment.class);
                    comment.setText(sentText);
                    comment.setUserAvatar(UserPreferences.getUserAvatarUrl());
                    comment.setUserId(UserPreferences.getUserId());
                    comment.setUserName(UserPreferences.getUserFirstName() + " " + UserPreferences.getUserLastName());
                    // Stored in seconds like the news timestamps: 12345678 ms becomes 12345.
                    comment.setCreatedAt(System.currentTimeMillis() / 1000);
                    if (isAdded() && commentRecyclerView != null) {
                        // With an adapter the comment is appended to it. Without one, this comment
                        // creates the list and the adapter.
                        if (adapter != null) {
                            adapter.addComment(comment);
                        } else {
                            if (commentList == null) {
                                commentList = new ArrayList<>();
                            }
                            commentList.add(comment);
                            initCommentList(commentList);
                        }
                        scrollDown();
                    }
                    Log.e(String.valueOf(comment.getCommentId()), "");
                    // Clears the field only while it still holds the sent text, so anything typed
                    // while the request was pending is kept.
                    if (sentText.equals(messageTextView.getText().toString())) {
                        messageTextView.setText("");
                    }

                    // The count is raised in memory, and the whole news is then saved on a
                    // background thread.
                    news.setCommentCount(news.getCommentCount() + 1);
                    new SaveNewsThread(getActivity(), news).start();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors of types other than those checked here produce no message.
                    if (error instanceof NetworkError) {
                        if(isAdded()){
                            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.err_oops_looks_like_we_are_offline), Toast.LENGTH_LONG).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(getContext(),
                                "Oops. Timeout error!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            requestQueue.add(request);
        }
    }


    /**
     * Waits 500 ms before scrolling the outer ScrollView to its bottom, giving the list time to
     * lay out an added comment.
     */
    void scrollDown() {
        newsScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                newsScrollView.fullScroll(View.FOCUS_DOWN);

            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. The same handler serves the like, dislike, send and
        // comment-dialog views registered in setOnClickListeners.
        switch (v.getId()) {
            case R.id.sendMessageButton:
                sendMessage(message);
                break;
            case R.id.comment:
                showCommentDialog();
                break;
            case R.id.likeButton:
                likeNews();
                break;
            case R.id.dislikeButton:
                disLikeNews();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles like and changes the counts locally before the server call is queued, then saves the
     * news and redraws the buttons. From dislike (2) with 5 likes and 3 dislikes, dislikes become
     * 2, likes become 6, the state becomes 1 and likeNewsRequest(1) is sent. From like (1) with 5
     * likes, likes become 4, the state becomes 0 and deleteNewsLike is sent.
     */
    private void likeNews() {
        if(news.getLikes().getMyLikeType() == 2){
            news.getLikes().setCountDislikes(news.getLikes().getCountDislikes() - 1);
        }
        if(news.getLikes().getMyLikeType() == 1){
            news.getLikes().setCountLikes(news.getLikes().getCountLikes() - 1);
            news.getLikes().setMyLikeType(0);
            deleteNewsLike();
        }else {
            news.getLikes().setCountLikes(news.getLikes().getCountLikes() + 1);
            news.getLikes().setMyLikeType(1);
            likeNewsRequest(1);
        }
        new SaveNewsThread(getActivity(), news).start();
        initLikesView();
    }

    /**
     * Works like likeNews for dislike. From like (1) with 5 likes and 3 dislikes, the result is 4
     * likes, 4 dislikes and state 2. Pressing again from state 2 lowers dislikes by one, resets
     * the state to 0 and sends deleteNewsLike.
     */
    private void disLikeNews() {
        if(news.getLikes().getMyLikeType() == 1){
            news.getLikes().setCountLikes(news.getLikes().getCountLikes() - 1);
        }
        if(news.getLikes().getMyLikeType() == 2){
            news.getLikes().setCountDislikes(news.getLikes().getCountDislikes() - 1);
            news.getLikes().setMyLikeType(0);
            deleteNewsLike();
        }else {
            news.getLikes().setCountDislikes(news.getLikes().getCountDislikes() + 1);
            news.getLikes().setMyLikeType(2);
            likeNewsRequest(2);
        }
        new SaveNewsThread(getActivity(), news).start();
        initLikesView();
    }

    /**
     * Sends the chosen state, 1 or 2, for this news. The success body is ignored and failures only
     * show a toast, so the local counts keep their new values.
     */
    private void likeNewsRequest(int state){
        LikeNewsRequest request = new LikeNewsRequest(news.getId().intValue(), state, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    if(isAdded()){
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.err_oops_looks_like_we_are_offline), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * Called when a toggle returns the state to 0; its responses are handled the same way as in
     * likeNewsRequest.
     */
    private void deleteNewsLike(){
        DeleteNewsLikesRequest request = new DeleteNewsLikesRequest(news.getId().intValue(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    if(isAdded()){
                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.err_oops_looks_like_we_are_offline), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(),
                            "Oops. Timeout error!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(request);
    }

    @Override
    public void onDelete(Comment comment) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            Dao<Comment, Long> dao = databaseHelper.getDao(Comment.class);

            DeleteBuilder<Comment, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("id", comment.getCommentId());
            deleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
