/*
 * Handles a quiz answer. It posts the chosen option on a new AnswerPostThread, then shows the
 * question at activity.questionIndex on the shared answer buttons, giving each button a new
 * listener bound to that question's id and option. Once questionIndex has passed the last parsed
 * question, it disables every button and sends message 216.
 */
package com.zalvafen.video.cctvvariety;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zalvafen.video.cctvvariety.answer.AnswerPostThread;
import com.zalvafen.video.cctvvariety.log.Logger;
import com.zalvafen.video.cctvvariety.parser.ConfigParser;
import com.zalvafen.video.cctvvariety.parser.QuizOption;

import java.util.List;

final class QuestionOptionClickListener implements View.OnClickListener {
	final MediaPlayerActivity activity;
	private Context context;
	private QuizOption option;
	private String category = "";

	public QuestionOptionClickListener(MediaPlayerActivity activity, Context context, String questionId, QuizOption optionData) {
		this.activity = activity;
		this.context = context;
		category = questionId;
		option = optionData;
	}

	@Override
	public final void onClick(View view) {
		Logger.log("MediaPlayerActivity", "id = " + option.getId()
				+ "; content = " + option.getText());
		new AnswerPostThread(context, activity.handler, category, option.getId())
				.start();
		// questionIndex moves forward by one for each question shown; for example, with 3
		// questions, clicks at indexes 0, 1 and 2 show a question, and the click at index 3 ends
		// the quiz.
		if (activity.questionIndex < ConfigParser.questions.size()) {
			activity.questionsText.setText(ConfigParser.questions
					.get(activity.questionIndex).getContent());
			List<QuizOption> options = ConfigParser.questions
					.get(activity.questionIndex).getOptions();
			// Options beyond the number of buttons are dropped; for example, 5 options on 4
			// buttons fill all 4.
			int len = Math.min(options.size(), activity.answerButtons.length);
			for (int i = 0; i < len; i++) {
				String qId = ConfigParser.questions.get(activity.questionIndex)
						.getId();
				activity.answerButtons[i].setVisibility(Button.VISIBLE);
				activity.answerButtons[i].setText(options.get(i).getText());
				activity.answerButtons[i]
						.setOnClickListener(new QuestionOptionClickListener(
								activity, context, qId, options.get(i)));
			}
			// Buttons past len are hidden and unhooked, so they can't resubmit an option from an
			// earlier question.
			for (int i = activity.answerButtons.length - 1; i >= len; i--) {
				activity.answerButtons[i].setVisibility(Button.GONE);
				activity.answerButtons[i].setOnClickListener(null);
			}
			activity.questionIndex++;
		} else {
			view.setBackgroundResource(R.drawable.right_switcher_button_select);
			for (Button ansBtn : activity.answerButtons) {
				ansBtn.setOnClickListener(null);
				ansBtn.setEnabled(false);
			}
			activity.handler.sendEmptyMessage(216);
		}
	}
}
