/*
 * Helpers that recognise locally created circles and posts by an ID prefix, build a reply line
 * from escaped user text, and send a fixed impression report. The two nested classes run the same
 * prefix test, so a circle ID and a post ID that start with the prefix are both treated as
 * virtual.
 */
package com.module.base.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.R;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUserUtil;

public class CircleCoreUtil {
    /**
     * Shared by isVirCircleId and isVirPostId; it is public and non-final, so changing it at
     * runtime changes both checks.
     */
    public static String virIdPrefix = "virId";

    /**
     * Reports only for a logged-in user; when logged out the call does nothing.
     */
    public static void reportEvent(){
        if(CircleUserUtil.isLoggedIn()){
            XZReportAgent.reportImpression("0x0822ff","ch1","JTdCJTIyY29udGVudF90eXBlJTIyJTNBJTIyMHgwMDA4MDAwMCUyMiUyQyUyMml0ZW1faWQlMjIlM0ElMjJjaDElMjIlN0Q=",0l,null,null,null);
        }
    }

    public static class CircleCreate{
        public static boolean isVirCircleId(String id){
            return (id!=null && id.startsWith(virIdPrefix));
        }

        public static boolean isVirCircle(CirCircleModel model){
            return (model!=null && isVirCircleId(model.getCircleId()));
        }

        public static CharSequence buildReplyText(Context context,String name,String content){
            // Null name or content becomes empty text. Both are then HTML-escaped, so a name such
            // as "<b>x" shows literally, while markup in the string resource is still rendered by
            // Html.fromHtml.
            name=name == null ? "" : name;
            content=content == null ? "" : content;
            name = TextUtils.htmlEncode(name);
            content = TextUtils.htmlEncode(content);
            String contentFormat = context.getString(com.module.base.R.string.comment_reply_message,name,content);
            return Html.fromHtml(contentFormat);
        }
    }

    public static class PostCreate{
        public static boolean isVirPostId(String id){
            return (id!=null && id.startsWith(virIdPrefix));
        }

        public static boolean isVirPost(CirPostModel post){
            return (post!=null && isVirPostId(post.getPostId()));
        }
    }
}
