package com.miverex.mood.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog for a TextView holding a "yyyy-MM-dd" date: it opens on that date (today if
 * the text is not such a date) and writes the picked date back into the TextView in the same
 * form.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String PATTERN = "yyyy-MM-dd";

    private TextView txt_date;

    /** For the system, which makes the fragment again when it restores the screen. */
    public DatePickerFragment() {
    }

    public DatePickerFragment(TextView txt_date) {
        this.txt_date = txt_date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, the picker has no TextView to write to, so it closes.
        if (txt_date == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(PATTERN, Locale.getDefault())
                    .parse(txt_date.getText().toString()));
        } catch (ParseException e) {
            // not a date yet: start on today
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        txt_date.setText(new SimpleDateFormat(PATTERN, Locale.getDefault()).format(calendar.getTime()));
    }
}
