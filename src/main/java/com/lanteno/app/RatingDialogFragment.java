package com.lanteno.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Asks for the five ratings of fragment_rating. The activity that shows it gets the dialog's root
 * view when a button is pressed, and reads the rating bars from it.
 */
public class RatingDialogFragment extends DialogFragment {

    public interface RatingDialogListener {
        void onRatingDialogPositiveClick(View aRootView);

        void onRatingDialogNegativeClick(View aRootView);
    }

    private RatingDialogListener listener;

    /**
     * The activity must implement RatingDialogListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (RatingDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_rating, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rate).setView(rootView);
        builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onRatingDialogPositiveClick(rootView);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onRatingDialogNegativeClick(rootView);
            }
        });
        return builder.create();
    }

}
