package com.mivitra.mdispatch.library.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.AppCompatRadioButton;

/** A radio button that also tells its listener its own id whenever it becomes checked. */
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
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && checked && listener != null) {
            listener.onCheckedChanged(getId());
        }
    }
}
