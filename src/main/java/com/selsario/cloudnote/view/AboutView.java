/*
 * Shows the about screen by inflating its layout and filling the version label with the app
 * version followed by a smaller build-time suffix.
 */
package com.selsario.cloudnote.view;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.view.base.BaseView;

public class AboutView extends BaseView
{
  public AboutView(ActivityController context)
  {
    super(context);

    this.context = context;

    addView(LayoutInflater.from(context).inflate(R.layout.about, null),
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT));

    initlize();
  }

  private void initlize()
  {
    String appVersion = new StringBuilder(context.getString(R.string.version))
        .append(": ").append(context.getString(R.string.app_version))
        .toString();
    String buildTime = " (" + context.getString(R.string.buildTime) + ")";
    SpannableStringBuilder style = new SpannableStringBuilder(new StringBuilder(
        appVersion).append(buildTime).toString());

    // The span starts one past the version text, skipping the space at the front of the suffix,
    // and ends at the end of the string, so the parentheses are included. For a 12-character
    // version and a 4-character suffix, it covers indexes 13 to 16. Size 14 is in pixels.
    style.setSpan(new AbsoluteSizeSpan(14), appVersion.length() + 1,
        appVersion.length() + buildTime.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    TextView tv_version = (TextView) findViewById(R.id.tv_version);
    tv_version.setText(style);
  }
}
