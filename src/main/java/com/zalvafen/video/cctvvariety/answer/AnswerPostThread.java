/*
 * Sends a quiz answer to the server on a background thread and passes the parsed result back to a
 * Handler. The caller builds it with the question and answer ids and calls start(). run() posts
 * the ids as form fields to a URL taken from resources and hands the response to ConfigParser. It
 * then reads the result code and description from ConfigParser's static fields, so parsing must
 * finish before those reads.
 */
package com.zalvafen.video.cctvvariety.answer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvafen.video.cctvvariety.R;
import com.zalvafen.video.cctvvariety.net.HttpsPoster;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class AnswerPostThread extends Thread {
    private String questionId;
    private String answerId;
    private Handler handler;
    private Context context;

    public AnswerPostThread(final Context context, final Handler handler, final String questionId, final String answerId) {
        this.context = context;
        this.handler = handler;
        this.questionId = questionId;
        this.answerId = answerId;
    }

    @Override
    public final void run() {
        final String url = this.context.getString(R.string.question_answer_post_url);
        final List nvps = new ArrayList();
        nvps.add(new BasicNameValuePair("questionID", this.questionId));
        nvps.add(new BasicNameValuePair("AnswerID", this.answerId));
        // A null stream ends the thread without sending any message, so the handler may never hear
        // back.
        final InputStream inputStream = new HttpsPoster().postForm(url, nvps);
        if (inputStream != null) {
            ConfigParser.parseAnswerXml(inputStream);
            ConfigParser.printAnswer();
            // The message goes out only when both result fields are non-empty, and 215 is the what
            // value the handler must match.
            if (!TextUtils.isEmpty(ConfigParser.answerResultCode)
                    && !TextUtils.isEmpty(ConfigParser.answerResultDesc)) {
                final Message message = new Message();
                message.getData().putString("questionID", this.questionId);
                message.getData().putString("AnswerID", this.answerId);
                message.getData().putString("answer_resultID", ConfigParser.answerResultCode);
                message.getData().putString("answer_resultDesc", ConfigParser.answerResultDesc);
                message.what = 215;
                this.handler.sendMessage(message);
            }
        }
    }
}
