/*
 * Callback interface through which a single Comment is handed over for deletion.
 */
package org.brirelia.activities.news.listeners;

import org.brirelia.activities.news.model.Comment;

public interface DeleteCommentListener {

    void onDelete(Comment comment);
}
