// Stand-in for com.hbb20.CountryCodePicker (com.hbb20:ccp, which needs AndroidX here): a plain
// picker showing the selected phone country code ("+91" at first); a tap offers a short list of codes.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CountryCodePicker extends RelativeLayout {

    private static final String[] CODES = {"91", "1", "44", "61", "65", "60", "971", "966", "977", "880", "94", "27"};

    private final TextView codeText;
    private String selectedCountryCode = "91";

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        // No picker attributes are read from attrs, unlike the library, which reads settings
        // there.
        super(context, attrs);
        codeText = new TextView(context);
        codeText.setTextSize(18);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        codeText.setPadding(padding, padding, padding, padding);
        addView(codeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showCode();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices();
            }
        });
        codeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices();
            }
        });
    }

    private void showCode() {
        codeText.setText("+" + selectedCountryCode);
    }

    private void showChoices() {
        final String[] labels = new String[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            labels[i] = "+" + CODES[i];
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCountryForPhoneCode(Integer.parseInt(CODES[which]));
                    }
                })
                .show();
    }

    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    /**
     * Any number is taken, so 999 shows "+999"; the library falls back to its default country when
     * no country has the code.
     */
    public void setCountryForPhoneCode(int phoneCode) {
        selectedCountryCode = String.valueOf(phoneCode);
        showCode();
    }
}
