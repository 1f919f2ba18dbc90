/*
 * Shows a date dialog that opens on today's date and hands the chosen date to a listener supplied
 * through newInstance.
 */
package lorvivan.lorvivanVF;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

// Dialogo de fecha: abre en el dia de hoy y entrega la fecha elegida al listener.
public class DatePickerFragment extends DialogFragment {

    /**
     * Set only by newInstance; it is not kept in the fragment's arguments.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
        // unchanged. The listener also receives a zero-based month, for example 0 for January.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(requireActivity(), listener, year, month, day);
    }
}
