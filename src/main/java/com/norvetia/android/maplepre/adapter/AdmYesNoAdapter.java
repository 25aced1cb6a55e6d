package com.norvetia.android.maplepre.adapter;

import com.norvetia.android.maplepre.activities.VisitorFeedback;

import java.util.ArrayList;

/**
 * Spinner adapter for the "interested in admission" Yes/No labels: the same rows as the rating
 * spinner; admYesNoIdArray is kept in the same order so a selected position maps to its id.
 */
public class AdmYesNoAdapter extends VisitorRatingAdapter {

    public AdmYesNoAdapter(VisitorFeedback context, ArrayList<String> admYesNoArray, ArrayList<String> admYesNoIdArray) {
        super(context, admYesNoArray, admYesNoIdArray);
    }
}
