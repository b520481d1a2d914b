package com.alnedex.datasdk.util;

import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理html格式的文章正文
 */
public class HtmlFormatUtil {

    private static final Pattern SCRIPT_OR_STYLE =
            Pattern.compile("<(script|style)[^>]*>.*?</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern PARAGRAPH =
            Pattern.compile("<p[^>]*>(.*?)</p>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Returns the article html without script and style blocks. When the info has no text
     * paragraphs of its own, the html's &lt;p&gt; blocks become its paragraphs, so code that reads
     * paragraphs (summaries, ad slots) also works for html articles.
     */
    public static String parseHtmlParagraphs(NewsDetailInfo info, String html) {
        if (html == null) {
            return null;
        }
        String cleaned = SCRIPT_OR_STYLE.matcher(html).replaceAll("");
        if (info != null && (info.paragraphs == null || info.paragraphs.isEmpty())) {
            ArrayList<NewsDetailParagraph> paragraphs = new ArrayList<>();
            Matcher matcher = PARAGRAPH.matcher(cleaned);
            while (matcher.find()) {
                String text = matcher.group(1).trim();
                if (text.length() > 0) {
                    NewsDetailParagraph paragraph = new NewsDetailParagraph();
                    paragraph.paragraph = text;
                    paragraphs.add(paragraph);
                }
            }
            if (!paragraphs.isEmpty()) {
                info.paragraphs = paragraphs;
            }
        }
        return cleaned;
    }
}
