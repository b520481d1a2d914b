package com.module.base.circle.post.bean;

import android.text.TextUtils;

import com.module.base.circle.model.CirPostModel;
import com.module.base.models.NewsDetailComment;

/**
 * One row of the post detail list: type 1 the post, 2 a section title (a string resource), 3 a
 * comment, 4 the empty placeholder shown while there are no comments.
 */
public class CirclePostDetailListItemModel {
    public int type;
    public CirPostModel post;
    public NewsDetailComment comment;
    public int title;

    public CirclePostDetailListItemModel(int type) {
        this.type = type;
    }

    public static CirclePostDetailListItemModel fromPost(CirPostModel post) {
        CirclePostDetailListItemModel item = new CirclePostDetailListItemModel(1);
        item.post = post;
        return item;
    }

    public static CirclePostDetailListItemModel fromTitle(int title) {
        CirclePostDetailListItemModel item = new CirclePostDetailListItemModel(2);
        item.title = title;
        return item;
    }

    public static CirclePostDetailListItemModel fromComment(NewsDetailComment comment) {
        CirclePostDetailListItemModel item = new CirclePostDetailListItemModel(3);
        item.comment = comment;
        return item;
    }

    public static CirclePostDetailListItemModel createEmpty() {
        return new CirclePostDetailListItemModel(4);
    }

    /**
     * Two comment rows are the same row when their comments have the same id (ignoring case);
     * other rows only equal themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CirclePostDetailListItemModel)) return false;
        CirclePostDetailListItemModel other = (CirclePostDetailListItemModel) o;
        if (type != 3 || other.type != 3 || comment == null || other.comment == null
                || TextUtils.isEmpty(comment.commId)) {
            return false;
        }
        return comment.commId.equalsIgnoreCase(other.comment.commId);
    }

    @Override
    public int hashCode() {
        return type == 3 && comment != null && comment.commId != null
                ? comment.commId.toLowerCase().hashCode() : System.identityHashCode(this);
    }
}
