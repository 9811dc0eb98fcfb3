package com.mivitra.mdispatch.library.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A radio button that also tells its listener its own id when it is tapped while already checked,
 * which its group does not report.
 */
public class RadioButton extends AppCompatRadioButton {

    public interface RadioButtonListener {
        void onCheckedChanged(@IdRes int checkedId);
    }

    private RadioButtonListener listener;

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(RadioButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        if (isChecked() && listener != null) {
            listener.onCheckedChanged(getId());
        }
        super.toggle();
    }
}
