// Stand-in for com.zhy:okhttputils (builder.PostStringBuilder), which Maven Central does not serve.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** POST with a string body; text/plain unless a media type is set. */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        MediaType type = mediaType == null ? MediaType.parse("text/plain;charset=utf-8") : mediaType;
        RequestBody body = RequestBody.create(type, content == null ? "" : content);
        return new RequestCall(newRequestBuilder().post(body).build(), id);
    }
}
