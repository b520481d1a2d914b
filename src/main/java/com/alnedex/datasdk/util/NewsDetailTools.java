/*
 * Turns a news-detail JSON response into a NewsDetailInfo. parseNewsDetail checks the response
 * code and hands the whole object to parseNewsDetailInfo, which copies the top-level fields one by
 * one and calls parseParagraph for each element of the paragraphs array. Both parsers log
 * JSONException instead of throwing, so a malformed field yields a partly filled object rather
 * than null. parseNewsDetail returns null unless the code field reads as 200.
 */
package com.alnedex.datasdk.util;

import android.content.Context;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.model.entity.news.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析新闻详情的工具类
 */
public class NewsDetailTools {

    /**
     * Example: {"code":200,"title":"x"} yields an info with title set, while {"code":404}, a
     * missing code or a non-numeric code yields null, the last after logging the exception.
     */
    public static NewsDetailInfo parseNewsDetail(
            Context context, JSONObject jsonObject) {
        NewsDetailInfo info = null;
        try {
            if (jsonObject != null
                    && jsonObject.has("code")
                    && jsonObject.getInt("code") == 200) {
                info = parseNewsDetailInfo(context, jsonObject);
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }
        return info;
    }

    /**
     * Precondition: the argument must be non-null, because its first use is outside any null
     * check; parseNewsDetail guarantees this. The info object is created before any field is read,
     * so a JSONException part-way through still returns it, with only the fields parsed before the
     * failure filled in.
     */
    public static NewsDetailInfo parseNewsDetailInfo(Context context, JSONObject nNewsDetailInfo) {
        NewsDetailInfo newsDetailInfo = null;
        try {
            newsDetailInfo = new NewsDetailInfo();
            // error_msg is only logged; it neither stops parsing nor marks the result.
            if (nNewsDetailInfo.has("error_msg")) {
                String error_msg = nNewsDetailInfo.getString("error_msg");
                LogFactory.createLog().i("ParseNewsDetailInfo : " + error_msg);
            }

            if (nNewsDetailInfo.has("server_time")) {
                newsDetailInfo.server_time = nNewsDetailInfo.getString("server_time");
            }

            if (nNewsDetailInfo.has("upack")) {
                newsDetailInfo.upack = nNewsDetailInfo.getString("upack");
            }

            if (nNewsDetailInfo.has("cpack")) {
                newsDetailInfo.cpack = nNewsDetailInfo.getString("cpack");
            }

            if (nNewsDetailInfo.has("publish_time")) {
                newsDetailInfo.publish_time = nNewsDetailInfo.getString("publish_time");
            }

            if (nNewsDetailInfo.has("share_url")) {
                newsDetailInfo.share_url = nNewsDetailInfo.getString("share_url");
            }

            if (nNewsDetailInfo.has("favorite")) {
                newsDetailInfo.favorite = nNewsDetailInfo.getInt("favorite");
            }

            if (nNewsDetailInfo.has("url")) {
                newsDetailInfo.url = nNewsDetailInfo.getString("url");
            }

            // A missing allow_comment is set to 0 explicitly instead of being left to the field's
            // default.
            if (nNewsDetailInfo.has("allow_comment")) {
                newsDetailInfo.allow_comment = nNewsDetailInfo.getInt("allow_comment");
            } else {
                newsDetailInfo.allow_comment = 0;
            }

            if (nNewsDetailInfo.has("comment_count")) {
                newsDetailInfo.comment_count = nNewsDetailInfo.getString("comment_count");
            }

            if (nNewsDetailInfo.has("headimage")) {
                newsDetailInfo.headimage = nNewsDetailInfo.getString("headimage");
            }

            if (nNewsDetailInfo.has("title")) {
                newsDetailInfo.title = nNewsDetailInfo.getString("title");
            }

            if (nNewsDetailInfo.has("source")) {
                newsDetailInfo.source = nNewsDetailInfo.getString("source");
            }

            if (nNewsDetailInfo.has("t_source")) {
                newsDetailInfo.t_source = nNewsDetailInfo.getString("t_source");
            }

            if (nNewsDetailInfo.has("source_type")) {
                newsDetailInfo.source_type = nNewsDetailInfo.getString("source_type");
            }

            if (nNewsDetailInfo.has("t_source")) {
                newsDetailInfo.t_source = nNewsDetailInfo.getString("t_source");
            }

            if (nNewsDetailInfo.has("logourl")) {
                newsDetailInfo.logourl = nNewsDetailInfo.getString("logourl");
            }

            // link_type arrives as a string and is converted through
            // FlowNewsinfo.Parser.parseHexInt before it is stored.
            if (nNewsDetailInfo.has("link_type")) {
                newsDetailInfo.link_type = FlowNewsinfo.Parser.parseHexInt(nNewsDetailInfo.getString("link_type"));
            }

            // The opt getters return defaults for absent or mistyped keys instead of throwing, so
            // these three lines never abort the parse.
            newsDetailInfo.summary = nNewsDetailInfo.optString("summary");
            newsDetailInfo.share_count = nNewsDetailInfo.optInt("share_count");
            newsDetailInfo.like_count = nNewsDetailInfo.optInt("like_count");

            if (nNewsDetailInfo.has("paragraphs")) {
                JSONArray jsonArray = nNewsDetailInfo.getJSONArray("paragraphs");
                // The list is created only for a non-empty array; an empty array leaves paragraphs
                // untouched here. A non-object element makes getJSONObject throw, which ends the
                // loop and skips every later step, including subscription, ad flag and HTML
                // parsing.
                if (jsonArray.length() > 0) {
                    newsDetailInfo.paragraphs = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        NewsDetailParagraph paragraph = parseParagraph(jo);
                        if (paragraph != null) {
                            newsDetailInfo.paragraphs.add(paragraph);
                        }
                    }
                }
            }
            if (nNewsDetailInfo.has("subscription_info")) {
                newsDetailInfo.subscriptionStatus = SubscriptionStatus.fromJson(nNewsDetailInfo.optJSONObject("subscription_info"));
            }

            // is_display_ad defaults to 1 when it is absent or not numeric.
            newsDetailInfo.displayDetailAd = nNewsDetailInfo.optInt("is_display_ad", 1);

            // Runs last and receives the info object itself, so every field set above is already
            // in place when HtmlFormatUtil gets it.
            if (nNewsDetailInfo.has("html_paragraphs")) {
                newsDetailInfo.html_paragraphs = HtmlFormatUtil.parseHtmlParagraphs(newsDetailInfo, nNewsDetailInfo.getString("html_paragraphs"));
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }

        return newsDetailInfo;
    }

    /**
     * Returns null only for null input; otherwise the paragraph is returned even when a nested
     * image or video object fails to parse, holding whatever fields were read before the failure.
     */
    public static NewsDetailParagraph parseParagraph(JSONObject jo) {
        if (null == jo) {
            return null;
        }

        NewsDetailParagraph paragraph = new NewsDetailParagraph();
        try {
            if (jo.has("paragraph")) {
                paragraph.paragraph = jo.getString("paragraph");
            }
            // optInt makes a non-numeric has_ad_tag read as 0 instead of throwing.
            if (jo.has("has_ad_tag")) {
                paragraph.has_ad_tag = jo.optInt("has_ad_tag");
            }
            if (jo.has("paragraph_image")) {
                paragraph.paragraph_image = Imgs.Parser.fromJson(jo.getJSONObject("paragraph_image"));
            }
            if (jo.has("paragraph_video")) {
                paragraph.paragraph_video = VideoInfo.Parser.fromJson(jo.getJSONObject("paragraph_video"));
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("Parse Paragraphs : " + e.toString());
        }
        return paragraph;
    }
}
