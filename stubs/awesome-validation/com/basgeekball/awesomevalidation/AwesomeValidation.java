// Stand-in for the AwesomeValidation library, which no registry here serves: only what the app calls.
// Each added field's whole text must match its regex; validate() colours every failing field with the
// set colour, shows its error string on it, and tells whether all passed.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private final ArrayList<Rule> rules = new ArrayList<>();
    private int color;

    private static class Rule {
        TextView field;
        Pattern pattern;
        String error;
        ColorStateList originalColors;
    }

    public AwesomeValidation(ValidationStyle style) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        Rule rule = new Rule();
        rule.field = activity.findViewById(viewId);
        rule.pattern = Pattern.compile(regex);
        rule.error = activity.getString(errMsgId);
        rule.originalColors = rule.field.getTextColors();
        rules.add(rule);
    }

    public boolean validate() {
        boolean allValid = true;
        for (Rule rule : rules) {
            boolean valid = rule.pattern.matcher(rule.field.getText()).matches();
            if (valid) {
                rule.field.setTextColor(rule.originalColors);
                rule.field.setError(null);
            } else {
                rule.field.setTextColor(color);
                rule.field.setError(rule.error);
            }
            allValid &= valid;
        }
        return allValid;
    }
}
