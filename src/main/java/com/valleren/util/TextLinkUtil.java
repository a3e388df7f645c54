/*
 * Turns message text into styled SpannableStrings. formatText unescapes HTML, turns "<br>" into
 * newlines, replaces "@uid" mentions with names, and then runs two URL passes. The first pass goes
 * through CacheManager; the second uses URL_PATTERN and adds either a clickable icon that opens
 * the in-app browser or a plain URLSpan. Other helpers add emoticon images through CacheManager,
 * phone-number links through Linkify, and a test for text made only of emoticon tokens.
 */
package com.valleren.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.core.widget.normal.ClickableIntentSpan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLinkUtil {

    /** http/https链接，末尾不含空格、标点或中文字符; the comment adapters match links with it too. */
    public static final Pattern URL_PATTERN = Pattern
            .compile("((http)s{0,1})://([\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");

    static int count = 0;

    /**
     * 把文本中的url链接高亮标记
     * 
     * @param s
     * @param context
     * @return
     */
    public static SpannableString linkifyUrls(SpannableString s, Context context) {
        // Short form that uses icons for links (linkImages true) and no callback.
        return linkifyUrls(s, context, true);
    }

    /**
     * 把文本中的url链接高亮标记
     * 
     * @param s
     * @param context
     * @param tv
     * @return
     */
    public static SpannableString linkifyUrls(SpannableString s, Context context, TextView tv) {
        // Short form that passes -1 as maxLength to the CacheManager-based linkify.
        return linkifyUrls(s, context, tv, -1);
    }

    /**
     * 把文本中的url链接高亮标记
     * 
     * @param s
     * @param context
     * @param tv
     * @param maxLength
     * @return
     */
    public static SpannableString linkifyUrls(SpannableString s, Context context, TextView tv, int maxLength) {
        return CacheManager.getInstance().linkify(context, s, tv, maxLength);
    }

    /**
     * 把文本中的url链接高亮标记，linkImages为true时用图标代替链接，点击后跳转至内置浏览器
     * 
     * @param s
     * @param context
     * @param linkImages
     * @return
     */
    public static SpannableString linkifyUrls(SpannableString s, final Context context,
            boolean linkImages) {
        return linkifyUrls(s, context, linkImages, null);
    }

    /**
     * 把文本中的url链接高亮标记，linkImages为true时用图标代替链接，点击后跳转至内置浏览器，
     * 否则使用URLSpan
     * 
     * @param s
     * @param context
     * @param linkImages
     * @param runnableCallback 不为null时由它执行跳转
     * @return
     */
    public static SpannableString linkifyUrls(SpannableString s, final Context context,
            boolean linkImages, final RunnableCallback runnableCallback) {
        // The match ends at the URL's last character, so a following space or punctuation mark is
        // not part of url or the span. A URL at the very end of the text still matches.
        final Matcher m = URL_PATTERN.matcher(s);
        // Spans are set in place on s, and the same object is returned.
        while (m.find()) {
            final String url = m.group();
            int begin = m.start();
            int end = m.end();
            // Icon mode puts two spans on the URL range: a clickable span that opens the URL, and
            // an ImageSpan that draws the icon over the URL text.
            if (linkImages) {
                @SuppressWarnings("unused")
                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                // 设置点击事件
                s.setSpan(new ClickableIntentSpan(context,
                        new ClickableIntentSpan.OnSpanClickListener() {

                            @Override
                            public void onSpanClick() {
                                Runnable runnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        AndroidSysUtil.openUrlInApp(context, url, true);
                                    }
                                };
                                // With no callback the in-app browser opens straight from the
                                // click; otherwise the caller's callback decides when and where
                                // the runnable runs.
                                if (runnableCallback == null) {
                                    runnable.run();
                                } else {
                                    runnableCallback.execute(runnable);
                                }
                            }
                        }), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 设置显示图标
                s.setSpan(
                        new ImageSpan(context,
                                AppResources.CalendarResources.timeline_smal_url, ImageSpan.ALIGN_BOTTOM),
                        begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // Without icons a standard URLSpan is used, so the link opens through the system's
                // usual handling of that span.
                s.setSpan(new URLSpan(url), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /**
     * 把文本中的表情字符换成表情图片
     */
    public static SpannableString formatContent(SpannableString s, Context context) {
        // formatContent and formatText(SpannableString, Context) both hand off to
        // CacheManager.formatFace.
        return CacheManager.getInstance().formatFace(context, s);
    }

    public static SpannableString formatText(SpannableString s, Context context) {
        return CacheManager.getInstance().formatFace(context, s);
    }

    public static SpannableString formatForTextView(SpannableString s, Context context, TextView tv) {
        return linkifyUrls(s, context, tv);
    }

    /**
     * 给文本中的电话号码加上拨号链接
     */
    public static SpannableString linkifyPhoneNumbers(SpannableString s, Context context) {
        // Linkify adds the phone links to s in place.
        Linkify.addLinks(s, Linkify.PHONE_NUMBERS);
        return s;
    }

    public static boolean isEmoticonText(String content) {
        boolean isEmotion = false;
        try {
            if (!TextUtils.isEmpty(content)) {
                // Tests whether the content is only a run of bracketed tokens. Only the first
                // match is checked, and it must cover the whole string. Example: "[smile][cry]"
                // gives true, while "hi[smile]" and "[a] [b]" give false.
                String emoticonStr = "(\\[[^\\]]+\\])+";
                Pattern emoticonPattern = Pattern.compile(emoticonStr);
                Matcher match = emoticonPattern.matcher(content);

                if (match.find()) {
                    int start = match.start();
                    int end = match.end();

                    if (start == 0 && end == content.length()) {
                        isEmotion = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEmotion;
    }
    
    /**
     * 把消息中显示UID的@格式换成用户名的格式，并给用户名加上点击事件
     * 
     * @param htmlContent
     *            消息正文，其中的at显示为UID
     * @param context
     * @param mentions UID到用户名的映射
     * @return
     */
    public static SpannableString linkifyMentions(String htmlContent, Context context,
            HashMap<Long, String> mentions) {
        // Step one swaps each "@<digits>" that has a known name for that name with a space on each
        // side. Example: "hi @42!" with {42: "Ann"} becomes "hi  Ann !". An unknown uid, or digits
        // too long for a long, leaves the text as it was.
        Pattern uidPattern = Pattern.compile("(@(\\d+))");// @UID
        // 先去做格式转化
        Matcher uidMatcher = uidPattern.matcher(htmlContent);
        while (uidMatcher.find()) {
            String targetString = uidMatcher.group(2);
            try {
                String name = mentions != null ? mentions.get(Long.parseLong(targetString)) : null;
                if (StringUtil.isNotEmpty(name)) {
                    // The matcher keeps scanning the original string while the edits go into
                    // htmlContent, and replaceFirst changes the first remaining copy of the same
                    // "@uid". quoteReplacement stops "$" or "\" in a name from being read as group
                    // references.
                    htmlContent = htmlContent.replaceFirst(uidMatcher.group(), " "
                            + Matcher.quoteReplacement(name.trim()) + " ");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // 然后再去做高亮
        SpannableString returnSpannableString = new SpannableString(htmlContent);
        // Step two looks for any single word with a space on each side and spans it only if it
        // equals a mapped name, so ordinary words that do not match get no span. The span covers
        // the surrounding spaces too.
        Pattern namePattern = Pattern.compile(" [\\u4e00-\\u9fa5\\w\\-]+ ");// 用户名
        Matcher nameMatcher = namePattern.matcher(htmlContent);
        while (nameMatcher.find()) {
            String targetString = nameMatcher.group();
            targetString = targetString.replace("@", "").trim();
            int begin = nameMatcher.start();
            int end = nameMatcher.end();
            long uid = 0L;
            Iterator<Long> iterator = mentions.keySet().iterator();
            while (iterator.hasNext()) {
                long userid = iterator.next().longValue();
                // The reverse lookup goes by value, so when two uids share a name the first one
                // found by the iterator wins. uid 0 is treated as no match.
                if (mentions.get(userid).equals(targetString)) {
                    uid = userid;
                    break;
                }
            }
            if (uid != 0L) {
                // 设置点击事件
                returnSpannableString.setSpan(new ClickableIntentSpan(context,
                        new ClickableIntentSpan.OnSpanClickListener() {
                            @Override
                            public void onSpanClick() {
                            }
                        }), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return returnSpannableString;
    }
    
    /**
     * 将取到的消息文本转换成可读文本的SpannableString.
     * 
     * @param htmlContent
     * @param context
     * @param mentions
     * @param isExpandContent
     * @param isURLSpanBig
     * @param textView
     * @param runnableCallback
     * @return
     */
    public static SpannableString formatText(String htmlContent, Context context,
            HashMap<Long, String> mentions, boolean isExpandContent, boolean isURLSpanBig,
            TextView textView, RunnableCallback runnableCallback) {
        SpannableString spannableString = null;
        if (StringUtil.isEmpty(htmlContent)) {
            spannableString = new SpannableString("");
        } else {
            htmlContent = StringUtil.unescapeHtml(htmlContent);
            // Only the exact lowercase "<br>" is replaced.
            htmlContent = htmlContent.replaceAll("<br>", "\n");// 把<br>换成换行
            // Mentions are resolved before any link pass, because replacing them changes the text
            // and so the ranges the later spans depend on.
            if (mentions != null && mentions.size() > 0) {
                SpannableString mentionSpannableString = TextLinkUtil.linkifyMentions(htmlContent, context, mentions);
                spannableString = TextLinkUtil.linkifyUrls(mentionSpannableString, context, textView);
            } else {
                SpannableString mentionSpannableString = new SpannableString(htmlContent);
                spannableString = TextLinkUtil.linkifyUrls(mentionSpannableString, context, textView);
            }
            // The second pass adds the URL_PATTERN spans on top of the first pass's result;
            // isURLSpanBig picks icons over plain URLSpans.
            spannableString = TextLinkUtil.linkifyUrls(spannableString, context, isURLSpanBig, runnableCallback);
        }
        return spannableString;
    }

    public static SpannableString formatText(String htmlContent, Context context,
            HashMap<Long, String> mentions, boolean isExpandContent, boolean isURLSpanBig,
            TextView textView) {
        return formatText(htmlContent, context, mentions, isExpandContent, isURLSpanBig, textView, null);
    }

    public static SpannableString formatText(String htmlContent, Context context, TextView textView) {
        // Uses no mentions and the icon style for links.
        return formatText(htmlContent, context, null, false, true, textView);
    }

    /**
     * 将取到的消息文本转换成可读文本的SpannableString.
     * 
     * @param htmlContent
     * @param context
     * @param linkImages
     * @param textView
     * @return
     */
    public static SpannableString formatText(String htmlContent, Context context,
            boolean linkImages, TextView textView) {
        return formatText(htmlContent, context, linkImages, textView, null);
    }

    /**
     * 将取到的消息文本转换成可读文本的SpannableString.
     * 
     * @param htmlContent
     * @param context
     * @param linkImages
     * @param textView
     * @param runnableCallback
     * @return
     */
    public static SpannableString formatText(String htmlContent, Context context,
            boolean linkImages, TextView textView, RunnableCallback runnableCallback) {
        // No mentions; linkImages picks the link style.
        return formatText(htmlContent, context, null, false, linkImages, textView, runnableCallback);
    }

    /**
     * 用于回调链接的跳转执行
     * 
     */
    public interface RunnableCallback {
        /**
         * 执行链接跳转操作
         * 
         * @param runnable
         */
        void execute(Runnable runnable);
    }
}
