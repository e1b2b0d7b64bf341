/*
 * Shows a feedback form. The commit button passes the typed text to CommitFeedbackCommand and then
 * goes back, the back button only goes back, and leaving hides the soft keyboard.
 */
package com.selsario.cloudnote.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.CommitFeedbackCommand;
import com.selsario.cloudnote.view.base.BaseView;

public class FeedbackView extends BaseView
{
  public FeedbackView(ActivityController context)
  {
    super(context);
    this.context = context;

    addView(LayoutInflater.from(context).inflate(R.layout.feedback, null),
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT));

    // 设置背景图
    setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

    // 初始化控件
    initButtons();
  }

  /**
   * 初始化Button
   */
  private void initButtons()
  {
    // Final so the click listener can read the field's text at the moment of the click.
    final EditText input_feedback = (EditText) findViewById(R.id.input_feedback);

    // 提交
    Button btn_commit = (Button) findViewById(R.id.btn_commit);
    btn_commit.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The text is sent as typed, empty text included, and the back command runs right after
        // execute returns.
        Command feedbackCommand = new CommitFeedbackCommand(FeedbackView.this,
            input_feedback.getText().toString());
        feedbackCommand.execute();

        Command backCommand = new BackCommand(FeedbackView.this);
        backCommand.execute();
      }
    });

    // 返回
    Button btn_back = (Button) findViewById(R.id.btn_back);
    btn_back.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Command backCommand = new BackCommand(FeedbackView.this);
        backCommand.execute();
      }
    });
  }

  @Override
  public void leave()
  {
    // 隐藏软键盘
    context.hideSoftKey(this);
  }
}
