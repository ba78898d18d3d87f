package com.nortevex.au.lookup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for one value per header of the loaded file, the first being the key, and hands them to
 * the activity that hosts it, which appends them to the file as a new row.
 */
public class Dialog extends DialogFragment {

    public interface DialogListener {
        void addTexts(String first_column, List<EditText> allEd);
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] headers = getArguments().getStringArray("HEADERS");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final List<EditText> allEd = new ArrayList<EditText>();
        for (String header : headers) {
            EditText editText = new EditText(getActivity());
            editText.setHint(header);
            layout.addView(editText);
            allEd.add(editText);
        }
        AlertDialog.Builder a_builder = new AlertDialog.Builder(getActivity());
        a_builder.setTitle("Add Entry")
                .setView(layout)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DialogListener) getActivity()).addTexts(allEd.get(0).getText().toString(),
                                allEd.subList(1, allEd.size()));
                    }
                })
                .setNegativeButton("Cancel", null);
        return a_builder.create();
    }
}
