// Stand-in for Android-PickerView's (com.bigkoo.pickerview, not served) one-column options picker:
// a single-choice dialog; the chosen index reaches the listener as options1.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String cancelText;
    private final String submitText;
    private List<T> items = new ArrayList<>();
    private int selected;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String cancelText, String submitText) {
        this.context = context;
        this.listener = listener;
        this.cancelText = cancelText;
        this.submitText = submitText;
    }

    public void setPicker(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /**
     * The index chosen when the picker opens.
     */
    public void setSelectOptions(int option1) {
        selected = option1;
    }

    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, (d, which) -> selected = which)
                .setPositiveButton(submitText, (d, which) -> {
                    if (listener != null && selected < items.size()) {
                        // This stub always passes a null view, while the library passes the view
                        // that show was given.
                        listener.onOptionsSelect(selected, 0, 0, null);
                    }
                })
                .setNegativeButton(cancelText, null)
                .show();
    }
}
