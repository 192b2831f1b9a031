/*
 * Gathers small UI helpers behind one shared instance: linking phrases inside a TextView, a
 * case-insensitive text check, plain-text sharing, hiding the soft keyboard, blocking touches on a
 * window and opening the app's store page. The methods keep no state between calls and work only
 * on the Activity or view passed in. createClickableSpan builds its two spans and hands them to
 * makeLinks, which places them in the text.
 */
package com.elvotor.moonrunapp.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.activities.WebActivity;

public class CommonCode {
    private static final CommonCode ourInstance = new CommonCode();
    public boolean willShowBodyMessage = true;

    public static CommonCode getInstance() {
        return ourInstance;
    }

    private CommonCode() {

    }

    /**
     * Both spans start WebActivity with no extras, so either label opens the same screen. The two
     * label strings must appear exactly as written in the TextView's current text for makeLinks to
     * place them.
     */
    public void createClickableSpan(TextView textView, FragmentActivity activity) {

        String[] text = {"Terms of Use", "Privacy Policy"};

        ClickableSpan TOU, PP;

        TOU = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                activity.startActivity(intent);
            }
        };

        PP = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, WebActivity.class);
                activity.startActivity(intent);
            }
        };

        ClickableSpan[] clickableSpans = {TOU, PP};

        makeLinks(textView, text, clickableSpans, activity);

    }

    /**
     * Lowercases the text before searching, so "MoonRun Pro" and "MOONRUN" both return true, while
     * "Moon Run" with a space returns false; null returns false.
     */
    public boolean textContainMoonRun(final String value) {
        if (value == null) {
            return false;
        } else {
            final String msg = value.toLowerCase();
            if (msg.contains("moonrun")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * links and clickableSpans are paired by index. Each span covers only the first match found by
     * indexOf. If a phrase is missing from the text, indexOf gives -1 and setSpan throws; the
     * catch then skips setText, so the TextView gets no links at all.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans, Activity activity) {

        try {

            SpannableString spannableString = new SpannableString(textView.getText());
            for (int i = 0; i < links.length; i++) {
                ClickableSpan clickableSpan = clickableSpans[i];
                String link = links[i];
                int startIndexOfLink = textView.getText().toString().indexOf(links[i]);
                spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Without LinkMovementMethod the TextView does not pass touches on to ClickableSpan,
            // so onClick would never run.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void shareSimpleText(String text, Activity activity) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // The chooser asks the user which app receives the text each time, with the share_session
        // string as its title.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_session)));
    }

    public void hideKeyboard(Activity activity) {
        try {
            if (activity != null) {
                // The window token comes from the focused view; when nothing has focus, the
                // keyboard is left as it is.
                View view = activity.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true clears FLAG_NOT_TOUCHABLE so the window takes touches again; false sets it so touches
     * on the window are ignored.
     */
    public void enableScreenInteraction(boolean isInteracted, Activity activity) {
        if (isInteracted) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void openAppLink(Activity activity) {
        if (activity != null) {
            // The store listing is found by this app's own package name.
            String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
